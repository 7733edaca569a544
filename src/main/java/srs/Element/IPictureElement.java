package srs.Element;

import android.graphics.Bitmap;

/**
 * The geometry must be an IPoint, and no symbol is used.
 */
public interface IPictureElement extends IElement {
    /**
     * @param dx 图片左上角相对点位的像素偏移
     * @param dy 图片左上角相对点位的像素偏移
     */
    void setPic(Bitmap picture, float dx, float dy);
}
