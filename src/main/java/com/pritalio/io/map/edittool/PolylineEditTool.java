/*
 * Builds a polyline on the map from taps, shows it while it is drawn, and lets an existing line be
 * reloaded for editing. Each finger lift, while drawing is enabled, becomes a rounded world point
 * appended to the shared points list. DrawElement then replaces the map's elements with the line
 * and one marker per vertex. Finish turns the list into geometry without closing it, after which
 * DrawElement shows only the finished line. SetGeometry flattens a WKT line into points and keeps
 * a copy in oldGEO, so ExportWKT prefers geometry over oldGEO. Dragging paints the moved vertex
 * and its one or two neighbours onto an exported map bitmap used as the control's background.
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

import srs.Element.IElement;
import srs.Element.ILineElement;
import srs.Element.IPointElement;
import srs.Element.LineElement;
import srs.Element.PointElement;
import srs.Geometry.FormatConvert;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolyline;
import srs.Geometry.Polyline;
import srs.tools.MapControl;

public class PolylineEditTool extends MapEditTool {
    /**
     * Defaults to false here, so length labels are off unless the second constructor asks for
     * them.
     */
    public boolean isShowInfo = false;
	public PolylineEditTool(Context context, MapControl buddyControl,
			FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo, FloatingActionButton fab_add_delete) {
		super(context, buddyControl, fab_add_finish, fab_add_undo, fab_add_delete, 1);	
	}
    public PolylineEditTool(Context context, MapControl buddyControl,
                            FloatingActionButton fab_add_finish, FloatingActionButton fab_add_undo,
                            FloatingActionButton fab_add_delete, boolean isShowInfo) {
        super(context, buddyControl, fab_add_finish, fab_add_undo, fab_add_delete, 1);
        this.isShowInfo = isShowInfo;
    }
	@Override
	public void AddPoint(IPoint point) {
		// 规整坐标精度
		point.X(Tools.Decimal(point.X()));
		point.Y(Tools.Decimal(point.Y()));
		// Rounding happens before the duplicate check, so a tap that rounds onto the last point
		// is not added.
		if(points.size()>0 && points.get(points.size()-1).X() == point.X() && points.get(points.size()-1).Y() == point.Y()){
			Toast.makeText(context, "与上一个点位一样，不重复添加", Toast.LENGTH_SHORT).show();
		}else{
			points.add(point);
			DrawElement();
			// Two points already make a line, so finish appears from the second point on.
			if(points.size()>= 2)
				fab_add_finish.setVisibility(View.VISIBLE);
			fab_add_undo.setVisibility(View.VISIBLE);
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
		// Unlike the polygon tool, no closing point is added, so points is left unchanged. Setting
		// geometry before the redraw switches DrawElement to the finished branch.
		geometry = new Polyline(points.toArray(new IPoint[0]));
		super.Finish();
		DrawElement();
	}
	@Override
	public void SetGeometry(String oid, String wkt) {  // 在原有几何上继续编辑
		super.SetGeometry(oid, wkt);
		try {
			IPolyline polyline = FormatConvert.WKTToPolyline(wkt);
			// Every part is appended in order into one vertex list, so parts A, B and C, D become
			// A, B, C, D. This single list is what editing and oldGEO use.
			for(IPart part: polyline.Parts()){
				for(IPoint point:part.Points()){
					// 规整坐标精度
					point.X(Tools.Decimal(point.X()));
					point.Y(Tools.Decimal(point.Y()));				
					points.add(point);
					// Redraws and updates the buttons per vertex, as AddPoint does, but without
					// the duplicate check or the callback.
					DrawElement();
					if(points.size()>= 2)
						fab_add_finish.setVisibility(View.VISIBLE);
					fab_add_undo.setVisibility(View.VISIBLE);
				}
			}
			// Built from the whole points list after the loop; a parse failure skips this and is
			// only printed.
			oldGEO = new Polyline(points.toArray(new IPoint[0]));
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
				// A lift with drawing enabled adds a vertex. Otherwise the elements that lineDrag
				// cleared are rebuilt.
				if (canDraw) {
					IPoint point = getBuddyControl().ToWorldPoint(new PointF(event.getX(), event.getY()));
					AddPoint(point);
					result = true;
				} else {
					DrawElement();
				}
				break;
			case MotionEvent.ACTION_MOVE:

				if (mCanDrag) {
					lineDrag(event);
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
			ILineElement lineElement = new LineElement();
	    	elements.add(lineElement);

			// Unlike the polygon tool, the labels apply to both the in-progress and the finished
			// line.
			if(isShowInfo){
				lineElement.setDrawLength(true);
				lineElement.setmIsDrawPerimeter(true);
			}

	    	if (geometry == null) {
				if(points.size()>0){
		    		// A line through the points is drawn even for one point, so no separate
		    		// fallback line is needed.
		    		lineElement.setGeometry(new Polyline(points.toArray(new IPoint[0])));
		    		lineElement.setSymbol(MapConstants.getInstance().editingLineStyle);

		    		for(int i=0;i<points.size();i++) {
		    			IPointElement point = new PointElement();
		    			if (i== points.size()-1)
		    	    		point.setSymbol(MapConstants.getInstance().newAddedPointStyle);
		    	    	else 
		    	    		point.setSymbol(MapConstants.getInstance().pathNodeStyle);
			    		point.setGeometry(points.get(i));
			    		elements.add(point);
		    		}
		    		((MapControl) getBuddyControl()).getMap().getElementContainer().AddElements(elements);
		    	}
	    	} else { // 编辑WKT结果的显示
	    		// The finished line uses the newly-added line style and shows no vertex markers.
	    		lineElement.setGeometry(geometry);
	    		lineElement.setSymbol(MapConstants.getInstance().newAddedLineStyle);
	    		((MapControl) getBuddyControl()).getMap().getElementContainer().AddElements(elements);
	    	}
            getBuddyControl().PartialRefresh();	
		}catch (Exception ex) { 
			ex.printStackTrace();
		}
	}

	@Override
	public String ExportWKT() {
		String result = "";
		// Converts through WKB into a GDAL OGR Geometry and then to WKT. An empty string is
		// returned when neither geometry nor oldGEO is set, or when the conversion throws.
		if(geometry!=null){
			try {
				IPolyline line =(IPolyline) geometry;
				byte[] wkb_out = FormatConvert.PolylineToWKB(line);
				Geometry g = Geometry.CreateFromWkb(wkb_out);
				result = g.ExportToWkt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(oldGEO != null){
			try {
				IPolyline line =(IPolyline) oldGEO;
				byte[] wkb_out = FormatConvert.PolylineToWKB(line);
				Geometry g = Geometry.CreateFromWkb(wkb_out);
				result = g.ExportToWkt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void lineDrag(MotionEvent event) {
		try {
			((MapControl) getBuddyControl()).getMap().getElementContainer().ClearElement();
			Bitmap oriBitMap = ((MapControl) getBuddyControl()).getMap().ExportMap(false);
			//生成画布bitmap
			Bitmap canvasBitmap = oriBitMap.copy(Bitmap.Config.RGB_565, true);
			//地图背景
			Canvas canvas = new Canvas(canvasBitmap);

			//前一个点与当前拖放的点连线
			Path pathToPrePoint = new Path();
			Path pathToNextPoint = new Path();
			// End vertices have one neighbour, and a path left without a segment draws nothing.
			// With three points, dragging index 0 draws only the segment to index 1, while
			// dragging index 1 draws both.
			if (dragPointIndex > 0) {
				//前一个点
				PointF neighbour = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(dragPointIndex - 1));
				pathToPrePoint.moveTo(neighbour.x, neighbour.y);
				pathToPrePoint.lineTo(event.getX(), event.getY());
			}

			if (dragPointIndex < points.size() - 1) {
				//后一个点与当前拖放的点连线
				PointF neighbour = ((MapControl) getBuddyControl()).getMap().FromMapPoint(points.get(dragPointIndex + 1));
				pathToNextPoint.moveTo(neighbour.x, neighbour.y);
				pathToNextPoint.lineTo(event.getX(), event.getY());
			}

			// Only the moved segments and the finger dot are painted; a line has no fill, unlike
			// the polygon drag.
			canvas.drawPath(pathToPrePoint, generatePaint(Paint.Style.STROKE));
			canvas.drawPath(pathToNextPoint, generatePaint(Paint.Style.STROKE));
			//绘制端点
			canvas.drawCircle(event.getX(), event.getY(), 10, generatePaint(Paint.Style.FILL));
			//设为控件背景
			BitmapDrawable bitDraw = new BitmapDrawable(getBuddyControl().getContext().getResources(), canvasBitmap);
			// Each move event replaces the background with the freshly painted bitmap.
			getBuddyControl().setBackgroundDrawable(bitDraw);

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
}
