/*
 * Draws a point geometry as a marker from its point symbol. If no symbol is set, DrawPoint throws
 * and the error is only printed.
 */
package srs.Element;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Geometry.IPoint;
import srs.Utility.sRSException;

public class PointElement extends Element implements IPointElement {
    private ISimplePointSymbol mSymbol;

    @Override
    public void setSymbol(ISimplePointSymbol symbol) {
        mSymbol = symbol;
    }

    @Override
    public void Draw(Bitmap bitmap, FromMapPointDelegate Delegate) {
        try {
            // With no picture and zero offsets, DrawPoint takes the symbol branch.
            new Drawing(new Canvas(bitmap), Delegate).DrawPoint((IPoint) getGeometry(), mSymbol, null, 0, 0);
        } catch (sRSException e) {
            e.printStackTrace();
        }
    }
}
