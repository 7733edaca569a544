/*
 * Base class for map elements. It holds the geometry and supplies the edge-length labelling and
 * number formatting used by the line and polygon elements. Subclasses cast the geometry to the
 * type they expect when they draw.
 */
package srs.Element;

import java.text.DecimalFormat;

import srs.Display.Drawing;
import srs.Display.Setting;
import srs.Display.Symbol.ITextSymbol;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.Point;
import srs.Utility.MapMath;
import srs.Utility.sRSException;

public abstract class Element implements IElement {
    private IGeometry mGeometry;

    @Override
    public IGeometry getGeometry() {
        return mGeometry;
    }

    @Override
    public void setGeometry(IGeometry geometry) {
        mGeometry = geometry;
    }

    /**
     * Sums the edge lengths (metres, MapMath.getDistance2Points) and, with label, writes each at its
     * edge's middle; close adds the edge from the last point back to the first.
     */
    static double DrawLengths(Drawing draw, IPoint[] points, boolean close, ITextSymbol symbol, boolean label) throws sRSException {
        double total = 0;
        // An open chain of n points has n - 1 edges. A closed one with more than 2 points adds the
        // edge from the last point back to the first, so a 4-point ring has 4 edges. No points
        // gives -1, and the loop does not run, so the total is 0.
        int edges = close && points.length > 2 ? points.length : points.length - 1;
        for (int i = 0; i < edges; i++) {
            IPoint a = points[i];
            // The modulo wraps only the closing edge back to points[0].
            IPoint b = points[(i + 1) % points.length];
            // A zero-length edge is skipped, so a ring that repeats its first point at the end
            // gets no "0m" label.
            if (a.X() == b.X() && a.Y() == b.Y()) {
                continue;
            }
            double length = MapMath.getDistance2Points(a, b);
            total += length;
            if (label)
                draw.DrawText(Format(length) + "m", new Point((a.X() + b.X()) / 2, (a.Y() + b.Y()) / 2), symbol, Setting.TextRate);
        }
        return total;
    }

    static String Format(double value) {
        // Rounds to at most one decimal and drops a trailing zero: 12.34 becomes "12.3" and 7.0
        // becomes "7".
        return new DecimalFormat("#.#").format(value);
    }
}
