/*
 * A polyline over the shared part list. The array constructor puts all the given points into a
 * single part, copying them into that part's own list.
 */
package srs.Geometry;

import java.util.Arrays;

public class Polyline extends PartGeometry implements IPolyline {

    public Polyline() {
    }

    public Polyline(IPoint[] points) {
        mParts.add(new Part(Arrays.asList(points)));
    }

    @Override
    public void AddPart(IPart part) {
        mParts.add(part);
    }

    @Override
    public srsGeometryType GeometryType() {
        return srsGeometryType.Polyline;
    }
}
