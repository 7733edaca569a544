/*
 * An axis-aligned rectangle in map units that counts as a polygon geometry. Expand changes it in
 * place, while Extent, CenterPoint and Union return new objects. Intersects and Contains turn both
 * sides into JTS geometries, so they follow JTS semantics.
 */
package srs.Geometry;

public class Envelope implements IEnvelope, ISpatialOperator, IRelationalOperator {
    private double mXMin;
    private double mYMin;
    private double mXMax;
    private double mYMax;

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        mXMin = xmin;
        mYMin = ymin;
        mXMax = xmax;
        mYMax = ymax;
    }

    /**
     * 各环（段）所有点的外接矩形；无点时为 null
     */
    static IEnvelope Of(IPart[] parts) {
        // Starting from null lets the first point set all four bounds. Parts with no points at all
        // leave the result null.
        Envelope envelope = null;
        for (IPart part : parts) {
            for (IPoint p : part.Points()) {
                if (envelope == null) {
                    envelope = new Envelope(p.X(), p.Y(), p.X(), p.Y());
                } else {
                    envelope.mXMin = Math.min(envelope.mXMin, p.X());
                    envelope.mYMin = Math.min(envelope.mYMin, p.Y());
                    envelope.mXMax = Math.max(envelope.mXMax, p.X());
                    envelope.mYMax = Math.max(envelope.mYMax, p.Y());
                }
            }
        }
        return envelope;
    }

    @Override
    public double XMin() {
        return mXMin;
    }

    @Override
    public double YMin() {
        return mYMin;
    }

    @Override
    public double XMax() {
        return mXMax;
    }

    @Override
    public double YMax() {
        return mYMax;
    }

    @Override
    public void Expand(double dx, double dy, boolean asRatio) {
        if (asRatio) {
            // In ratio mode dx and dy are scale factors. A width of 100 with dx = 1.5 adds 25 on
            // each side, so the width becomes 150. A factor of 1 changes nothing, and a factor
            // below 1 shrinks the rectangle.
            dx = (mXMax - mXMin) * (dx - 1) / 2;
            dy = (mYMax - mYMin) * (dy - 1) / 2;
        }
        // Each amount is applied to both sides, so the width grows by 2 * dx.
        mXMin -= dx;
        mXMax += dx;
        mYMin -= dy;
        mYMax += dy;
    }

    @Override
    public IEnvelope Extent() {
        // Returns a copy, so a caller that expands the result leaves this envelope unchanged.
        return new Envelope(mXMin, mYMin, mXMax, mYMax);
    }

    @Override
    public IPoint CenterPoint() {
        return new Point((mXMin + mXMax) / 2, (mYMin + mYMax) / 2);
    }

    /**
     * A rectangle is a polygon.
     */
    @Override
    public srsGeometryType GeometryType() {
        return srsGeometryType.Polygon;
    }

    @Override
    public IGeometry Union(IGeometry geometry) {
        IEnvelope other = geometry.Extent();
        // When the other geometry reports no extent, the result is a copy of this rectangle alone.
        if (other == null) {
            return Extent();
        }
        return new Envelope(Math.min(mXMin, other.XMin()), Math.min(mYMin, other.YMin()),
                Math.max(mXMax, other.XMax()), Math.max(mYMax, other.YMax()));
    }

    @Override
    public boolean Intersects(IGeometry geometry) {
        return FormatConvert.ToJTS(this).intersects(FormatConvert.ToJTS(geometry));
    }

    @Override
    public boolean Contains(IGeometry geometry) {
        // Under JTS semantics, a geometry that lies only on the rectangle's edge is not contained.
        return FormatConvert.ToJTS(this).contains(FormatConvert.ToJTS(geometry));
    }
}
