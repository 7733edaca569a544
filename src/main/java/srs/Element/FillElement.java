/*
 * Draws a polygon element with its fill symbol, then labels each ring's edge lengths and the area
 * if those flags are set. The setters only store values, and every Draw builds a new Drawing on
 * the bitmap with the given delegate.
 */
package srs.Element;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.Setting;
import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Geometry.IPart;
import srs.Geometry.IPolygon;
import srs.Utility.MapMath;
import srs.Utility.sRSException;

public class FillElement extends Element implements IFillElement {
    private ISimpleFillSymbol mFillSymbol;
    private boolean mIsDrawArea;
    /**
     * The default of 1 shows the area exactly as computed. A power of 2 would turn an area of 1500
     * into "3000m²".
     */
    private double mPowerArea = 1;
    private boolean mIsDrawAllLength;

    @Override
    public void setSymbol(ISimpleFillSymbol symbol) {
        mFillSymbol = symbol;
    }

    @Override
    public void setIsDrawArea(boolean drawArea) {
        mIsDrawArea = drawArea;
    }

    @Override
    public void setPowerArea(double power) {
        mPowerArea = power;
    }

    @Override
    public void setIsDrawAllLength(boolean drawAllLength) {
        mIsDrawAllLength = drawAllLength;
    }

    /**
     * The area label is in m² (MapMath.getAreaInMap), like the selected-object label.
     */
    @Override
    public void Draw(Bitmap bitmap, FromMapPointDelegate Delegate) {
        try {
            Drawing draw = new Drawing(new Canvas(bitmap), Delegate);
            IPolygon polygon = (IPolygon) getGeometry();
            // A null fill symbol throws here, and the catch below then skips both kinds of label
            // as well.
            draw.DrawPolygon(polygon, mFillSymbol);
            if (mIsDrawAllLength) {
                for (IPart part : polygon.Parts()) {
                    // Every ring, holes included, is treated as closed and labelled with the
                    // shared Setting.SymbolTextArea. The returned total is not used.
                    DrawLengths(draw, part.Points(), true, Setting.SymbolTextArea, true);
                }
            }
            if (mIsDrawArea) {
                double area = MapMath.getAreaInMap(polygon, null) * mPowerArea;
                draw.DrawText(Format(area) + "m²", polygon.CenterPoint(), Setting.SymbolTextArea, Setting.TextRate);
            }
        } catch (sRSException e) {
            // The error is printed and not rethrown, so the container goes on to draw the
            // remaining elements.
            e.printStackTrace();
        }
    }
}
