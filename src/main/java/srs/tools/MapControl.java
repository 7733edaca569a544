package srs.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import srs.Display.FromMapPointDelegate;
import srs.Geometry.Envelope;
import srs.Map.IMap;
import srs.gps.GPSContainer;

/**
 * The map on screen, over the map's display bitmap shown as the background; a refresh sets it
 * again, which also ends a drag preview that a tool put there.
 */
public class MapControl extends BaseControl {
    private GPSContainer mGPSContainer = new GPSContainer();
    /**
     * 选择容差（像素）
     */
    private double mTouchPricision;

    /**
     * One Runnable, given to the display so that it can redraw this control.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            Refresh();
        }
    };

    public MapControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMap getMap() {
        return mMap;
    }

    /**
     * The map keeps its extent; tiles that arrive later redraw this control.
     */
    public void setMap(IMap map) {
        mMap = map;
        // map must not be null. Its size is set by onSizeChanged, not here.
        map.getScreenDisplay().setOnInvalidate(mRefresh);
    }

    public GPSContainer getGPSContainer() {
        return mGPSContainer;
    }

    /**
     * The object container's selection tolerance becomes this many pixels at each refresh's scale.
     */
    public void setTOUCH_PRICISIONl(double pixels) {
        mTouchPricision = pixels;
        if (mMap != null) {
            // At 0.005 degree per pixel, 20 pixels become a tolerance of 0.1 degree.
            mMap.getObjectContainer().setPricision(mTouchPricision * mMap.getScreenDisplay().getScale());
        }
    }

    @Override
    public void Refresh() {
        if (mMap == null) {
            return;
        }
        // Recomputed each time, since the scale changes with the extent.
        mMap.getObjectContainer().setPricision(mTouchPricision * mMap.getScreenDisplay().getScale());
        mMap.Refresh();
        Show();
    }

    @Override
    public void PartialRefresh() {
        if (mMap == null) {
            return;
        }
        mMap.PartialRefresh();
        Show();
    }

    private void Show() {
        Bitmap bitmap = mMap.getScreenDisplay().getCanvas();
        // Drawn onto the map bitmap after the map, so the position shows on top; PartialRefresh
        // redraws it too.
        mGPSContainer.Refresh(bitmap, new FromMapPointDelegate(mMap.getScreenDisplay()));
        // A new drawable each time, replacing whatever background a tool put there.
        setBackground(new BitmapDrawable(getResources(), bitmap));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMap != null && w > 0 && h > 0) {
            // Zero sizes before layout are skipped; the device extent is in pixels.
            mMap.setDeviceExtent(new Envelope(0, 0, w, h));
            Refresh();
        }
    }
}
