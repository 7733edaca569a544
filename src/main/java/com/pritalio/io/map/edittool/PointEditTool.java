/*
 * Edits a single point. points holds at most one vertex, which AddPoint replaces, and geometry
 * mirrors it. A tap away from the vertex places or moves the point. A drag on the vertex shows a
 * live preview by painting a circle onto an exported map image set as the control's background,
 * and the UP after a pan or drag redraws the point as a normal element. ExportWKT turns the point
 * into WKB and lets GDAL's OGR geometry write it as WKT.
 */
package com.pritalio.io.map.edittool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.map.MapConstants;
import com.pritalio.io.utils.Tools;

import org.gdal.ogr.Geometry;

import srs.Element.IPointElement;
import srs.Element.PointElement;
import srs.Geometry.FormatConvert;
import srs.Geometry.IPoint;
import srs.tools.MapControl;

public class PointEditTool extends MapEditTool {

    public PointEditTool(Context context, MapControl mapControl, FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo, FloatingActionButton fab_add_delete) {
        super(context, mapControl, fab_add_finish, fab_add_undo, fab_add_delete, 1);
    }

    @Override
    public void AddPoint(IPoint point) {
        point.X(Tools.Decimal(point.X()));
        point.Y(Tools.Decimal(point.Y()));
        // The first point is appended and later ones overwrite index 0, so the list never grows
        // past one.
        if (points.size() == 0) {
            points.add(point);
        } else {
            points.set(0, point);
        }
        fab_add_undo.setVisibility(View.VISIBLE);
        this.geometry = this.points.get(0);
        DrawElement();
        if (mEditToolsCallBack != null) mEditToolsCallBack.operateResult(points);
    }

    @Override
    public void Undo() {
        super.Undo();
        // The base Undo removes the only vertex, so the geometry is dropped as well and the redraw
        // clears the element.
        this.geometry = null;
        DrawElement();
    }

    @Override
    public void Delete() {
        super.Delete();
        DrawElement();
    }

    @Override
    public void SetGeometry(String oid, String wkt) {
        super.SetGeometry(oid, wkt);
        try {
            // If WKT parsing throws, the base call has already removed the object and no point is
            // added.
            IPoint point = FormatConvert.WKTToPoint(wkt);
            this.AddPoint(point);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base call runs first so canDraw, mCanDrag and mIsDrag reflect this event; on a drag
        // UP the vertex is already updated before the branch below redraws it.
        super.onTouch(v, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mCanDrag) {
                    pointDrag(event);
                    mIsDrag = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // canDraw is true only for a DOWN away from the vertex with no move past the
                // threshold, so the tap position becomes the point.
                if (canDraw) {
                    IPoint point = this.getBuddyControl()
                            .ToWorldPoint(new PointF(event.getX(), event.getY()));
                    this.AddPoint(point);
                    return true;
                } else {
                    // A pan or finished drag redraws the point, restoring the element that
                    // pointDrag cleared; a drag has replaced the vertex, so the geometry follows.
                    if (points.size() > 0) this.geometry = points.get(0);
                    DrawElement();
                }
                break;
        }
        return false;
    }


    @Override
    protected void DrawElement() {
        // Every element in the map's element container is cleared, so after a redraw only the
        // single point element remains.
        try {
            ((MapControl) this.getBuddyControl()).getMap().getElementContainer().ClearElement();
            if (points.size() > 0) {
                IPointElement pointElement = new PointElement();
                pointElement.setSymbol(MapConstants.getInstance().newAddedPointStyle);
                pointElement.setGeometry(points.get(0));
                ((MapControl) this.getBuddyControl()).getMap().getElementContainer().AddElement(pointElement);
            }
            this.getBuddyControl().PartialRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String ExportWKT() {
        // Returns an empty string when there is no geometry or when the conversion throws.
        String wkbAsWkt = "";
        if (geometry != null) {
            try {
                byte[] wkb = FormatConvert.PointToWKB((IPoint) geometry);
                Geometry ogrGeometry = Geometry.CreateFromWkb(wkb);
                wkbAsWkt = ogrGeometry.ExportToWkt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wkbAsWkt;
    }

    private void pointDrag(MotionEvent event) {
        // Elements are cleared first, so the exported image no longer shows the point at its old
        // position.
        try {
            ((MapControl) this.getBuddyControl()).getMap().getElementContainer().ClearElement();
            Bitmap oriBitMap = ((MapControl) this.getBuddyControl()).getMap().ExportMap(false);
            // Canvas needs a mutable bitmap, so the export is copied as mutable RGB_565 before a
            // circle of radius 10 pixels is drawn at the finger.
            Bitmap passBitMap = oriBitMap.copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(passBitMap);
            canvas.drawCircle(event.getX(), event.getY(), 10, generatePaint(Paint.Style.FILL));
            BitmapDrawable drawable = new BitmapDrawable(this.getBuddyControl().getContext().getResources(), passBitMap);
            this.getBuddyControl().setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
