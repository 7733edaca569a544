package srs.Geometry;

/**
 * Axis-aligned box in map units; X is longitude and Y latitude, as for every geometry.
 */
public interface IEnvelope extends IGeometry {
    double XMin();

    double YMin();

    double XMax();

    double YMax();

    /**
     * 扩展范围：asRatio 为 true 时宽高按倍数绕中心缩放，否则每边外扩 dx、dy
     */
    void Expand(double dx, double dy, boolean asRatio);
}
