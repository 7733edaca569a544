package srs.Geometry;

/**
 * 几何对象：经纬度坐标，X 为经度，Y 为纬度
 */
public interface IGeometry {
    /**
     * A new envelope each call, so callers may change it; null for an empty geometry.
     */
    IEnvelope Extent();

    /**
     * Centre of the extent; null for an empty geometry.
     */
    IPoint CenterPoint();

    /**
     * Tells callers which interface to cast to: Point, Polyline or Polygon.
     */
    srsGeometryType GeometryType();
}
