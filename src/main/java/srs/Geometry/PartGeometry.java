/*
 * Keeps the part list behind Polyline and Polygon and derives their extent and centre from those
 * parts. It answers intersects and contains by converting both geometries through
 * FormatConvert.ToJTS and calling the same-named method on the results.
 */
package srs.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts, extent and relations shared by Polyline and Polygon.
 */
abstract class PartGeometry implements IGeometry, IRelationalOperator {
    /**
     * Subclasses add to this list directly, while Parts() returns a fresh array each time.
     */
    final List<IPart> mParts = new ArrayList<IPart>();

    public IPart[] Parts() {
        return mParts.toArray(new IPart[mParts.size()]);
    }

    @Override
    public IEnvelope Extent() {
        return Envelope.Of(Parts());
    }

    @Override
    public IPoint CenterPoint() {
        IEnvelope extent = Extent();
        // A null extent, which IGeometry allows for an empty geometry, gives a null centre.
        return extent == null ? null : extent.CenterPoint();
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
