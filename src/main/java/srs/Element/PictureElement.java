/*
 * Draws a bitmap anchored at a point geometry. The offset is in pixels, so the image keeps the
 * same screen offset at every map scale.
 */
package srs.Element;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Geometry.IPoint;
import srs.Utility.sRSException;

public class PictureElement extends Element implements IPictureElement {
    private Bitmap mPicture;
    private float mDx;
    private float mDy;

    @Override
    public void setPic(Bitmap picture, float dx, float dy) {
        mPicture = picture;
        mDx = dx;
        mDy = dy;
    }

    /**
     * Without a picture nothing is drawn.
     */
    @Override
    public void Draw(Bitmap bitmap, FromMapPointDelegate Delegate) {
        if (mPicture == null) {
            return;
        }
        try {
            // A null symbol is fine here: mPicture is non-null, and DrawPoint draws the picture
            // and returns before it checks the symbol.
            new Drawing(new Canvas(bitmap), Delegate).DrawPoint((IPoint) getGeometry(), null, mPicture, mDx, mDy);
        } catch (sRSException e) {
            e.printStackTrace();
        }
    }
}
