package srs.Display;

import android.graphics.Bitmap;

/**
 * 屏幕显示：地图范围与设备范围之间的变换，以及绘制地图的位图
 */
public interface IScreenDisplay {
    /**
     * The display's off-screen bitmap, the size of the device extent; the map is drawn on it.
     */
    Bitmap getCanvas();
}
