package srs.Geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Polyline implements IPolyline, IRelationalOperator {
    private List<IPart> mParts = new ArrayList<IPart>();

    public Polyline() {
    }

    public Polyline(IPoint[] points) {
        mParts.add(new Part(Arrays.asList(points)));
    }

    @Override
    public IPart[] Parts() {
        return mParts.toArray(new IPart[mParts.size()]);
    }

    @Override
    public void AddPart(IPart part) {
        mParts.add(part);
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
        return srsGeometryType.Polyline;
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
