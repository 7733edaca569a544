/*
 * A mutable longitude/latitude point. Its extent is a zero-size envelope at itself and its centre
 * is a new Point. Setting X or Y later therefore leaves earlier results unchanged.
 */
package srs.Geometry;

public class Point implements IPoint {
    private double mX;
    private double mY;

    public Point(double x, double y) {
        mX = x;
        mY = y;
    }

    @Override
    public double X() {
        return mX;
    }

    @Override
    public double Y() {
        return mY;
    }

    @Override
    public void X(double value) {
        mX = value;
    }

    @Override
    public void Y(double value) {
        mY = value;
    }

    @Override
    public IEnvelope ExpandEnvelope(double d) {
        // For (116, 39) and d = 0.5 the envelope is (115.5, 38.5, 116.5, 39.5).
        return new Envelope(mX - d, mY - d, mX + d, mY + d);
    }

    @Override
    public IEnvelope Extent() {
        return new Envelope(mX, mY, mX, mY);
    }

    @Override
    public IPoint CenterPoint() {
        // A copy, so callers may move it without moving this point.
        return new Point(mX, mY);
    }

    @Override
    public srsGeometryType GeometryType() {
        return srsGeometryType.Point;
    }

    /**
     * WKT, e.g. POINT (116.4 39.9): the GPS log stores points this way.
     */
    @Override
    public String toString() {
        // Doubles use Java's default formatting, so whole values print as, for example, 116.0.
        return "POINT (" + mX + " " + mY + ")";
    }
}
