package srs.Element;

import android.graphics.Bitmap;

import srs.Display.FromMapPointDelegate;
import srs.Geometry.IGeometry;

/**
 * 地图元素：几何加符号
 */
public interface IElement {
    /**
     * Each element casts this to the type it draws, so another type fails in Draw.
     */
    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    /**
     * Draws onto the bitmap; a drawing error is printed, not thrown.
     */
    void Draw(Bitmap bitmap, FromMapPointDelegate Delegate);
}
