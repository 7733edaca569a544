/*
 * A polygon whose rings sit in the shared part list, with a parallel list flagging each ring as
 * exterior or hole. Area adds exterior rings and subtracts holes.
 */
package srs.Geometry;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends PartGeometry implements IPolygon {
    /**
     * Stays the same length as mParts because AddPart is the only place that adds to either, and
     * it adds to both.
     */
    private List<Boolean> mExterior = new ArrayList<Boolean>();

    public Polygon() {
    }

    /**
     * One exterior ring, closed or not.
     */
    public Polygon(IPart part) {
        AddPart(part, true);
    }

    @Override
    public void AddPart(IPart part, boolean isExterior) {
        mParts.add(part);
        mExterior.add(isExterior);
    }

    @Override
    public boolean isExterior(int partIndex) {
        return mExterior.get(partIndex);
    }

    @Override
    public double Area() {
        double area = 0;
        for (int i = 0; i < mParts.size(); i++) {
            // The absolute value makes the area independent of ring winding. A 10 by 10 exterior
            // with a 2 by 2 hole gives 100 - 4 = 96.
            double ring = Math.abs(Part.SignedArea(mParts.get(i).Points()));
            area += mExterior.get(i) ? ring : -ring;
        }
        return area;
    }

    @Override
    public srsGeometryType GeometryType() {
        return srsGeometryType.Polygon;
    }
}
