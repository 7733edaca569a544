/*
 * Keeps a whole shapefile in memory as a list of features and writes it back with its own
 * byte-level encoders. On open, the .shx offsets locate each geometry in the .shp, and the .dbf
 * supplies the field definitions and one attribute row per record. Changes made through this
 * class's methods need StartEdit first; otherwise they throw IllegalStateException. Each write
 * rebuilds extents, offsets and headers from the current list, so nothing has to be kept in step
 * between saves.
 */
package srs.DataSource.Vector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import srs.CoordinateSystem.ICoordinateSystem;
import srs.DataSource.Table.Field;
import srs.DataSource.Table.Fields;
import srs.DataSource.Table.IField;
import srs.DataSource.Table.IFields;
import srs.DataSource.Table.ITable;
import srs.DataSource.Table.Record;
import srs.Geometry.IEnvelope;
import srs.Geometry.IGeometry;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.Part;
import srs.Geometry.Point;
import srs.Geometry.Polygon;
import srs.Geometry.Polyline;
import srs.Geometry.srsGeometryType;

/**
 * ESRI shapefile: .shp geometry, .shx index, .dbf attributes (and .prj on writing). Read whole when
 * opened; edits stay in memory until SaveEdit writes the files again.
 * DBF text (field names and written values) is in the given encoding, GBK when null. Text values
 * read back keep their bytes, one ISO-8859-1 character per byte, for the caller to decode.
 */
public class ShapeFileClass implements IFeatureClass {
    /**
     * ISO-8859-1 maps every byte to one char and back unchanged, so text decoded with it can later
     * be re-encoded to the exact original bytes.
     */
    private static final Charset RAW = Charset.forName("ISO-8859-1");

    /**
     * 为 true 时 SaveEdit 只写 .dbf
     */
    public boolean DBFChangeOngly = false;

    /**
     * The path without its .shp suffix; each file is this plus its extension.
     */
    private String mBasePath;
    private srsGeometryType mGeometryType;
    private IFields mFields;
    private ICoordinateSystem mCoordinateSystem;
    private Charset mCharset;
    /**
     * getAllFeature returns this list as is, so it is the very list Write encodes.
     */
    private List<IFeature> mFeatures = new ArrayList<IFeature>();
    private boolean mEditing = false;

    private ShapeFileClass(String path, srsGeometryType type, IFields fields, ICoordinateSystem coordinateSystem, String encoding) {
        // The suffix test ignores case, using a fixed locale so the device language cannot change
        // it: "a/B.SHP" gives "a/B", and "a/B" stays as it is.
        mBasePath = path.toLowerCase(Locale.US).endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
        mGeometryType = type;
        mFields = fields;
        mCoordinateSystem = coordinateSystem;
        mCharset = Charset.forName(encoding == null ? "GBK" : encoding);
    }

    /**
     * @return null when the files cannot be read
     */
    public static IFeatureClass OpenShapeFile(String path, String encoding) {
        // The geometry type starts null and the fields start empty, and Load fills both. Any
        // failure, from a missing file to an unsupported shape type or an unknown encoding, prints
        // a trace and returns null.
        try {
            ShapeFileClass sfc = new ShapeFileClass(path, null, new Fields(), null, encoding);
            sfc.Load();
            return sfc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes an empty shapefile with these fields, replacing any files of that name.
     */
    public static IFeatureClass CreateNewShapeFile(String path, srsGeometryType type, IFields fields,
                                                   ICoordinateSystem coordinateSystem, String encoding) throws IOException {
        ShapeFileClass sfc = new ShapeFileClass(path, type, fields, coordinateSystem, encoding);
        // Written at once, without edit mode. The .shp and .shx get only their 100-byte headers,
        // the .dbf gets a header and an end marker, and a .prj is written when a coordinate system
        // is given.
        sfc.Write();
        return sfc;
    }

    @Override
    public srsGeometryType getGeometryType() {
        return mGeometryType;
    }

    @Override
    public IFields getFields() {
        return mFields;
    }

    @Override
    public List<IFeature> getAllFeature() {
        return mFeatures;
    }

    /**
     * The attribute table: its rows are the features.
     */
    public ITable getBaseTable() {
        // A new wrapper on each call; its clear empties only the in-memory features, so the files
        // change at the next SaveEdit.
        return new ITable() {
            @Override
            public void clear() {
                CheckEditing();
                mFeatures.clear();
            }
        };
    }

    /**
     * Only sets a flag and takes no copy, so StopEdit neither saves nor undoes changes.
     */
    public void StartEdit() {
        mEditing = true;
    }

    public void StopEdit() {
        mEditing = false;
    }

    /**
     * Appends the features in array order without assigning FIDs; they are written at the end of
     * the files.
     */
    public void AddFeature(IFeature[] features) {
        CheckEditing();
        mFeatures.addAll(Arrays.asList(features));
    }

    public void DeleteFeature(int index) {
        // Later features move down one index, and the record numbers written at the next save
        // follow the new order.
        CheckEditing();
        mFeatures.remove(index);
    }

    public void SaveEdit() throws IOException {
        CheckEditing();
        Write();
    }

    private void CheckEditing() {
        if (!mEditing) {
            throw new IllegalStateException("未开始编辑");
        }
    }

    private void Load() throws IOException {
        ByteBuffer shp = ReadFile(".shp");
        ByteBuffer shx = ReadFile(".shx");
        ByteBuffer dbf = ReadFile(".dbf");
        int shapeType = shp.getInt(32);
        // Z and M variants fold onto their base type by the last digit: 13 (PolyLineZ) and 23
        // (PolyLineM) both become 3. Codes above 25, and any code forValue has no type for, are
        // rejected.
        mGeometryType = shapeType > 25 ? null : srsGeometryType.forValue(shapeType % 10);
        if (mGeometryType == null) {
            throw new IOException("不支持的图形类型：" + shapeType);
        }
        // These sizes are unsigned 16-bit values; the mask keeps 0x8000 at 32768 instead of a
        // negative number.
        int headerLength = dbf.getShort(8) & 0xFFFF;
        int recordLength = dbf.getShort(10) & 0xFFFF;
        // Field descriptors are 32 bytes each, starting at byte 32, and end at the 0x0D terminator
        // or the header end. Each holds a name of up to 11 NUL-padded bytes, the type at byte 11,
        // the length at 16 and the decimal count at 17.
        for (int pos = 32; pos + 32 <= headerLength && dbf.get(pos) != 0x0D; pos += 32) {
            int nameLength = 0;
            while (nameLength < 11 && dbf.get(pos + nameLength) != 0) {
                nameLength++;
            }
            char type = (char) dbf.get(pos + 11);
            int precision = dbf.get(pos + 17) & 0xFF;
            // N or F with decimals becomes double, and without decimals becomes long; any other
            // dBASE type, such as C, D or L, is kept as text.
            Class<?> javaType = type == 'N' || type == 'F' ? (precision > 0 ? double.class : long.class) : String.class;
            mFields.AddField(new Field(new String(dbf.array(), pos, nameLength, mCharset).trim(), javaType,
                    dbf.get(pos + 16) & 0xFF, precision));
        }
        // Reads no more rows than both files hold: a 180-byte .shx has (180 - 100) / 8 = 10
        // entries, so a .dbf that claims 12 rows still gives 10.
        int count = Math.min((shx.limit() - 100) / 8, dbf.getInt(4));
        // Index entries are big-endian, unlike the little-endian header fields read above.
        shx.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < count; i++) {
            int offset = headerLength + i * recordLength;
            // Deleted rows are skipped. FIDs come from the list size, so they stay consecutive and
            // can differ from the record's position in the files.
            if (dbf.get(offset) == '*') {
                continue;
            }
            // Offsets count 16-bit words from the file start. Doubling gives bytes, and 8 more
            // skips the record number and length: offset 50 lands at byte 108. Seeking to each
            // record also skips any Z or M data a record carries.
            shp.position(shx.getInt(100 + i * 8) * 2 + 8);
            Feature feature = new Feature();
            feature.setFID(mFeatures.size());
            feature.setGeometry(ReadShape(shp));
            Object[] values = new Object[mFields.getFieldCount()];
            // Skips the one-byte deletion flag that starts each row.
            offset++;
            for (int j = 0; j < values.length; j++) {
                IField field = mFields.getField(j);
                String text = new String(dbf.array(), offset, field.getLength(), RAW).trim();
                values[j] = text;
                try {
                    if (field.getType() == double.class) {
                        values[j] = Double.valueOf(text);
                    } else if (field.getType() == long.class) {
                        values[j] = Long.valueOf(text);
                    }
                } catch (NumberFormatException e) {
                    // A numeric cell that fails to parse becomes an empty String, so numeric
                    // columns can hold String values.
                    values[j] = "";// 空值（空格或星号）
                }
                offset += field.getLength();
            }
            Record record = new Record(mFields);
            record.setFID(mFeatures.size());
            record.setValue(values);
            feature.setRecord(record);
            mFeatures.add(feature);
        }
    }

    /**
     * Decodes one little-endian record body from the buffer's position and moves the position past
     * the points read.
     */
    private static IGeometry ReadShape(ByteBuffer b) {
        int type = b.getInt();
        // Type 0 is the null shape, which has no geometry.
        if (type == 0) {
            return null;
        }
        if (type % 10 == 1) {
            return new Point(b.getDouble(), b.getDouble());
        }
        // Skips the 32-byte bounding box, which is not kept.
        b.position(b.position() + 32);
        int numParts = b.getInt();
        int numPoints = b.getInt();
        int[] starts = new int[numParts + 1];
        for (int i = 0; i < numParts; i++) {
            starts[i] = b.getInt();
        }
        // This sentinel lets each part run to the next start: with 2 parts, 9 points and starts 0
        // and 5, the parts hold 5 and 4 points.
        starts[numParts] = numPoints;
        Polyline polyline = new Polyline();
        Polygon polygon = new Polygon();
        for (int i = 0; i < numParts; i++) {
            Part part = new Part();
            for (int j = starts[i]; j < starts[i + 1]; j++) {
                part.AddPoint(new Point(b.getDouble(), b.getDouble()));
            }
            polyline.AddPart(part);
            // shapefile 外环顺时针，内环逆时针
            polygon.AddPart(part, !part.IsCounterClockwise());
        }
        // Only type codes ending in 3 give the polyline; every other code gets the polygon.
        return type % 10 == 3 ? polyline : polygon;
    }

    private void Write() throws IOException {
        // The absolute path gives even a bare file name a parent folder to create.
        new File(mBasePath).getAbsoluteFile().getParentFile().mkdirs();
        // In .dbf-only mode the geometry files stay as they are. Rows pair with .shp records by
        // position, so this mode suits only edits that keep the feature count and order.
        if (!DBFChangeOngly) {
            byte[][] contents = new byte[mFeatures.size()][];
            int shpLength = 100;
            double[] box = null;
            for (int i = 0; i < contents.length; i++) {
                IGeometry geometry = mFeatures.get(i).getGeometry();
                // Every body is encoded first so the total length is known before allocating: two
                // points give 100 + 2 × (8 + 20) = 156 bytes.
                contents[i] = ShapeContent(geometry);
                shpLength += 8 + contents[i].length;
                // The file extent is the union of all feature extents. Null geometries and null
                // extents are left out, and if none remain the header box stays zero.
                IEnvelope e = geometry == null ? null : geometry.Extent();
                if (e != null) {
                    box = box == null ? new double[]{e.XMin(), e.YMin(), e.XMax(), e.YMax()}
                            : new double[]{Math.min(box[0], e.XMin()), Math.min(box[1], e.YMin()), Math.max(box[2], e.XMax()), Math.max(box[3], e.YMax())};
                }
            }
            ByteBuffer shp = Header(shpLength, box);
            ByteBuffer shx = Header(100 + 8 * contents.length, box);
            int offset = 100;
            for (int i = 0; i < contents.length; i++) {
                // Record headers are big-endian, as Header left the buffers: a 1-based record
                // number, then the length in words. The .shx entry for a first point record holds
                // offset 50 and length 10, and the next record starts at offset 64.
                shp.putInt(i + 1).putInt(contents[i].length / 2).put(contents[i]);
                shx.putInt(offset / 2).putInt(contents[i].length / 2);
                offset += 8 + contents[i].length;
            }
            WriteFile(".shp", shp.array());
            WriteFile(".shx", shx.array());
            if (mCoordinateSystem != null) {
                // Without a coordinate system no .prj is written, and one left from earlier stays.
                WriteFile(".prj", mCoordinateSystem.ExportToWkt().getBytes(RAW));
            }
        }
        WriteFile(".dbf", Dbf());
    }

    /**
     * File header, left at the first record in big-endian order.
     */
    private ByteBuffer Header(int length, double[] box) {
        ByteBuffer b = ByteBuffer.allocate(length);
        // The file code and the length in words are big-endian; absolute puts leave the position
        // at 0.
        b.putInt(0, 9994).putInt(24, length / 2);
        // Version, shape type and the X/Y box are little-endian; the Z and M ranges stay zero.
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, mGeometryType.getValue());
        for (int i = 0; box != null && i < 4; i++) {
            b.putDouble(36 + 8 * i, box[i]);
        }
        // Returned big-endian and positioned past the header, ready for record headers.
        b.order(ByteOrder.BIG_ENDIAN).position(100);
        return b;
    }

    /**
     * Encodes one record body little-endian, without the 8-byte record header.
     */
    private static byte[] ShapeContent(IGeometry geometry) {
        // A null geometry is written as 4 zero bytes, which is shape type 0.
        if (geometry == null) {
            return new byte[4];
        }
        if (geometry instanceof IPoint) {
            IPoint p = (IPoint) geometry;
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(p.X()).putDouble(p.Y()).array();
        }
        // Polygon rings are normalized first, which can add a closing point, so points are counted
        // afterwards. Anything that is neither a point nor a polygon must be an IPolyline.
        IPart[] parts = geometry instanceof IPolygon ? Rings((IPolygon) geometry) : ((IPolyline) geometry).Parts();
        int numPoints = 0;
        for (IPart part : parts) {
            numPoints += part.Points().length;
        }
        // 44 bytes for type, box and counts, plus 4 per part start and 16 per point: one closed
        // ring of 5 points takes 44 + 4 + 80 = 128 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.length + 16 * numPoints).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(geometry.GeometryType().getValue());
        IEnvelope e = geometry.Extent();
        if (e != null) {
            b.putDouble(e.XMin()).putDouble(e.YMin()).putDouble(e.XMax()).putDouble(e.YMax());
        } else {
            // With no extent the box stays zero, and writing resumes at the counts.
            b.position(36);
        }
        b.putInt(parts.length).putInt(numPoints);
        int start = 0;
        for (IPart part : parts) {
            // Each start is the index of the part's first point in the flat point list written
            // next.
            b.putInt(start);
            start += part.Points().length;
        }
        for (IPart part : parts) {
            for (IPoint p : part.Points()) {
                b.putDouble(p.X()).putDouble(p.Y());
            }
        }
        return b.array();
    }

    /**
     * Rings closed, exterior ones clockwise and holes counter-clockwise, as shapefiles need.
     */
    private static IPart[] Rings(IPolygon polygon) {
        IPart[] parts = polygon.Parts();
        for (int i = 0; i < parts.length; i++) {
            List<IPoint> points = new ArrayList<IPoint>(Arrays.asList(parts[i].Points()));
            if (points.size() > 0) {
                IPoint first = points.get(0);
                IPoint last = points.get(points.size() - 1);
                // A ring is closed by repeating its first point, so a 4-corner square becomes 5
                // points; rings that are already closed are left alone.
                if (first.X() != last.X() || first.Y() != last.Y()) {
                    points.add(first);
                }
            }
            // Reversed when an exterior runs counter-clockwise or a hole runs clockwise; the
            // orientation is taken from the original part, and closing the ring does not change
            // it.
            if (polygon.isExterior(i) == parts[i].IsCounterClockwise()) {
                Collections.reverse(points);
            }
            parts[i] = new Part(points);
        }
        return parts;
    }

    private byte[] Dbf() {
        int fieldCount = mFields.getFieldCount();
        // The header is 32 bytes, plus 32 per field descriptor, plus 1 terminator; each row is a
        // 1-byte flag plus every field's width. Fields of widths 10 and 8 give a 97-byte header
        // and 19-byte rows, so 3 features need 97 + 57 + 1 = 155 bytes.
        int headerLength = 32 + 32 * fieldCount + 1;
        int recordLength = 1;
        for (int j = 0; j < fieldCount; j++) {
            recordLength += mFields.getField(j).getLength();
        }
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * mFeatures.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        // dBASE III header: version 3, then the update date as year minus 1900, month and day,
        // then the record count and the two sizes, little-endian.
        b.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
                .put((byte) now.get(Calendar.DAY_OF_MONTH)).putInt(mFeatures.size())
                .putShort((short) headerLength).putShort((short) recordLength);
        // Only a charset whose canonical name is GBK gets this byte; for any other charset byte 29
        // stays zero.
        if (mCharset.name().equals("GBK")) {
            b.put(29, (byte) 0x4D);// 代码页 936
        }
        for (int j = 0; j < fieldCount; j++) {
            IField field = mFields.getField(j);
            int pos = 32 + 32 * j;
            b.position(pos);
            // Names are cut to 10 bytes, so byte 10 stays a zero terminator.
            b.put(Fit(field.getName(), 10));
            // String fields are written as C, and every other type as N with its precision.
            b.put(pos + 11, (byte) (field.getType() == String.class ? 'C' : 'N'));
            b.put(pos + 16, (byte) field.getLength());
            b.put(pos + 17, (byte) (field.getType() == String.class ? 0 : field.getPrecision()));
        }
        // Descriptors end with 0x0D in the last header byte, the terminator Load stops at.
        b.position(headerLength - 1);
        b.put((byte) 0x0D);
        for (IFeature feature : mFeatures) {
            // A space marks the row as not deleted.
            b.put((byte) ' ');
            // A feature without a record, or with fewer values than fields, gets blank cells for
            // the missing values.
            Object[] values = feature.getRecord() == null ? new Object[0] : feature.getRecord().getValue();
            for (int j = 0; j < fieldCount; j++) {
                IField field = mFields.getField(j);
                // Values are cut by Fit; for example, "3.50" in an N field of width 8 is padded to
                // four spaces followed by 3.50.
                byte[] text = Fit(Text(field, j < values.length ? values[j] : null), field.getLength());
                byte[] cell = new byte[field.getLength()];
                Arrays.fill(cell, (byte) ' ');
                // 文本左对齐，数字右对齐
                System.arraycopy(text, 0, cell, field.getType() == String.class ? 0 : cell.length - text.length, text.length);
                b.put(cell);
            }
        }
        // 0x1A marks the end of the file.
        b.put((byte) 0x1A);
        return b.array();
    }

    private static String Text(IField field, Object value) {
        if (value == null) {
            return "";
        }
        if (field.getType() == String.class) {
            return value.toString();
        }
        // Numbers may arrive as Number or as text and are formatted with the field's decimals in
        // US locale, so the point is always '.'. Precision 2 turns 3.456 into "3.46", and
        // precision 0 turns 12 into "12"; text that does not parse gives a blank cell.
        try {
            double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
            return String.format(Locale.US, "%." + field.getPrecision() + "f", d);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Encoded text cut to at most max bytes, never inside a character.
     */
    private byte[] Fit(String text, int max) {
        // Drops one character at a time and re-encodes, so a multi-byte GBK character is dropped
        // whole: four 2-byte characters fitted into 5 bytes keep the first two. A number that is
        // too wide loses its trailing digits, so "123456.78" in width 6 becomes "123456".
        byte[] bytes = text.getBytes(mCharset);
        while (bytes.length > max) {
            text = text.substring(0, text.length() - 1);
            bytes = text.getBytes(mCharset);
        }
        return bytes;
    }

    private ByteBuffer ReadFile(String extension) throws IOException {
        File file = new File(mBasePath + extension);
        // The whole file is read at once; if fewer bytes arrive than its reported length,
        // readFully throws EOFException.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        // Little-endian by default, matching the .shp and .dbf fields; Load switches the .shx to
        // big-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void WriteFile(String extension, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(mBasePath + extension);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
