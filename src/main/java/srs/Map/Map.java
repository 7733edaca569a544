/*
 * Holds the layer list, a screen display that maps between map and screen, an object container and
 * an element container, and draws them in two stages. Refresh paints the visible layers onto a
 * white display bitmap and saves a copy. PartialRefresh pastes that copy back and draws objects
 * and then elements over it, so changing objects needs no layer redraw. PartialRefresh falls back
 * to a full Refresh when no copy exists or the bitmap size changed.
 */
package srs.Map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import srs.CoordinateSystem.ICoordinateSystem;
import srs.Display.FromMapPointDelegate;
import srs.Display.ScreenDisplay;
import srs.Element.ElementContainer;
import srs.Geometry.IEnvelope;
import srs.Geometry.IPoint;
import srs.Layer.ILayer;
import srs.Layer.IObjectContainer;
import srs.Layer.ObjectContainer;
import srs.Utility.sRSException;

public class Map implements IMap {
    private ScreenDisplay mScreenDisplay;
    private ICoordinateSystem mCoordinateSystem;
    private List<ILayer> mLayers = new ArrayList<ILayer>();
    private ObjectContainer mObjectContainer;
    private ElementContainer mElementContainer = new ElementContainer();
    /**
     * 最近一次绘制的图层
     */
    private Bitmap mLayerImage;

    public Map(IEnvelope deviceExtent) {
        mScreenDisplay = new ScreenDisplay(deviceExtent);
        // The object container is given this same display object.
        mObjectContainer = new ObjectContainer(mScreenDisplay);
    }

    @Override
    public void setCoordinateSystem(ICoordinateSystem coordinateSystem) {
        mCoordinateSystem = coordinateSystem;
    }

    @Override
    public ICoordinateSystem getCoordinateSystem() {
        return mCoordinateSystem;
    }

    @Override
    public void setDeviceExtent(IEnvelope deviceExtent) {
        mScreenDisplay.setDeviceExtent(deviceExtent);
    }

    @Override
    public void setExtent(IEnvelope extent) {
        mScreenDisplay.setExtent(extent);
    }

    @Override
    public IEnvelope getExtent() {
        return mScreenDisplay.getExtent();
    }

    @Override
    public ElementContainer getElementContainer() {
        return mElementContainer;
    }

    @Override
    public IObjectContainer getObjectContainer() {
        return mObjectContainer;
    }

    @Override
    public void AddLayer(ILayer layer) {
        mLayers.add(layer);
    }

    @Override
    public void AddLayer(int index, ILayer layer) {
        mLayers.add(index, layer);
    }

    @Override
    public void ChangeLayer(int index, ILayer layer) {
        mLayers.set(index, layer);
    }

    @Override
    public ILayer GetLayer(int index) throws sRSException {
        if (index < 0 || index >= mLayers.size()) {
            // Out-of-range indexes throw sRSException "1021" instead of an index exception.
            throw new sRSException("1021");
        }
        return mLayers.get(index);
    }

    @Override
    public List<ILayer> getLayers() {
        return mLayers;
    }

    @Override
    public int getLayerCount() {
        return mLayers.size();
    }

    /**
     * A layer that fails to draw is skipped, and the layers over it are still drawn.
     */
    @Override
    public void Refresh() {
        mScreenDisplay.getCanvas().eraseColor(Color.WHITE);
        // Iterates over a copy, so a layer that changes the layer list while drawing does not
        // break the loop.
        for (ILayer layer : new ArrayList<ILayer>(mLayers)) {
            // Null entries, which AddLayer and ChangeLayer accept, are skipped.
            if (layer != null && layer.getVisible()) {
                try {
                    layer.DrawLayer(mScreenDisplay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A separate copy, because PartialRefresh draws onto the display bitmap and would
        // otherwise draw over its own source.
        mLayerImage = mScreenDisplay.getCanvas().copy(Bitmap.Config.ARGB_8888, false);
        // The copy has the bitmap's size, so PartialRefresh's size check passes and it does not
        // call Refresh again.
        PartialRefresh();
    }

    @Override
    public void PartialRefresh() {
        Bitmap bitmap = mScreenDisplay.getCanvas();
        // Covers the first draw and a resized device, after which the saved layer image no longer
        // fits.
        if (mLayerImage == null || mLayerImage.getWidth() != bitmap.getWidth() || mLayerImage.getHeight() != bitmap.getHeight()) {
            Refresh();
            return;
        }
        // Pasting the layer image wipes the objects and elements of the previous pass before they
        // are drawn again.
        new Canvas(bitmap).drawBitmap(mLayerImage, 0, 0, null);
        mObjectContainer.Refresh();
        mElementContainer.Refresh(bitmap, new FromMapPointDelegate(mScreenDisplay));
    }

    @Override
    public Bitmap ExportMap(boolean refresh) {
        if (refresh) {
            Refresh();
        } else {
            PartialRefresh();
        }
        // The display's own bitmap, whose content changes on the next refresh.
        return mScreenDisplay.getCanvas();
    }

    @Override
    public PointF FromMapPoint(IPoint point) {
        return mScreenDisplay.FromMapPoint(point);
    }

    @Override
    public IPoint ToMapPoint(PointF point) {
        return mScreenDisplay.ToMapPoint(point);
    }

    @Override
    public ScreenDisplay getScreenDisplay() {
        return mScreenDisplay;
    }
}
