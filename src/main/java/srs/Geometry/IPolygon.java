package srs.Geometry;

public interface IPolygon extends IGeometry {
    IPart[] Parts();

    /**
     * An exterior ring starts a new polygon; the rings after it, until the next exterior one, are
     * its holes.
     */
    void AddPart(IPart part, boolean isExterior);

    /**
     * Tells whether the part at that index was added as an exterior ring rather than a hole.
     */
    boolean isExterior(int partIndex);

    /**
     * Planar area in coordinate units: exterior rings less their holes.
     */
    double Area();
}
