/*
 * Holds a part's ordered points, appends new ones and reports the ring's winding direction.
 */
package srs.Geometry;

/**
 * 折线的一段或多边形的一个环；环不自动闭合
 */
public interface IPart {
    IPoint[] Points();

    void AddPoint(IPoint point);

    boolean IsCounterClockwise();
}
