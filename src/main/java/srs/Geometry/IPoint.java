package srs.Geometry;

public interface IPoint extends IGeometry {
    double X();

    double Y();

    /**
     * Setters change the point in place; every holder of this point sees the change.
     */
    void X(double value);

    void Y(double value);

    /**
     * The square (X-d, Y-d, X+d, Y+d) around the point.
     */
    IEnvelope ExpandEnvelope(double d);
}
