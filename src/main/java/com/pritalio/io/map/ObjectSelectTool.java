/*
 * Lets the user tap the map to select objects. A one-finger DOWN stores the screen point, and an
 * UP within TOUCH_PRICISION pixels of it on both axes counts as a tap. A tap converts the point to
 * world coordinates, draws a translucent 32-sided circle of the object container's precision
 * radius around it, and asks the object container for the objects at that point. Hits replace the
 * selection, and a miss clears any existing selection. The circle is a static element shared by
 * all instances: a worker thread waits one second and then messages mHandler, which removes the
 * circle and refreshes the map.
 */
package com.pritalio.io.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.SimpleFillStyle;
import srs.Display.Symbol.SimpleFillSymbol;
import srs.Display.Symbol.SimpleLineStyle;
import srs.Display.Symbol.SimpleLineSymbol;
import srs.Element.FillElement;
import srs.Element.IElement;
import srs.Element.IFillElement;
import srs.Geometry.IPoint;
import srs.Geometry.Part;
import srs.Geometry.Point;
import srs.Geometry.Polygon;
import srs.tools.BaseControl;
import srs.tools.BaseTool;

/// <summary>
/// 选中地图对象工具
/// </summary>
public class ObjectSelectTool extends BaseTool {

    /**
     * Single element that shows the search radius. onTouch removes it before adding it again, so
     * the container never holds two copies, and mHandler removes it after the one-second flash.
     */
    public static IFillElement pricisionElement = new FillElement();

    public static final ISimpleLineSymbol readLineStyle = new SimpleLineSymbol(Color.RED, 1,
            SimpleLineStyle.Solid);
    /**
     * Red fill at alpha 88 of 255, about 35% opaque, so objects under the search circle stay
     * visible; readLineStyle draws the outline.
     */
    public static final ISimpleFillSymbol pricisionPolygonStyle = new SimpleFillSymbol(Color.argb(88,255,0,0),
            readLineStyle, SimpleFillStyle.Soild);

    /// <summary>
    /// 按下时的屏幕坐标
    /// </summary>
    private PointF mCurrentPoint = null;

    @Override
    public BaseControl getBuddyControl() {
        return super.getBuddyControl();
    }

    /**
     * A null value is ignored, so a control that is already attached stays attached.
     */
    @Override
    public void setBuddyControl(BaseControl value) {
        if (value != null) {
            super.setBuddyControl(value);
        }
    }

    @Override
    public String getText() {
        return "对象选择";
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * Makes this tool the control's draw tool so that onTouch receives map touches, then clears
     * and redraws any selection left from before.
     */
    @Override
    public void onClick(View v) {
        try {
            super.onClick(v);
            super.setEnable(true);
            getBuddyControl().setDrawTool(this);

            getBuddyControl().getObjectContainer().ClearSelectedObjects();
            getBuddyControl().PartialRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The press is recorded only when one pointer is down; this screen point is what
                // the tap test on UP measures against.
                if (event.getPointerCount() == 1) this.mCurrentPoint = new PointF(event.getX(), event.getY());

            }
            break;
            case MotionEvent.ACTION_UP: {
                // An UP with no recorded DOWN (the gesture began under another tool) selects nothing.
                if (this.mCurrentPoint == null) break;
                // Tap test, assuming TOUCH_PRICISION were 10: a DOWN at (200, 300) and an UP at
                // (206, 296) move 6 and 4 pixels, so the tap selects; an UP at (212, 300) moves 12
                // pixels and is ignored as a pan.
                if (event.getPointerCount() == 1 && this.mCurrentPoint != null &&
                        Math.abs(event.getX() - this.mCurrentPoint.x) < MapConstants.getInstance().TOUCH_PRICISION &&
                        Math.abs(event.getY() - this.mCurrentPoint.y) < MapConstants.getInstance().TOUCH_PRICISION) {

                    super.onTouch(v, event);

                    try {

                        IPoint point = this.getBuddyControl().ToWorldPoint(
                                new PointF(event.getX(), event.getY()));

                        //画出探索范围
                        IPoint centerPoint = this.getBuddyControl().ToWorldPoint(
                                new PointF(event.getX(), event.getY()));

                        pricisionElement.setIsDrawArea(false);
                        pricisionElement.setSymbol(pricisionPolygonStyle);
                        // The radius is added directly to world coordinates, so getPricision is in
                        // world units; 32 vertices give a step of 11.25 degrees.
                        Polygon boundaryCircle = GetCircleBoundary(centerPoint
                                , this.getBuddyControl().getObjectContainer().getPricision()
                                , 32);

                        pricisionElement.setGeometry(boundaryCircle);
                        try {
                            // Removing before adding keeps one copy of the shared element when
                            // taps come faster than the one-second removal.
                            this.getBuddyControl().getElementContainer().RemoveElement(pricisionElement);
                            this.getBuddyControl().getElementContainer().AddElement(pricisionElement);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Sleeps for one second off the UI thread, then sends refreh_map so that
                        // the circle is removed on the handler's thread; the map stays responsive
                        // meanwhile.
                        new Thread() {
                            public void run() {
                                try {
                                    Log.e("ssss", "11111111111111");
                                    sleep(1000);
                                    mHandler.sendEmptyMessage(refreh_map);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();

                        // Select returns the hit objects keyed by string. A non-empty result
                        // replaces the whole selection and consumes the event.
                        Map<String, IElement> list = this.getBuddyControl().getObjectContainer().Select(point);
                        if (list.size() > 0) {
                            this.getBuddyControl().getObjectContainer().setSelectedObjects(list);
                            this.mCurrentPoint = null;

                            this.getBuddyControl().PartialRefresh();
                            return true;
                        }

                        // 取消所有选择
                        else if (this.getBuddyControl().getObjectContainer()
                                .getSelectedObjects().size() > 0) {
                            // A tap on empty space clears the current selection. When nothing was
                            // selected, the method falls through and returns false.
                            this.getBuddyControl().getObjectContainer().ClearSelectedObjects();

                            this.getBuddyControl().PartialRefresh();

                            this.mCurrentPoint = null;
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the tool and removes the circle there, not on the sleeping worker thread.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == refreh_map) {
                try {
                    //刷新精度框
                    Log.e("ssss", "2222222222222222");
                    ObjectSelectTool.this.getBuddyControl().getElementContainer().RemoveElement(pricisionElement);

                    ObjectSelectTool.this.getBuddyControl().PartialRefresh();
                } catch (Exception e) {
                    Log.e("ssss", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    final int refreh_map = 0x111;

    //得到精度范围点集
    public static Polygon GetCircleBoundary(IPoint centerPoint, double distance, int count) {
        // Places count vertices 2π/count radians apart, starting due east of the center and
        // turning toward positive Y; the first vertex is not repeated at the end. Center (10, 20),
        // distance 5 and count 4 give (15, 20), (10, 25), (5, 20), (10, 15), up to rounding.
        List<IPoint> pointCollection = new ArrayList<IPoint>();
        for (int i = 0; i < count; i++) {
            double step = Math.PI * 2 / count;
            pointCollection.add(new Point(centerPoint.X() + distance * Math.cos(i * step),
                    centerPoint.Y() + distance * Math.sin(i * step)));
        }

        Part part = new Part(pointCollection);
        return new Polygon(part);

    }

    /**
     * Clears the selection while the control is still referenced, then drops the reference.
     */
    public void dispose() {
        try {

            this.getBuddyControl().getObjectContainer().ClearSelectedObjects();
            this.mBuddyControl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
