/*
 * Gives tools a default that ignores clicks and touches, and keeps the control the tool is
 * attached to. setEnable installs the tool on that control or removes it.
 */
package srs.tools;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import srs.Display.Setting;

public abstract class BaseTool implements ITool {
    /**
     * Set through BaseControl.setDrawTool; while it is null, setEnable does nothing.
     */
    protected BaseControl mBuddyControl;

    @Override
    public BaseControl getBuddyControl() {
        return mBuddyControl;
    }

    @Override
    public void setBuddyControl(BaseControl control) {
        mBuddyControl = control;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the control's pan and zoom.
        return false;
    }

    /**
     * Enabling makes this the buddy control's draw tool; disabling removes it if it is.
     */
    public void setEnable(boolean enable) {
        if (mBuddyControl == null) {
            return;
        }
        if (enable) {
            mBuddyControl.setDrawTool(this);
        } else if (mBuddyControl.mDrawTool == this) {
            mBuddyControl.setDrawTool(null);
        }
    }

    /**
     * Scales map text with the screen density.
     */
    public void setRate() {
        Setting.TextRate = Resources.getSystem().getDisplayMetrics().density;
    }
}
