/*
 * Converts between this package's geometries and JTS. Reading goes Read, then a type check, then
 * ToPart for each line or ring. Writing goes ToJTS, then WKBWriter, and Envelope's spatial tests
 * use ToJTS as well. Parse failures and wrong geometry types both come back as IOException
 * carrying the WKT text. One shared GeometryFactory with default settings builds every JTS object.
 */
package srs.Geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * WKT 文本转几何对象、几何对象转 WKB（OGC 标准，小端），解析与编码由 JTS 完成
 */
public class FormatConvert {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * POINT; null for POINT EMPTY.
     */
    public static IPoint WKTToPoint(String wkt) throws IOException {
        Geometry g = Read(wkt);
        // Valid WKT of any other type, such as MULTIPOINT, is rejected here.
        if (!(g instanceof org.locationtech.jts.geom.Point)) {
            throw new IOException("不是点WKT：" + wkt);
        }
        // POINT EMPTY returns null, so callers have to handle a null point.
        return g.isEmpty() ? null : new Point(g.getCoordinate().x, g.getCoordinate().y);
    }

    /**
     * LINESTRING or MULTILINESTRING, one part per line.
     */
    public static IPolyline WKTToPolyline(String wkt) throws IOException {
        Geometry g = Read(wkt);
        // A LinearRing is a LineString in JTS, so LINEARRING text is accepted too.
        if (!(g instanceof LineString) && !(g instanceof org.locationtech.jts.geom.MultiLineString)) {
            throw new IOException("不是线WKT：" + wkt);
        }
        Polyline polyline = new Polyline();
        // A single LineString counts as one geometry and returns itself, so it gives one part.
        // MULTILINESTRING EMPTY gives no parts.
        for (int i = 0; i < g.getNumGeometries(); i++) {
            polyline.AddPart(ToPart(((LineString) g.getGeometryN(i)).getCoordinates()));
        }
        return polyline;
    }

    /**
     * POLYGON or MULTIPOLYGON: each polygon's shell as an exterior part, followed by its holes.
     */
    public static IPolygon WKTToPolygon(String wkt) throws IOException {
        Geometry g = Read(wkt);
        if (!(g instanceof org.locationtech.jts.geom.Polygon) && !(g instanceof org.locationtech.jts.geom.MultiPolygon)) {
            throw new IOException("不是面WKT：" + wkt);
        }
        Polygon polygon = new Polygon();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) g.getGeometryN(i);
            // Empty members are skipped, so POLYGON EMPTY gives a polygon with no parts.
            if (p.isEmpty()) {
                continue;
            }
            // The true flag marks a shell and false marks a hole; ToJTS reads these back through
            // isExterior to regroup the rings. JTS rings arrive closed, so the first point repeats
            // at the end.
            polygon.AddPart(ToPart(p.getExteriorRing().getCoordinates()), true);
            for (int j = 0; j < p.getNumInteriorRing(); j++) {
                polygon.AddPart(ToPart(p.getInteriorRingN(j).getCoordinates()), false);
            }
        }
        return polygon;
    }

    public static byte[] PointToWKB(IPoint point) {
        return ToWKB(point);
    }

    /**
     * LINESTRING for one part, MULTILINESTRING for more.
     */
    public static byte[] PolylineToWKB(IPolyline polyline) {
        return ToWKB(polyline);
    }

    /**
     * POLYGON for one exterior ring, MULTIPOLYGON for more; open rings are closed.
     */
    public static byte[] PolygonToWKB(IPolygon polygon) {
        return ToWKB(polygon);
    }

    private static byte[] ToWKB(IGeometry geometry) {
        // Output dimension 2 writes only X and Y.
        return new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(ToJTS(geometry));
    }

    private static Geometry Read(String wkt) throws IOException {
        try {
            WKTReader reader = new WKTReader(FACTORY);
            // Lets JTS close rings that the text leaves open, instead of rejecting them.
            reader.setFixStructure(true);
            return reader.read(wkt);
        } catch (ParseException | IllegalArgumentException e) {
            throw new IOException("WKT解析失败：" + wkt, e);
        }
    }

    private static Part ToPart(Coordinate[] coordinates) {
        Part part = new Part();
        for (Coordinate c : coordinates) {
            part.AddPoint(new Point(c.x, c.y));
        }
        return part;
    }

    /**
     * 转为 JTS 几何，供空间关系与 WKB 编码使用
     */
    static Geometry ToJTS(IGeometry geometry) {
        // The checks run in a fixed order: point, envelope, polyline. Anything else is cast to
        // IPolygon.
        if (geometry instanceof IPoint) {
            IPoint p = (IPoint) geometry;
            return FACTORY.createPoint(new Coordinate(p.X(), p.Y()));
        }
        if (geometry instanceof IEnvelope) {
            IEnvelope e = (IEnvelope) geometry;
            // The JTS Envelope constructor takes x1, x2, y1, y2, not min-x, min-y, max-x, max-y. A
            // rectangle with zero width or height comes back as a JTS LineString or Point.
            return FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(e.XMin(), e.XMax(), e.YMin(), e.YMax()));
        }
        if (geometry instanceof IPolyline) {
            IPart[] parts = ((IPolyline) geometry).Parts();
            LineString[] lines = new LineString[parts.length];
            for (int i = 0; i < parts.length; i++) {
                lines[i] = FACTORY.createLineString(ToCoordinates(parts[i], false));
            }
            // One part gives a LINESTRING, and zero or several parts give a MULTILINESTRING.
            return lines.length == 1 ? lines[0] : FACTORY.createMultiLineString(lines);
        }
        IPolygon polygon = (IPolygon) geometry;
        IPart[] parts = polygon.Parts();
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
        LinearRing shell = null;
        List<LinearRing> holes = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            // After closing, JTS needs either no coordinates or at least four, and it throws
            // IllegalArgumentException for a ring with one to three.
            LinearRing ring = FACTORY.createLinearRing(ToCoordinates(parts[i], true));
            // An exterior part, or the first part whatever its flag, starts a new polygon, and the
            // following non-exterior parts become its holes. For example, parts [shell A, hole B,
            // shell C] give POLYGON(A, B) and POLYGON(C).
            if (polygon.isExterior(i) || shell == null) {
                // Flushes the previous group. On the first part, shell is null and nothing is
                // added.
                AddPolygon(polygons, shell, holes);
                shell = ring;
                // Clearing is safe only after AddPolygon, because AddPolygon has already copied
                // the holes into an array.
                holes.clear();
            } else {
                holes.add(ring);
            }
        }
        // Flushes the last group. With no parts at all, the result below is an empty MULTIPOLYGON.
        AddPolygon(polygons, shell, holes);
        return polygons.size() == 1 ? polygons.get(0)
                : FACTORY.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[polygons.size()]));
    }

    private static void AddPolygon(List<org.locationtech.jts.geom.Polygon> polygons, LinearRing shell, List<LinearRing> holes) {
        if (shell != null) {
            polygons.add(FACTORY.createPolygon(shell, holes.toArray(new LinearRing[holes.size()])));
        }
    }

    private static Coordinate[] ToCoordinates(IPart part, boolean close) {
        IPoint[] points = part.Points();
        List<Coordinate> coordinates = new ArrayList<>();
        for (IPoint p : points) {
            coordinates.add(new Coordinate(p.X(), p.Y()));
        }
        // An open ring gets a copy of its first coordinate appended, so a 4-point square becomes 5
        // coordinates. An already-closed ring and an empty part are left as they are.
        if (close && points.length > 0 && !coordinates.get(0).equals2D(coordinates.get(points.length - 1))) {
            coordinates.add(new Coordinate(coordinates.get(0)));
        }
        return coordinates.toArray(new Coordinate[coordinates.size()]);
    }
}
