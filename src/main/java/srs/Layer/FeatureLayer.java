/*
 * Opens a shapefile as a feature class and picks one default symbol for its geometry type. Each
 * draw paints the features whose extents overlap the display's view onto a canvas over the display
 * bitmap. The renderer's symbol is cast to the point, line or fill symbol of each feature's
 * geometry, so a symbol of another kind would fail that cast.
 */
package srs.Layer;

import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;

import srs.DataSource.Vector.IFeature;
import srs.DataSource.Vector.IFeatureClass;
import srs.DataSource.Vector.ShapeFileClass;
import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.ScreenDisplay;
import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Display.Symbol.ISymbol;
import srs.Display.Symbol.SimpleFillStyle;
import srs.Display.Symbol.SimpleFillSymbol;
import srs.Display.Symbol.SimpleLineStyle;
import srs.Display.Symbol.SimpleLineSymbol;
import srs.Display.Symbol.SimplePointStyle;
import srs.Display.Symbol.SimplePointSymbol;
import srs.Geometry.IEnvelope;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Rendering.IRenderer;
import srs.Rendering.SimpleRenderer;
import srs.Utility.sRSException;

/**
 * 矢量图层：shapefile 的要素，用 SimpleRenderer 的符号绘制
 */
public class FeatureLayer extends Layer {
    private IFeatureClass mFeatureClass;
    private SimpleRenderer mRenderer;

    /**
     * @param encoding DBF text encoding as for ShapeFileClass.OpenShapeFile, GBK when null
     */
    public FeatureLayer(String path, String encoding) throws IOException {
        // A null result means the file could not be opened; turning it into an IOException means a
        // constructed layer always has a feature class.
        mFeatureClass = ShapeFileClass.OpenShapeFile(path, encoding);
        if (mFeatureClass == null) {
            throw new IOException("Cannot open " + path);
        }
        // One blue two-pixel solid line serves both polylines and the outline of polygon fills.
        ISimpleLineSymbol line = new SimpleLineSymbol(Color.BLUE, 2, SimpleLineStyle.Solid);
        // Polygon and any other type fall to the default branch: a blue fill at alpha 60 of 255
        // with the blue outline.
        switch (mFeatureClass.getGeometryType()) {
            case Point:
                mRenderer = new SimpleRenderer(new SimplePointSymbol(Color.BLUE, 10, SimplePointStyle.Circle));
                break;
            case Polyline:
                mRenderer = new SimpleRenderer(line);
                break;
            default:
                mRenderer = new SimpleRenderer(new SimpleFillSymbol(Color.argb(60, 0, 0, 255), line, SimpleFillStyle.Soild));
        }
    }

    @Override
    public IRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public void DrawLayer(ScreenDisplay display) throws sRSException {
        IEnvelope view = display.getExtent();
        // The canvas wraps the display's bitmap, so drawing lands directly in it.
        Drawing draw = new Drawing(new Canvas(display.getCanvas()), new FromMapPointDelegate(display));
        // Read once per draw, so a symbol set on the renderer takes effect on the next draw.
        ISymbol symbol = mRenderer.getSymbol();
        for (IFeature feature : mFeatureClass.getAllFeature()) {
            IGeometry geometry = feature.getGeometry();
            IEnvelope extent = geometry == null ? null : geometry.Extent();
            // Skips features with no geometry or whose box lies wholly outside the view. Boxes
            // that only touch an edge are kept: a feature whose XMin equals the view's XMax is
            // still drawn.
            if (extent == null || extent.XMin() > view.XMax() || extent.XMax() < view.XMin()
                    || extent.YMin() > view.YMax() || extent.YMax() < view.YMin()) {
                continue;
            }
            // Geometry types outside these three cases are not drawn.
            switch (geometry.GeometryType()) {
                case Point:
                    draw.DrawPoint((IPoint) geometry, (ISimplePointSymbol) symbol, null, 0, 0);
                    break;
                case Polyline:
                    draw.DrawPolyline((IPolyline) geometry, (ISimpleLineSymbol) symbol);
                    break;
                case Polygon:
                    draw.DrawPolygon((IPolygon) geometry, (ISimpleFillSymbol) symbol);
                    break;
            }
        }
    }
}
