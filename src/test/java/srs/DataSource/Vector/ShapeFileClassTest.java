/*
 * Writes shapefiles through ShapeFileClass in one fixed editing sequence, then reopens them with
 * OpenShapeFile to check geometry, field names, attribute encoding and the .shp header. export()
 * is the shared writer. It creates the file in a temporary Output folder, clears old features and
 * table rows, adds one feature per geometry with the record of the same index, and saves. The
 * first test covers polygons with holes and Chinese text. The second covers points, numbers, a
 * null geometry and writing the same path twice.
 */
package srs.DataSource.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.gdal.ogr.Geometry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import srs.CoordinateSystem.CoordinateSystemFactory;
import srs.CoordinateSystem.GeoCSType;
import srs.DataSource.Table.Field;
import srs.DataSource.Table.Fields;
import srs.DataSource.Table.IFields;
import srs.DataSource.Table.IRecord;
import srs.DataSource.Table.Record;
import srs.Geometry.FormatConvert;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.Point;
import srs.Geometry.srsGeometryType;

/**
 * Shapefiles written as DataExport writes them, read back as SDKTaskDataDBHelper.loadDataFromShp
 * reads them.
 */
public class ShapeFileClassTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files from
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** DataExport's sequence: create, start editing, empty it, add, save, stop. */
    private String export(String name, srsGeometryType type, IFields fields, IGeometry[] geometries, Object[][] values) throws Exception {
        String file = dir.getRoot() + File.separator + "Output" + File.separator + name;
        // The file is created in the WGS 84 geographic coordinate system; the first test later
        // expects a .prj beside the .shp.
        ShapeFileClass sfc = (ShapeFileClass) ShapeFileClass.CreateNewShapeFile(file, type, fields,
                CoordinateSystemFactory.CreateWellKnownGeoCS(GeoCSType.GeoCS_WGS_1984), null);
        sfc.StartEdit();
        sfc.DBFChangeOngly = false;
        // Counting down means each DeleteFeature(i) removes the current last index, so positions
        // not yet visited don't shift even if deletion compacts the list.
        for (int i = sfc.getAllFeature().size() - 1; i > -1; i--) {
            sfc.DeleteFeature(i);
        }
        // Empties the attribute table too, so the records added below start from an empty table.
        sfc.getBaseTable().clear();
        IFeature[] features = new IFeature[geometries.length];
        // Feature i gets FID i, geometries[i] and a Record on the same fields holding values[i].
        // geometries and values must have equal lengths, and a null geometry is passed on as it
        // is.
        for (int i = 0; i < features.length; i++) {
            features[i] = new Feature();
            features[i].setFID(i);
            features[i].setGeometry(geometries[i]);
            IRecord record = new Record(fields);
            record.setFID(i);
            record.setValue(values[i]);
            features[i].setRecord(record);
        }
        // All features go in with one call; SaveEdit then writes them and StopEdit ends editing,
        // and the tests reopen the path only after both.
        sfc.AddFeature(features);
        sfc.SaveEdit();
        sfc.StopEdit();
        return file;
    }

    /**
     * Brings every geometry kind to one text form by writing WKB and letting GDAL print WKT, so
     * written and read geometries compare as strings; anything that is neither a point nor a
     * polyline is cast to IPolygon.
     */
    private static String wkt(IGeometry g) {
        byte[] wkb = g instanceof IPoint ? FormatConvert.PointToWKB((IPoint) g)
                : g instanceof IPolyline ? FormatConvert.PolylineToWKB((IPolyline) g) : FormatConvert.PolygonToWKB((IPolygon) g);
        return Geometry.CreateFromWkb(wkb).ExportToWkt();
    }

    /**
     * Read-back strings carry GBK bytes one per char; ISO-8859-1 turns each char back into its
     * byte, and GBK then decodes them, so 潮土 read as four chars returns as two characters.
     */
    private static String gbk(Object value) throws Exception {
        return new String(value.toString().getBytes("ISO-8859-1"), "GBK");
    }

    @Test
    public void exportedObjectsReadBackWithGeometryAndGbkAttributes() throws Exception {
        IFields fields = new Fields();
        fields.AddField(new Field("样点编号", String.class, 100, 0));
        fields.AddField(new Field("土壤类型名称", String.class, 100, 0));
        fields.AddField(new Field("照片", String.class, 250, 0));
        String[] wkts = {
                "MULTIPOLYGON (((116 39,116 40,117 40,117 39,116 39),(116.2 39.2,116.4 39.2,116.4 39.4,116.2 39.4,116.2 39.2)),((118 39,118 40,119 39,118 39)))",
                "POLYGON ((116 39,116.1 39,116.1 39.1,116 39))"};
        IGeometry[] polygons = {FormatConvert.WKTToPolygon(wkts[0]), FormatConvert.WKTToPolygon(wkts[1])};
        Object[][] values = {{"S-001", "潮土", "a.jpg;b.jpg;"}, {"S-002", null, ""}};
        String file = export("Export_Polygon.shp", srsGeometryType.Polygon, fields, polygons, values);

        IFeatureClass read = ShapeFileClass.OpenShapeFile(file, null);
        // 5 is the shapefile type code for Polygon.
        assertEquals(5, read.getGeometryType().getValue());
        // 样点编号 is four characters, eight GBK bytes, so it fits the 10-byte dbf name whole.
        assertEquals("样点编号", read.getFields().getField(0).getName());
        // a dbf field name holds 10 bytes: five GBK characters
        assertEquals("土壤类型名", read.getFields().getField(1).getName());
        List<IFeature> features = read.getAllFeature();
        assertEquals(2, features.size());
        // wkts[0] already has clockwise outer rings and a counterclockwise hole, so it comes back
        // unchanged; wkts[1] runs 116 39 → 116.1 39 → 116.1 39.1, counterclockwise, and is read
        // back reversed.
        assertEquals(wkt(polygons[0]), wkt(features.get(0).getGeometry()));
        // shapefile rings run clockwise round the outside
        assertEquals("POLYGON ((116 39,116.1 39.1,116.1 39,116 39))", wkt(features.get(1).getGeometry()));
        assertEquals("潮土", gbk(features.get(0).getRecord().getValue()[1]));
        assertEquals("a.jpg;b.jpg;", gbk(features.get(0).getRecord().getValue()[2]));
        // The null soil-type value of the second record reads back as an empty string, not null.
        assertEquals("", gbk(features.get(1).getRecord().getValue()[1]));
        // the .shp header: file code 9994, then the file length in 16-bit words at byte 24
        RandomAccessFile shp = new RandomAccessFile(file, "r");
        assertEquals(9994, shp.readInt());
        shp.seek(24);
        // readInt is big-endian, as the shapefile header stores these fields; the stored word
        // count times 2 must equal the file size in bytes.
        assertEquals(shp.length(), shp.readInt() * 2L);
        shp.close();
        assertTrue(new File(file.replace(".shp", ".prj")).exists());
    }

    @Test
    public void exportedLogKeepsNumbersAndReExportReplacesOldFeatures() throws Exception {
        IFields fields = new Fields();
        // Precision 8 holds the coordinates to eight decimals; the read below expects the double
        // type to survive.
        fields.AddField(new Field("lon", double.class, 20, 8));
        fields.AddField(new Field("lat", double.class, 20, 8));
        fields.AddField(new Field("time", String.class, 20, 0));
        IGeometry[] points = {new Point(116.12345678, 39.5), new Point(116.2, 39.6), null};
        // The second record gives lat as the string "39.6" and the third holds only nulls; the
        // reads below expect 39.6 back as a Double and the null lon as an empty string.
        Object[][] values = {{116.12345678, 39.5, "2024-05-01 10:00:00"}, {116.2, "39.6", "2024-05-01 10:05:00"}, {null, null, null}};
        export("Export_log.shp", srsGeometryType.Point, fields, points, values);
        // Writing the same path again with only the last two points must leave exactly those two,
        // so nothing from the first export of three survives.
        String file = export("Export_log.shp", srsGeometryType.Point, fields,
                new IGeometry[]{points[1], points[2]}, new Object[][]{values[1], values[2]});

        IFeatureClass read = ShapeFileClass.OpenShapeFile(file, null);
        assertEquals(srsGeometryType.Point, read.getGeometryType());
        assertEquals(double.class, read.getFields().getField(0).getType());
        assertEquals(2, read.getAllFeature().size());
        IFeature first = read.getAllFeature().get(0);
        assertEquals("POINT (116.2 39.6)", wkt(first.getGeometry()));
        assertEquals(39.6, (Double) first.getRecord().getValue()[1], 0);
        assertEquals("2024-05-01 10:05:00", first.getRecord().getValue()[2]);
        // The null geometry reads back as null while its record stays a row, which keeps the count
        // at 2.
        assertNull(read.getAllFeature().get(1).getGeometry());
        assertEquals("", read.getAllFeature().get(1).getRecord().getValue()[0]);
    }
}
