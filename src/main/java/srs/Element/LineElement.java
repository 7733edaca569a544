/*
 * Draws a polyline element, then optionally labels each segment's length at its midpoint and the
 * total beside the last point of the last part. The total is summed even when segment labels are
 * off, because DrawLengths always computes lengths.
 */
package srs.Element;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.Setting;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ITextSymbol;
import srs.Display.Symbol.TextSymbol;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolyline;
import srs.Utility.sRSException;

public class LineElement extends Element implements ILineElement {
    private ISimpleLineSymbol mLineSymbol;
    /**
     * The default lets labels draw without a call to setTextSymbol. If null is set, DrawText
     * throws, and the catch in Draw stops the remaining labels.
     */
    private ITextSymbol mLengthSymbol = new TextSymbol();
    private boolean mDrawLength;
    private boolean mIsDrawPerimeter;

    @Override
    public void setSymbol(ISimpleLineSymbol symbol) {
        mLineSymbol = symbol;
    }

    @Override
    public void setTextSymbol(ITextSymbol symbol) {
        mLengthSymbol = symbol;
    }

    @Override
    public void setDrawLength(boolean drawLength) {
        mDrawLength = drawLength;
    }

    @Override
    public void setmIsDrawPerimeter(boolean drawPerimeter) {
        mIsDrawPerimeter = drawPerimeter;
    }

    @Override
    public void Draw(Bitmap bitmap, FromMapPointDelegate Delegate) {
        try {
            Drawing draw = new Drawing(new Canvas(bitmap), Delegate);
            IPolyline polyline = (IPolyline) getGeometry();
            // A null stroke symbol throws here, before any label is drawn.
            draw.DrawPolyline(polyline, mLineSymbol);
            double total = 0;
            IPart[] parts = polyline.Parts();
            for (IPart part : parts) {
                // Parts are passed as open, so no closing edge is added. mDrawLength decides only
                // whether labels are drawn, not whether lengths are summed.
                total += DrawLengths(draw, part.Points(), false, mLengthSymbol, mDrawLength);
            }
            if (mIsDrawPerimeter && parts.length > 0) {
                IPoint[] points = parts[parts.length - 1].Points();
                // The total carries the "共" prefix: segments of 10.2 and 5.3 give "共15.5m".
                draw.DrawText("共" + Format(total) + "m", points[points.length - 1], mLengthSymbol, Setting.TextRate);
            }
        } catch (sRSException e) {
            e.printStackTrace();
        }
    }
}
