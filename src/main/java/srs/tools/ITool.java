package srs.tools;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

/**
 * 地图工具：控件把触摸交给当前工具
 */
public interface ITool {
    String getText();

    Bitmap getBitmap();

    void onClick(View v);

    /**
     * @return true when the tool used the event, so the control neither pans nor zooms with it
     */
    boolean onTouch(View v, MotionEvent event);

    BaseControl getBuddyControl();

    /**
     * setDrawTool calls this with the control the tool is set on.
     */
    void setBuddyControl(BaseControl control);
}
