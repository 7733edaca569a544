/*
 * Converts each map point to a screen pixel through the delegate, then paints points, polylines,
 * polygons and text on the one canvas held here. Every call builds a fresh Paint from the symbol
 * it is given, so draw calls share no state except the canvas and the delegate. Polyline and
 * polygon outlines both get their stroke Paint from LinePaint, and their paths from ToPath.
 */
package srs.Display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Display.Symbol.ITextSymbol;
import srs.Display.Symbol.SimpleFillStyle;
import srs.Display.Symbol.SimpleLineStyle;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Utility.sRSException;

/**
 * Draws geometries in map coordinates onto a canvas; a missing symbol throws sRSException "1021".
 */
public class Drawing {
    private Canvas mCanvas;
    /**
     * Every coordinate drawn here goes through this transform, so a shape lands wherever the
     * delegate's current centre and scale put it on the canvas.
     */
    private FromMapPointDelegate mDelegate;

    public Drawing(Canvas canvas, FromMapPointDelegate delegate) {
        mCanvas = canvas;
        mDelegate = delegate;
    }

    /**
     * With a picture, its top-left corner is drawn at (dx, dy) pixels from the point and the symbol
     * is not used.
     */
    public void DrawPoint(IPoint point, ISimplePointSymbol symbol, Bitmap picture, float dx, float dy) throws sRSException {
        // The pixel is computed once, before the branch, so a picture and a symbol marker are
        // placed from the same spot.
        PointF p = mDelegate.FromMapPoint(point);
        if (picture != null) {
            // A null Paint draws the bitmap unchanged. For example, a point at pixel (100, 50)
            // with dx = -16 and dy = -32 puts the top-left corner at (84, 18).
            mCanvas.drawBitmap(picture, p.x + dx, p.y + dy, null);
            return;
        }
        // The symbol is checked only after the picture branch, so a null symbol is accepted
        // whenever a picture is given.
        if (symbol == null) {
            throw new sRSException("1021");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(symbol.getColor());
        // The size is the full marker width. Size 20 gives r = 10, so a Square spans from (p.x -
        // 10, p.y - 10) to (p.x + 10, p.y + 10).
        float r = symbol.getSize() / 2;
        switch (symbol.getStyle()) {
            case Square:
                mCanvas.drawRect(p.x - r, p.y - r, p.x + r, p.y + r, paint);
                break;
            case Triangle:
                Path path = new Path();
                // Screen y grows downwards, so the apex at p.y - r points up, and the base sits at
                // p.y + r with a width of 2r.
                path.moveTo(p.x, p.y - r);
                path.lineTo(p.x + r, p.y + r);
                path.lineTo(p.x - r, p.y + r);
                path.close();
                mCanvas.drawPath(path, paint);
                break;
            // Circle, and any style not matched above, is drawn as a filled circle of radius r.
            default:
                mCanvas.drawCircle(p.x, p.y, r, paint);
        }
    }

    public void DrawPolyline(IPolyline polyline, ISimpleLineSymbol symbol) throws sRSException {
        // Parts are left open (close is false), so the last point of a line is never joined back
        // to its first.
        mCanvas.drawPath(ToPath(polyline.Parts(), false), LinePaint(symbol));
    }

    /**
     * Rings may be open; holes are left empty (even-odd fill).
     */
    public void DrawPolygon(IPolygon polygon, ISimpleFillSymbol symbol) throws sRSException {
        if (symbol == null) {
            throw new sRSException("1021");
        }
        // Each ring is closed, so its last point joins its first even when the stored ring does
        // not repeat the start point.
        Path path = ToPath(polygon.Parts(), true);
        // The even-odd rule leaves holes unfilled whichever direction their rings wind.
        path.setFillType(Path.FillType.EVEN_ODD);
        // With the Hollow style there is no fill, and only the outline below is drawn.
        if (symbol.getStyle() == SimpleFillStyle.Soild) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(symbol.getColor());
            mCanvas.drawPath(path, paint);
        }
        // The outline is drawn after the fill so it sits on top, and because it uses the same
        // path, hole rings are outlined too.
        if (symbol.getOutLineSymbol() != null) {
            mCanvas.drawPath(path, LinePaint(symbol.getOutLineSymbol()));
        }
    }

    /**
     * Centred on the point, at the symbol's size times rate.
     */
    public void DrawText(String text, IPoint point, ITextSymbol symbol, float rate) throws sRSException {
        if (symbol == null) {
            throw new sRSException("1021");
        }
        PointF p = mDelegate.FromMapPoint(point);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(symbol.getColor());
        paint.setTypeface(symbol.getFont());
        // For example, size 12 with rate 2 gives 24 px text.
        paint.setTextSize(symbol.getSize() * rate);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent is positive, so subtracting half their sum centres the
        // glyphs vertically. For example, ascent -22 and descent 6 give -8, which puts the
        // baseline at p.y + 8.
        mCanvas.drawText(text, p.x, p.y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    /**
     * Each part starts its own subpath with moveTo, so separate parts are never joined by a stray
     * segment. With close set, each subpath is closed on its own.
     */
    private Path ToPath(IPart[] parts, boolean close) {
        Path path = new Path();
        for (IPart part : parts) {
            IPoint[] points = part.Points();
            for (int i = 0; i < points.length; i++) {
                PointF p = mDelegate.FromMapPoint(points[i]);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            if (close) {
                path.close();
            }
        }
        return path;
    }

    /**
     * STROKE outlines the path instead of filling it. Dash lengths scale with the width: width 5
     * gives Dash 20 on and 10 off, and Dot 5 on and 10 off. Solid adds no path effect.
     */
    private Paint LinePaint(ISimpleLineSymbol symbol) throws sRSException {
        if (symbol == null) {
            throw new sRSException("1021");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(symbol.getColor());
        float width = symbol.getWidth();
        paint.setStrokeWidth(width);
        if (symbol.getStyle() == SimpleLineStyle.Dash) {
            paint.setPathEffect(new DashPathEffect(new float[]{width * 4, width * 2}, 0));
        } else if (symbol.getStyle() == SimpleLineStyle.Dot) {
            paint.setPathEffect(new DashPathEffect(new float[]{width, width * 2}, 0));
        }
        return paint;
    }
}
