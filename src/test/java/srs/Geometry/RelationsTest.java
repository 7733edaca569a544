package srs.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;

import srs.Utility.MapMath;

/**
 * The relations and measures that object selection, zooming and the area label rest on.
 */
public class RelationsTest {

    /** ObjectContainer.Select: a tap picks lines crossing its precision square and polygons around it. */
    @Test
    public void tapPicksNearLinesAndPolygonsAroundIt() throws IOException {
        IPoint tap = new Point(116.4, 39.9);
        IPolyline near = FormatConvert.WKTToPolyline("LINESTRING (116.3 39.9005,116.5 39.9005)");
        IPolyline far = FormatConvert.WKTToPolyline("LINESTRING (116.3 39.95,116.5 39.95)");
        // near lies 0.0005 above the tap and far lies 0.05 above it, so one falls inside the 0.001
        // square and the other does not.
        IRelationalOperator square = (IRelationalOperator) tap.ExpandEnvelope(0.001);
        assertTrue(square.Intersects(near));
        assertFalse(square.Intersects(far));

        IPolygon ring = FormatConvert.WKTToPolygon("POLYGON ((116 39.5,117 39.5,117 40.5,116 40.5,116 39.5),(116.3 39.8,116.5 39.8,116.5 40,116.3 40,116.3 39.8))");
        // The tap lies inside the hole, so the polygon does not contain it. 116.2 39.9 lies
        // between the outer ring and the hole.
        assertFalse(((IRelationalOperator) ring).Contains(tap));
        assertTrue(((IRelationalOperator) ring).Contains(new Point(116.2, 39.9)));
        // near runs across the hole from edge to edge and never enters the filled part, yet it
        // still counts as intersecting.
        assertTrue(((IRelationalOperator) near).Intersects(ring));
    }

    /** ObjectContainer.getExtent unions the objects' extents; MapHelper widens it about its centre. */
    @Test
    public void extentsUnionAndExpandAboutTheCentre() throws IOException {
        // A point's extent has zero width: 116..116, 39..39.
        IEnvelope extent = new Point(116, 39).Extent();
        extent = (IEnvelope) ((ISpatialOperator) extent).Union(FormatConvert.WKTToPolyline("LINESTRING (116.5 39.5,117 40)"));
        assertEquals(116, extent.XMin(), 0);
        assertEquals(40, extent.YMax(), 0);
        // Width and height, both 1, grow to 1.5 about the centre (116.5, 39.5): x becomes
        // 115.75..117.25 and y becomes 38.75..40.25.
        extent.Expand(1.5, 1.5, true);
        assertEquals(115.75, extent.XMin(), 1e-12);
        assertEquals(117.25, extent.XMax(), 1e-12);
        assertEquals(38.75, extent.YMin(), 1e-12);
        assertEquals(116.5, extent.CenterPoint().X(), 1e-12);
    }

    /** The selected polygon's label: area in m² through the Albers projection, holes taken off. */
    @Test
    public void areaInSquareMetresLeavesOutHoles() throws IOException {
        IPolygon square = FormatConvert.WKTToPolygon("POLYGON ((116 40,116.01 40,116.01 40.01,116 40.01,116 40))");
        double full = MapMath.getAreaInMap(square, null);
        // 0.01° is about 1112 m north-south and 853 m east-west at 40°N
        assertEquals(1112.0 * 853.0, full, 0.01 * full);
        // The hole is half the side each way, a quarter of the area, so 0.75 of the full area
        // remains. It shares a corner and two edges with the outer square. false adds it as an
        // interior ring.
        square.AddPart(FormatConvert.WKTToPolygon("POLYGON ((116 40,116.005 40,116.005 40.005,116 40.005,116 40))").Parts()[0], false);
        assertEquals(0.75 * full, MapMath.getAreaInMap(square, null), 0.01 * full);
    }
}
