/*
 * Shared base for vertex-editing tools. It keeps the edited vertices as world points, the
 * resulting geometry and the undo, finish and delete buttons, and it reports each change to the
 * point list through the callback. Touches drive a small state machine: a DOWN on an existing
 * vertex arms a drag, any other DOWN arms drawing, a MOVE past TOUCH_MOVE_PRICISION turns drawing
 * off as a pan, and an UP after a drag moves the vertex through UpdatePoint. Subclasses supply
 * AddPoint, DrawElement and ExportWKT, and they read canDraw, mCanDrag and mIsDrag in their own
 * onTouch after calling this one.
 */
package com.pritalio.io.map.edittool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.interfaces.EditToolsCallBack;
import com.pritalio.io.map.MapConstants;
import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.Point;
import srs.Geometry.Polyline;
import srs.tools.BaseTool;
import srs.tools.MapControl;

public abstract class MapEditTool extends BaseTool implements IMapEditTool {

    protected List<IPoint> points;
    /**
     * Index into points of the vertex under the last DOWN, or -1 when no vertex was hit;
     * checkIfExist sets it.
     */
    protected int dragPointIndex;
    protected IGeometry geometry, oldGEO;
    protected PointF pointF_Down;
    protected Context context;
    protected FloatingActionButton fab_add_undo;
    protected FloatingActionButton fab_add_finish;

    /**
     * True while the current gesture may still add a point. A DOWN away from every vertex sets it;
     * a drag start or a move past the threshold clears it.
     */
    protected boolean canDraw;
    protected boolean mCanDrag = false;//是否可拖拽
    /**
     * mCanDrag means the DOWN hit a vertex. mIsDrag is set by subclasses once a MOVE has actually
     * happened, so an UP with no motion leaves the vertex where it is.
     */
    protected boolean mIsDrag = false;//是否拖拽

    protected FloatingActionButton fab_add_delete;
    protected EditToolsCallBack mEditToolsCallBack = null;

    public MapEditTool(Context context, MapControl mapControl, FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo, FloatingActionButton fab_add_delete, int geomertyType) {
        super.setRate();
        this.context = context;
        this.fab_add_finish = fab_add_finish;
        this.fab_add_undo = fab_add_undo;
        this.fab_add_delete = fab_add_delete;
        points = new ArrayList<>();
        pointF_Down = new PointF();
        dragPointIndex = -1;
        setBuddyControl(mapControl);

    }

    /**
     * Leaves points, pointF_Down and the buttons null. The touch and edit methods dereference
     * them, so they must be assigned before use.
     */
    public MapEditTool() {
    }

    /**
     * 更新节点
     *
     * @param index 节点编号
     * @param point 世界坐标点
     */
    public void UpdatePoint(int index, IPoint point) {
        // The given point object is itself modified and then stored. Its coordinates pass through
        // Tools.Decimal, as in AddPoint and GetCenterPoint, and index must lie within the list.
        point.X(Tools.Decimal(point.X()));
        point.Y(Tools.Decimal(point.Y()));
        points.set(index, point);
        if (mEditToolsCallBack != null) mEditToolsCallBack.operateResult(points);
    }

    protected abstract void DrawElement();

    @Override
    public void Undo() {
        if (points.size() > 0) {
            // Removes the last vertex and hides the undo button once none remain. The callback
            // fires even when the list was already empty.
            points.remove(points.get(points.size() - 1));
            fab_add_undo.setVisibility(points.size() > 0 ? View.VISIBLE : View.GONE);
        }
        if (mEditToolsCallBack != null) mEditToolsCallBack.operateResult(points);
    }


    @Override
    public void Delete() {
        points.clear();
        geometry = oldGEO = null;

        // Unlike Finish, Delete keeps this tool as the draw tool, so the user can begin entering a
        // new shape at once.
        getBuddyControl().setDrawTool(this);

        fab_add_undo.setVisibility(View.GONE);
        fab_add_finish.setVisibility(View.GONE);
        fab_add_delete.setVisibility(View.GONE);
        if (mEditToolsCallBack != null) mEditToolsCallBack.operateResult(points);
    }

    @Override
    public void Finish() {
        // Only the points are cleared. geometry is kept, so GetGeometry and ExportWKT still return
        // the finished shape, and only the delete button stays visible.
        points.clear();

        getBuddyControl().setDrawTool(null);

        fab_add_undo.setVisibility(View.GONE);
        fab_add_finish.setVisibility(View.GONE);

        fab_add_delete.setVisibility(View.VISIBLE);

    }

    @Override
    public List<IPoint> getPoints() {
        return points;
    }

    @Override
    public IGeometry GetGeometry() {
        return geometry;
    }

    @Override
    public IPoint GetCenterPoint() {

        // Uses the geometry's center if there is one, else the center of the bounding box of the
        // entered points, else (0, 0). For example, points (0, 0) and (4, 2) give (2, 1).
        IPoint iPoint = new Point(0, 0);
        if (this.geometry != null) {
            iPoint = this.geometry.CenterPoint();
        } else if (this.points != null && this.points.size() > 0) {
            iPoint = new Polyline(this.points.toArray(new IPoint[points.size()])).Extent().CenterPoint();
        }
        iPoint.X(Tools.Decimal(iPoint.X()));
        iPoint.Y(Tools.Decimal(iPoint.Y()));
        return iPoint;
    }

    @Override
    public void SetGeometry(String oid, String wkt) {
        // Clears the selection, then removes object oid from the map's object container. wkt is
        // not read here; subclasses parse it after calling this method.
        try {
            ((MapControl) this.getBuddyControl()).getMap().getObjectContainer().ClearSelectedObjects();
            ((MapControl) this.getBuddyControl()).getMap().getObjectContainer().RemoveObject(oid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pointF_Down.set(event.getX(), event.getY());
                IPoint pointDown = this.getBuddyControl().ToWorldPoint(pointF_Down);
                // A DOWN on an existing vertex starts a possible drag and consumes the event. Any
                // other DOWN may become a new point unless the finger moves too far.
                if (checkIfExist(pointDown)) {
                    canDraw = false;
                    mCanDrag = true;
                    return true;
                } else {
                    canDraw = true;
                    mCanDrag = false;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (!mCanDrag) {
                    final double x = event.getX() - pointF_Down.x;
                    final double y = event.getY() - pointF_Down.y;
                    // Distance is the straight-line screen distance from the DOWN. A shift of (6,
                    // 8) is 10 pixels and cancels drawing only if TOUCH_MOVE_PRICISION is below
                    // 10.
                    if (Math.sqrt(x * x + y * y) > MapConstants.getInstance().TOUCH_MOVE_PRICISION) {
                        canDraw = false;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                if (mCanDrag) {
                    if (mIsDrag) {
                        // The dragged vertex takes the world position of the release point, not
                        // that of the last MOVE.
                        IPoint point = this.getBuddyControl().ToWorldPoint(new PointF(event.getX(), event.getY()));
                        UpdatePoint(dragPointIndex, point);
                        mCanDrag = false;
                        mIsDrag = false;
                        return true;
                    } else {
                        mCanDrag = false;
                        return true;
                    }
                }
                break;

        }
        return false;
    }

    @Override
    public void Dispose() {
        points.clear();
        geometry = null;

        getBuddyControl().setDrawTool(null);

        // Clears every element in the map's element container, not only this tool's, and refreshes
        // only when something was there.
        if (((MapControl) this.getBuddyControl()).getMap().getElementContainer().getElementCount() > 0) {
            try {
                ((MapControl) this.getBuddyControl()).getMap().getElementContainer().ClearElement();
                this.getBuddyControl().PartialRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Bitmap getBitmap() {

        return null;
    }

    @Override
    public String getText() {
        return "矢量编辑";
    }

    protected boolean checkIfExist(IPoint pointDown) {

        // Projects the world point back to screen pixels, so the hit box around each vertex keeps
        // the same on-screen size at every zoom.
        PointF point = this.getBuddyControl().FromWorldPoint(pointDown);
        double x = point.x;
        double y = point.y;

        boolean flag = false;
        double limits = MapConstants.getInstance().TOUCH_PRICISION;
        dragPointIndex = -1;

        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                PointF screenPoint = this.getBuddyControl().FromWorldPoint(points.get(i));
                // Square hit box with a half-width of TOUCH_PRICISION, and the first vertex in
                // list order wins. With limits 20 and a vertex at (100, 100), a touch at (115, 90)
                // hits and one at (121, 100) misses.
                if (x > screenPoint.x - limits && x < screenPoint.x + limits &&
                        y > screenPoint.y - limits && y < screenPoint.y + limits) {
                    flag = true;
                    dragPointIndex = i;
                    break;
                }
            }
        }

        if (flag) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(60);
            }
        }

        return flag;
    }

    protected Paint generatePaint(Paint.Style style) {
        return generatePaint(style, 255);
    }

    protected Paint generatePaint(Paint.Style style, int alpha) {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(MapConstants.getInstance().dragColor);
        paint.setAlpha(alpha);
        paint.setStyle(style);
        paint.setStrokeWidth(5.0f);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @Override
    public void setEditToolsCallBack(EditToolsCallBack editToolsCallBack) {
        mEditToolsCallBack = editToolsCallBack;
    }

    @Override
    public abstract void AddPoint(IPoint point);
    @Override
    public abstract String ExportWKT();

}
