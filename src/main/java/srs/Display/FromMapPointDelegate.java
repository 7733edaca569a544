/*
 * Gives drawing code a single map-to-pixel method by forwarding to the wrapped ScreenDisplay, so
 * conversions follow its current centre and scale.
 */
package srs.Display;

import android.graphics.PointF;

import srs.Geometry.IPoint;

/**
 * 地图坐标转屏幕坐标
 */
public class FromMapPointDelegate {
    private ScreenDisplay mScreenDisplay;

    public FromMapPointDelegate(ScreenDisplay screenDisplay) {
        mScreenDisplay = screenDisplay;
    }

    public PointF FromMapPoint(IPoint point) {
        return mScreenDisplay.FromMapPoint(point);
    }
}
