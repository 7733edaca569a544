/*
 * Runs every touch past the current tool first, then turns the touches the tool does not take into
 * a preview matrix. The preview is kept in mGesture, and onDraw paints the map bitmap through it.
 * When a finger lifts, EndGesture converts the matrix into a new map extent and calls the
 * subclass's Refresh. Whether the tool owns a gesture is decided once, at its first down.
 * Subclasses must set mMap before touches or drawing do anything.
 */
package srs.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import srs.Element.ElementContainer;
import srs.Geometry.Envelope;
import srs.Geometry.IPoint;
import srs.Layer.IObjectContainer;
import srs.Map.IMap;

/**
 * Map view: every touch goes to the draw tool first; what the tool does not use pans (one finger)
 * or zooms (two fingers) the map, shown moved while the fingers are down and redrawn at the new
 * extent when they lift.
 */
public abstract class BaseControl extends View {
    protected IMap mMap;
    ITool mDrawTool;
    /**
     * 手势中地图图像的变换，无手势时为 null
     */
    private Matrix mGesture;
    /**
     * Set from the tool's answer at ACTION_DOWN. While it is true, the rest of the gesture neither
     * pans nor zooms.
     */
    private boolean mToolOwns;
    private boolean mPinch;
    /**
     * This is the pan origin. During a pinch it becomes the midpoint of the two fingers at the
     * second finger's down.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The spread of the fingers when the second one went down; it is the divisor of the pinch
     * scale.
     */
    private float mStartDistance;

    public BaseControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tool gets this control as its buddy; null removes the current tool.
     */
    public void setDrawTool(ITool tool) {
        mDrawTool = tool;
        if (tool != null) {
            tool.setBuddyControl(this);
        }
    }

    public IObjectContainer getObjectContainer() {
        return mMap.getObjectContainer();
    }

    public ElementContainer getElementContainer() {
        return mMap.getElementContainer();
    }

    public abstract void Refresh();

    public abstract void PartialRefresh();

    public IPoint ToWorldPoint(PointF point) {
        return mMap.ToMapPoint(point);
    }

    public PointF FromWorldPoint(IPoint point) {
        return mMap.FromMapPoint(point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap == null) {
            return false;
        }
        // The tool sees every event, including the down and up of gestures it does not own, before
        // the control reacts.
        boolean used = mDrawTool != null && mDrawTool.onTouch(this, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mToolOwns = used;
                mPinch = false;
                mGesture = null;
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger changes nothing, and no
                // pinch starts in a gesture the tool took.
                if (!mToolOwns && event.getPointerCount() == 2) {
                    mPinch = true;
                    mStartDistance = Distance(event);
                    mDownX = (event.getX(0) + event.getX(1)) / 2;
                    mDownY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move the tool uses is skipped even in a gesture the control owns.
                if (mToolOwns || used) {
                    break;
                }
                Matrix matrix = new Matrix();
                if (mPinch && event.getPointerCount() >= 2 && mStartDistance > 0) {
                    // For example, fingers 100 px apart at the start and 150 px now give a scale
                    // of 1.5 about the first midpoint. The translate then follows the midpoint's
                    // drift.
                    float scale = Distance(event) / mStartDistance;
                    matrix.setScale(scale, scale, mDownX, mDownY);
                    matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - mDownX, (event.getY(0) + event.getY(1)) / 2 - mDownY);
                } else if (!mPinch) {
                    float dx = event.getX() - mDownX;
                    float dy = event.getY() - mDownY;
                    // Until the finger passes the touch slop, no preview starts, so a tap leaves
                    // the extent unchanged. Once a preview has started, even small moves update
                    // it.
                    if (mGesture == null && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        break;
                    }
                    matrix.setTranslate(dx, dy);
                } else {
                    break;
                }
                mGesture = matrix;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGesture != null) {
                    EndGesture();
                }
                // Once a finger of a pinch lifts, the rest of the gesture is ignored.
                mToolOwns = true;
                break;
        }
        // The event is always consumed, so the rest of the gesture keeps arriving even when the
        // tool declined the down.
        return true;
    }

    /**
     * Sets the extent that the moved map image shows.
     */
    private void EndGesture() {
        Matrix inverse = new Matrix();
        mGesture.invert(inverse);
        mGesture = null;
        // The view's corners are taken back through the inverse to the pixels of the old image
        // that now sit at the screen corners. For example, a pan of (+40, 0) maps (0, 0) to (-40,
        // 0), so the extent shifts by 40 pixels' worth of map.
        float[] corners = {0, 0, getWidth(), getHeight()};
        inverse.mapPoints(corners);
        IPoint topLeft = ToWorldPoint(new PointF(corners[0], corners[1]));
        IPoint bottomRight = ToWorldPoint(new PointF(corners[2], corners[3]));
        // Screen y grows downward, so the bottom-right corner supplies the lower Y and the
        // top-left corner the upper Y.
        mMap.setExtent(new Envelope(topLeft.X(), bottomRight.Y(), bottomRight.X(), topLeft.Y()));
        Refresh();
    }

    private static float Distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * The map shows as the background; only a gesture in progress is drawn here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Outside a gesture the background shows unchanged. During one, white first covers it, so
        // any area the moved image leaves uncovered appears white.
        if (mGesture != null && mMap != null) {
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mMap.getScreenDisplay().getCanvas(), mGesture, null);
        }
    }
}
