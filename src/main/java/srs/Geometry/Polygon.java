package srs.Geometry;

import java.util.ArrayList;
import java.util.List;

public class Polygon implements IPolygon, IRelationalOperator {
    private List<IPart> mParts = new ArrayList<IPart>();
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
    public IPart[] Parts() {
        return mParts.toArray(new IPart[mParts.size()]);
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
            double ring = Math.abs(Part.SignedArea(mParts.get(i).Points()));
            area += mExterior.get(i) ? ring : -ring;
        }
        return area;
    }

    @Override
    public IEnvelope Extent() {
        return Envelope.Of(Parts());
    }

    @Override
    public IPoint CenterPoint() {
        IEnvelope extent = Extent();
        return extent == null ? null : extent.CenterPoint();
    }

    @Override
    public srsGeometryType GeometryType() {
        return srsGeometryType.Polygon;
    }

    @Override
    public boolean Intersects(IGeometry geometry) {
        return FormatConvert.ToJTS(this).intersects(FormatConvert.ToJTS(geometry));
    }

    @Override
    public boolean Contains(IGeometry geometry) {
        return FormatConvert.ToJTS(this).contains(FormatConvert.ToJTS(geometry));
    }
}
