package srs.Geometry;

public interface ISpatialOperator {
    /**
     * For envelopes, the box around both.
     */
    IGeometry Union(IGeometry geometry);
}
