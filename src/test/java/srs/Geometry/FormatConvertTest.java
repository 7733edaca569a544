/*
 * Checks FormatConvert's WKT readers and WKB writers by passing each geometry from WKT through the
 * srs types and WKB into GDAL's Geometry, then comparing GDAL's WKT with the input. The Export
 * helper does the last step. Cases cover points and the text of a Point object, single and multi
 * linestrings, polygons with holes and multipolygons, the closing of open polygon rings, and input
 * that must raise IOException.
 */
package srs.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.gdal.ogr.Geometry;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * WKT from the server or the database, through FormatConvert, WKB and GDAL's Geometry back to WKT,
 * as the edit tools' SetGeometry and ExportWKT chain them.
 */
public class FormatConvertTest {

    /**
     * GDAL puts a space after the type name, none after commas, and drops trailing zeros, so
     * expected strings use that form; for example "POINT(116.3912 39.9068)" comes back as "POINT
     * (116.3912 39.9068)".
     */
    private static String Export(byte[] wkb) {
        return Geometry.CreateFromWkb(wkb).ExportToWkt();
    }

    @Test
    public void pointRoundTripsAndGpsLogPointIsWkt() throws IOException {
        assertEquals("POINT (116.3912 39.9068)", Export(FormatConvert.PointToWKB(FormatConvert.WKTToPoint("POINT(116.3912 39.9068)"))));
        // the GPS log keeps Point objects; the track is drawn from their text
        IPoint logged = FormatConvert.WKTToPoint(String.valueOf(new Point(116.5, 40.25)));
        assertEquals(116.5, logged.X(), 0);
        assertEquals(40.25, logged.Y(), 0);
    }

    @Test
    public void polylineKeepsEveryPart() throws IOException {
        String line = "LINESTRING (116.1 39.1,116.2 39.15,116.3 39.1)";
        assertEquals(line, Export(FormatConvert.PolylineToWKB(FormatConvert.WKTToPolyline(line))));
        IPolyline multi = FormatConvert.WKTToPolyline("MULTILINESTRING ((1 1, 2 2), (3 3, 4 4, 5 3))");
        assertEquals(2, multi.Parts().length);
        assertEquals(3, multi.Parts()[1].Points().length);
        // Two parts are written back as MULTILINESTRING, while the single part above stays a
        // LINESTRING.
        assertEquals("MULTILINESTRING ((1 1,2 2),(3 3,4 4,5 3))", Export(FormatConvert.PolylineToWKB(multi)));
    }

    @Test
    public void polygonKeepsHolesAndSeparatePolygons() throws IOException {
        String withHole = "POLYGON ((0 0,10 0,10 10,0 10,0 0),(2 2,2 4,4 4,4 2,2 2))";
        IPolygon polygon = FormatConvert.WKTToPolygon(withHole);
        // isExterior tells rings apart by index: part 0 is the shell and part 1 the hole.
        assertTrue(polygon.isExterior(0));
        assertFalse(polygon.isExterior(1));
        assertEquals(withHole, Export(FormatConvert.PolygonToWKB(polygon)));
        String multi = "MULTIPOLYGON (((0 0,1 0,1 1,0 0)),((5 5,6 5,6 6,5 5),(5.2 5.1,5.8 5.7,5.8 5.1,5.2 5.1)))";
        IPolygon two = FormatConvert.WKTToPolygon(multi);
        // The multipolygon flattens into three parts of one IPolygon, two shells and one hole, and
        // the writer must still group the hole with the second shell to give the same
        // MULTIPOLYGON.
        assertEquals(3, two.Parts().length);
        assertEquals(multi, Export(FormatConvert.PolygonToWKB(two)));
    }

    /** PolygonEditTool: the preview ring is closed on a copy, Finish closes the points itself. */
    @Test
    public void editedPolygonIsClosedWithoutChangingTheOpenPoints() {
        List<IPoint> points = new ArrayList<>();
        points.add(new Point(116.0, 39.0));
        points.add(new Point(116.1, 39.0));
        points.add(new Point(116.1, 39.1));
        IPart preview = new Part(points);
        // Closing the preview part must leave the caller's list at three points, so Part keeps its
        // own copy of them.
        preview.AddPoint(points.get(0));
        assertEquals(3, points.size());
        // An open three-point ring is closed when written: the WKT repeats 116 39 at the end.
        assertEquals("POLYGON ((116 39,116.1 39,116.1 39.1,116 39))", Export(FormatConvert.PolygonToWKB(new Polygon(new Part(points)))));
        points.add(points.get(0));
        // An already closed ring gives the same four-point text, so the writer does not close it
        // twice.
        assertEquals("POLYGON ((116 39,116.1 39,116.1 39.1,116 39))", Export(FormatConvert.PolygonToWKB(new Polygon(new Part(points)))));
    }

    @Test
    public void wrongOrBrokenWktIsAnIOException() {
        // A linestring given to the point reader, a point with one coordinate, and the word null
        // must each throw IOException.
        String[] bad = {"LINESTRING (1 1,2 2)", "POINT (1)", "null"};
        for (String wkt : bad) {
            try {
                FormatConvert.WKTToPoint(wkt);
                fail(wkt);
            } catch (IOException expected) {
            }
        }
        try {
            // The polygon reader also throws IOException on a type mismatch.
            FormatConvert.WKTToPolygon("MULTILINESTRING ((1 1,2 2))");
            fail();
        } catch (IOException expected) {
        }
    }
}
