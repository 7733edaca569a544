/*
 * Stores a part's points in a growable list and hands out array copies of it. It derives winding
 * from the shoelace signed area, which Polygon also uses for ring areas.
 */
package srs.Geometry;

import java.util.ArrayList;
import java.util.List;

public class Part implements IPart {
    private List<IPoint> mPoints;

    public Part() {
        mPoints = new ArrayList<IPoint>();
    }

    /**
     * Copies the list, so later changes to either list leave the other alone.
     */
    public Part(List<IPoint> points) {
        mPoints = new ArrayList<IPoint>(points);
    }

    @Override
    public IPoint[] Points() {
        // A new array each call; the point objects in it are the same ones the list holds.
        return mPoints.toArray(new IPoint[mPoints.size()]);
    }

    @Override
    public void AddPoint(IPoint point) {
        mPoints.add(point);
    }

    @Override
    public boolean IsCounterClockwise() {
        // Positive signed area means counter-clockwise with Y growing upward, as latitude does. A
        // part with fewer than three points sums to zero and so reports false.
        return SignedArea(Points()) > 0;
    }

    /**
     * 鞋带公式，首尾自动相接
     */
    static double SignedArea(IPoint[] points) {
        double sum = 0;
        for (int i = 0; i < points.length; i++) {
            IPoint p = points[i];
            // The modulo wraps the last point back to the first, so an unclosed ring still closes.
            // A closed ring's repeated point adds a zero term.
            IPoint q = points[(i + 1) % points.length];
            // For the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1, 0, so the sum 2
            // halves to area 1.
            sum += p.X() * q.Y() - q.X() * p.Y();
        }
        return sum / 2;
    }
}
