/*
 * Gives a polyline's parts as an array and appends one more part at the end.
 */
package srs.Geometry;

public interface IPolyline extends IGeometry {
    IPart[] Parts();

    void AddPart(IPart part);
}
