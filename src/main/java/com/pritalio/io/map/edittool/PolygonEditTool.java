/*
 * Builds a polygon on the map from taps, shows it while it is drawn, and lets an existing polygon
 * be reloaded for editing. With drawing enabled, each finger lift becomes a world point that is
 * rounded and appended to the shared points list. DrawElement then replaces the map's elements
 * with the in-progress ring and its vertex markers. Finish closes the ring into geometry, after
 * which DrawElement shows only the finished polygon. SetGeometry loads the outer ring of a WKT
 * polygon and keeps a closed copy in oldGEO, so ExportWKT returns the finished shape, else the
 * loaded one, else an empty string. While a vertex is dragged, the ring is painted onto an
 * exported map bitmap that becomes the control's background.
 */
package com.pritalio.io.map.edittool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.map.MapConstants;
import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.gdal.ogr.Geometry;

import srs.Element.FillElement;
import srs.Element.IElement;
import srs.Element.IFillElement;
import srs.Element.ILineElement;
import srs.Element.IPointElement;
import srs.Element.LineElement;
import srs.Element.PointElement;
import srs.Geometry.FormatConvert;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.Part;
import srs.Geometry.Polygon;
import srs.Geometry.Polyline;
import srs.Map.IMap;
import srs.tools.MapControl;

public class PolygonEditTool extends MapEditTool {
    /**
     * When true, the in-progress fill element is asked to draw its area and total length; only the
     * unfinished branch of DrawElement reads it.
     */
    public boolean isShowInfo = true;

    /**
     * Leaves isShowInfo at its default of true.
     */
    public PolygonEditTool(Context context, MapControl buddyControl, FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo, FloatingActionButton fab_add_delete) {
        super(context, buddyControl, fab_add_finish, fab_add_undo, fab_add_delete, 1);
    }

    /**
     * Same as the shorter constructor, but the caller chooses whether area and length labels are
     * drawn while editing.
     */
    public PolygonEditTool(Context context, MapControl buddyControl, FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo, FloatingActionButton fab_add_delete, boolean isShowInfo) {
        super(context, buddyControl, fab_add_finish, fab_add_undo, fab_add_delete, 1);
        this.isShowInfo = isShowInfo;
    }

    @Override
    public void AddPoint(IPoint point) {
        // 规整坐标精度
        point.X(Tools.Decimal(point.X()));
        point.Y(Tools.Decimal(point.Y()));
        // Both values are compared with exact double equality after rounding, so two taps that
        // round to the same coordinates count as a repeat. Only the last point is checked, so
        // returning to an earlier vertex is still accepted.
        if (points.size() > 0 && points.get(points.size() - 1).X() == point.X() && points.get(points.size() - 1).Y() == point.Y()) {
            Toast.makeText(context, "与上一个点位一样，不重复添加", Toast.LENGTH_SHORT).show();
        } else {
            points.add(point);
            DrawElement();
            // A ring needs three vertices before Finish can close it, so the finish button appears
            // from the third point on, while undo is offered from the first.
            if (points.size() >= 3)
                fab_add_finish.setVisibility(View.VISIBLE);
            fab_add_undo.setVisibility(View.VISIBLE);
            // The callback is handed the live points list itself.
            if (mEditToolsCallBack != null)
                mEditToolsCallBack.operateResult(points);
        }

    }

    @Override
    public void Undo(){
        super.Undo();
        // Redraws after the superclass step so the map matches whatever state that step left.
        DrawElement();
    }

    @Override
    public void Delete() {
        super.Delete();
        DrawElement();
    }

    @Override
    public void Finish() {
        // 多边形要封闭
        points.add(points.get(0));
        // geometry is set before the redraw so DrawElement takes its finished-shape branch.
        geometry = new Polygon(new Part(points));
        super.Finish();
        DrawElement();
    }

    @Override
    public void SetGeometry(String oid, String wkt) {  // 在原有几何上继续编辑
        super.SetGeometry(oid, wkt);
        try {
            // Any parse or index failure is caught and printed, leaving the points added before
            // the throw in place and oldGEO unchanged.
            IPolygon polygon = FormatConvert.WKTToPolygon(wkt);
            // The tool edits one ring: the first part, the outer ring.
            IPart part = polygon.Parts()[0];
            // 多边形需要首尾相连，跳过闭合的末点
            for (int j = 0; j < part.Points().length - 1; j++) {
                // For a ring stored as A, B, C, D, A, the loop visits A, B, C, D. Each one is
                // rounded exactly as AddPoint rounds taps.
                IPoint point = part.Points()[j];
                point.X(Tools.Decimal(point.X()));
                point.Y(Tools.Decimal(point.Y()));
                points.add(point);
                // Redraws and updates the buttons after every vertex, as AddPoint does, but
                // without the duplicate check or the callback.
                DrawElement();
                if (points.size() >= 3)
                    fab_add_finish.setVisibility(View.VISIBLE);
                fab_add_undo.setVisibility(View.VISIBLE);
            }
            // A separate list is used so closing the ring for oldGEO does not add the first point
            // to the editable points list. An empty points list makes get(0) throw here, and the
            // catch below handles it.
            List<IPoint> oldpoints = new ArrayList<>();
            oldpoints.addAll(points);
            oldpoints.add(points.get(0));
            oldGEO = new Polygon(new Part(oldpoints));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                // A lift with drawing enabled adds a vertex. Otherwise the elements are rebuilt,
                // which re-adds what polygonDrag cleared from the container.
                if (canDraw) {
                    IPoint point = getBuddyControl().ToWorldPoint(new PointF(event.getX(), event.getY()));
                    AddPoint(point);
                    result = true;
                } else {
                    DrawElement();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move event while dragging repaints the preview and reports the event as
                // handled.
                if (mCanDrag) {
                    polygonDrag(event);
                    mIsDrag = true;
                    result = true;

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return result;
    }

    @Override
    protected void DrawElement() {
        try {
            ((MapControl) getBuddyControl()).getMap().getElementContainer().ClearElement();
            List<IElement> elements = new ArrayList<IElement>();
            IFillElement polygonElement = new FillElement();
            elements.add(polygonElement);
            // A null geometry means the shape is unfinished. The else branch shows the finished or
            // assigned geometry.
            if (geometry == null) {
                if (points.size() > 0) {
                    // The first point is added again so the preview ring is drawn closed; a single
                    // tap gives a one-vertex ring.
                    IPart part = new Part(points);
                    part.AddPoint(points.get(0));
                    polygonElement.setGeometry(new Polygon(part));
                    polygonElement.setSymbol(MapConstants.getInstance().editingPolygonStyle);
                    if (isShowInfo){
                        polygonElement.setIsDrawArea(true);
                        polygonElement.setPowerArea(1.0);
                        polygonElement.setIsDrawAllLength(true);
                    }
                    // 至少出现一个线
                    if (points.size() < 3) {
                        // With one or two points the fill has no area, so a line through them is
                        // drawn on top. Two taps, for example, show their connecting segment.
                        ILineElement line = new LineElement();
                        line.setSymbol(MapConstants.getInstance().editingLineStyle);
                        line.setGeometry(new Polyline(points.toArray(new IPoint[0])));
                        elements.add(line);
                    }
                    for (int i = 0; i < points.size(); i++) {
                        IPointElement point = new PointElement();
                        // The most recent vertex gets the newly-added style so it stands out from
                        // the earlier nodes.
                        if (i == points.size() - 1)
                            point.setSymbol(MapConstants.getInstance().newAddedPointStyle);
                        else
                            point.setSymbol(MapConstants.getInstance().pathNodeStyle);
                        point.setGeometry(points.get(i));
                        elements.add(point);
                    }
                    ((MapControl) getBuddyControl()).getMap().getElementContainer().AddElements(elements);
                }
            } else { // 编辑WKT几何的显示
                // The finished polygon always gets an area label, whatever isShowInfo says, and no
                // vertex markers are drawn.
                polygonElement.setGeometry(geometry);
                polygonElement.setSymbol(MapConstants.getInstance().newAddedPolygonStyle);
                polygonElement.setIsDrawArea(true);
                ((MapControl) getBuddyControl()).getMap().getElementContainer().AddElements(elements);
            }
            // 刷新
            getBuddyControl().PartialRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String ExportWKT() {
        // Converts through WKB into a GDAL OGR Geometry and then to WKT. geometry wins over
        // oldGEO, and an empty string is returned if neither is set or the conversion throws.
        String result = "";
        if (geometry != null) {
            try {
                IPolygon polygon = (IPolygon) geometry;
                byte[] wkb_out = FormatConvert.PolygonToWKB(polygon);
                Geometry g = Geometry.CreateFromWkb(wkb_out);
                result = g.ExportToWkt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (oldGEO != null) {
            try {
                IPolygon polygon = (IPolygon) oldGEO;
                byte[] wkb_out = FormatConvert.PolygonToWKB(polygon);
                Geometry g = Geometry.CreateFromWkb(wkb_out);
                result = g.ExportToWkt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    private void polygonDrag(MotionEvent event) {
        try {
            ((MapControl) getBuddyControl()).getMap().getElementContainer().ClearElement();
            IMap map = ((MapControl) getBuddyControl()).getMap();

            // The exported map image is copied into a mutable RGB_565 bitmap because a Canvas can
            // only draw on a mutable one.
            Bitmap oriBitMap = map.ExportMap(false);
            //生成画布bitmap
            Bitmap canvasBitmap = oriBitMap.copy(Bitmap.Config.RGB_565, true);
            //地图背景
            Canvas canvas = new Canvas(canvasBitmap);

            // The fill is traced in screen pixels, with the touch position standing in for the
            // dragged vertex. For points A, B, C, D with dragPointIndex 2, the path runs A, B,
            // touch, D. Drawing it with FILL closes the contour implicitly.
            if (points.size() > 2) {
                Path fillPath = new Path();
                if (dragPointIndex == 0) {
                    fillPath.moveTo(event.getX(), event.getY());
                } else {
                    PointF firstPoint = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(0));
                    fillPath.moveTo(firstPoint.x, firstPoint.y);
                }


                for (int i = 1; i < points.size(); i++) {

                    if (i == dragPointIndex) {
                        fillPath.lineTo(event.getX(), event.getY());
                    } else {
                        PointF screenPoint = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(i));
                        fillPath.lineTo(screenPoint.x, screenPoint.y);
                    }
                }

                Paint poly_alpha_paint = generatePaint(Paint.Style.FILL, MapConstants.getInstance().defaultAlpha);
                canvas.drawPath(fillPath, poly_alpha_paint);
            }


            //前一个点与当前拖放的点连线
            Path pathToPrePoint = new Path();
            Path pathToNextPoint = new Path();
            // Neighbours wrap around the ring. With four points, dragging index 0 links to 3 and
            // 1, and dragging index 3 links to 2 and 0.
            int prevIndex = (dragPointIndex == 0) ? points.size() - 1 : dragPointIndex - 1;


            PointF mainPoint = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(prevIndex));
            pathToPrePoint.moveTo(mainPoint.x, mainPoint.y);
            pathToPrePoint.lineTo(event.getX(), event.getY());

            //后一个点与当前拖放的点连线
            int nextIndex = (dragPointIndex == points.size() - 1) ? 0 : dragPointIndex + 1;
            PointF mainNextPoint = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(nextIndex));
            pathToNextPoint.moveTo(mainNextPoint.x, mainNextPoint.y);
            pathToNextPoint.lineTo(event.getX(), event.getY());

            //绘制拖放线段
            canvas.drawPath(pathToPrePoint, generatePaint(Paint.Style.STROKE));
            canvas.drawPath(pathToNextPoint, generatePaint(Paint.Style.STROKE));

            //绘制端点
            canvas.drawCircle(event.getX(), event.getY(), 10, generatePaint(Paint.Style.FILL));
            //设为控件背景
            BitmapDrawable bitDraw = new BitmapDrawable(this.getBuddyControl().getContext().getResources(), canvasBitmap);
            // The background is replaced on every move event with the freshly painted bitmap.
            this.getBuddyControl().setBackgroundDrawable(bitDraw);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
