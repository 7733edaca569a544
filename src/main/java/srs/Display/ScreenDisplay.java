package srs.Display;

import android.graphics.Bitmap;
import android.graphics.PointF;

import srs.Geometry.Envelope;
import srs.Geometry.IEnvelope;
import srs.Geometry.IPoint;
import srs.Geometry.Point;

/**
 * The requested map extent is fitted into the device extent with one scale for both axes: its
 * centre stays, and the shown extent grows on the axis where the shapes differ. Screen y grows
 * downwards.
 */
public class ScreenDisplay implements IScreenDisplay {
    private IEnvelope mDeviceExtent;
    private double mCenterX;
    private double mCenterY;
    /**
     * 每像素的地图单位
     */
    private double mScale = 1;
    /**
     * Holds an extent requested while the view had no size. setDeviceExtent fits it once the view
     * has a size.
     */
    private IEnvelope mPendingExtent;
    private Bitmap mBitmap;
    private Runnable mOnInvalidate;

    public ScreenDisplay(IEnvelope deviceExtent) {
        mDeviceExtent = deviceExtent;
        // The scale starts at 1 map unit per pixel until setExtent runs.
        mCenterX = deviceExtent.CenterPoint().X();
        mCenterY = deviceExtent.CenterPoint().Y();
    }

    @Override
    public Bitmap getCanvas() {
        int width = getWidth();
        int height = getHeight();
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            // The bitmap is at least 1x1, because createBitmap rejects a zero size. It is replaced
            // only when the size changes, so it otherwise keeps what was drawn on it.
            mBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        }
        return mBitmap;
    }

    public int getWidth() {
        return (int) Math.round(mDeviceExtent.XMax() - mDeviceExtent.XMin());
    }

    public int getHeight() {
        return (int) Math.round(mDeviceExtent.YMax() - mDeviceExtent.YMin());
    }

    public void setDeviceExtent(IEnvelope deviceExtent) {
        // The extent is read before the device extent changes, so the same map area stays shown
        // after a resize.
        IEnvelope extent = mPendingExtent != null ? mPendingExtent : getExtent();
        mDeviceExtent = deviceExtent;
        // a view not laid out yet (0 x 0) keeps the scale, or the extent would shrink to a point;
        // an extent set meanwhile is fitted once the view has its size
        if (getWidth() > 0 && getHeight() > 0) {
            setExtent(extent);
        }
    }

    /**
     * An extent of zero size (a point) keeps the scale and only moves the centre.
     */
    public void setExtent(IEnvelope extent) {
        mPendingExtent = getWidth() > 0 && getHeight() > 0 ? null : extent;
        mCenterX = (extent.XMin() + extent.XMax()) / 2;
        mCenterY = (extent.YMin() + extent.YMax()) / 2;
        // The larger units-per-pixel of the two axes makes the whole extent fit. For example, 1000
        // x 500 units on 500 x 500 pixels gives a scale of 2 and shows 1000 x 1000 units.
        double scale = Math.max((extent.XMax() - extent.XMin()) / Math.max(getWidth(), 1),
                (extent.YMax() - extent.YMin()) / Math.max(getHeight(), 1));
        // An inverted extent also keeps the old scale.
        if (scale > 0) {
            mScale = scale;
        }
    }

    /**
     * The extent shown, a new envelope each call.
     */
    public IEnvelope getExtent() {
        double halfWidth = getWidth() * mScale / 2;
        double halfHeight = getHeight() * mScale / 2;
        return new Envelope(mCenterX - halfWidth, mCenterY - halfHeight, mCenterX + halfWidth, mCenterY + halfHeight);
    }

    public double getScale() {
        return mScale;
    }

    public PointF FromMapPoint(IPoint point) {
        // Map y is negated so that larger y appears higher on screen. The map centre lands on the
        // centre pixel.
        return new PointF((float) ((point.X() - mCenterX) / mScale + getWidth() / 2.0),
                (float) ((mCenterY - point.Y()) / mScale + getHeight() / 2.0));
    }

    public IPoint ToMapPoint(PointF point) {
        // This is the exact inverse of FromMapPoint.
        return new Point(mCenterX + (point.x - getWidth() / 2.0) * mScale,
                mCenterY - (point.y - getHeight() / 2.0) * mScale);
    }

    /**
     * What redraws the map when something arrives later, such as a downloaded tile.
     */
    public void setOnInvalidate(Runnable onInvalidate) {
        mOnInvalidate = onInvalidate;
    }

    public Runnable getOnInvalidate() {
        return mOnInvalidate;
    }
}
