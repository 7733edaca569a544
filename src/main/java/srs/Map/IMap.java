package srs.Map;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

import srs.CoordinateSystem.ICoordinateSystem;
import srs.Display.ScreenDisplay;
import srs.Element.ElementContainer;
import srs.Geometry.IEnvelope;
import srs.Geometry.IPoint;
import srs.Layer.ILayer;
import srs.Layer.IObjectContainer;
import srs.Utility.sRSException;

/**
 * 地图：图层、范围、坐标系、采集对象与临时元素
 */
public interface IMap {
    void setCoordinateSystem(ICoordinateSystem coordinateSystem);

    ICoordinateSystem getCoordinateSystem();

    /**
     * 屏幕像素范围 (0, 0, 宽, 高)
     */
    void setDeviceExtent(IEnvelope deviceExtent);

    /**
     * The shown extent is fitted to the device shape, so getExtent may return a box other than the
     * one set.
     */
    void setExtent(IEnvelope extent);

    /**
     * The extent shown, fitted to the device's shape; a new envelope each call.
     */
    IEnvelope getExtent();

    ElementContainer getElementContainer();

    IObjectContainer getObjectContainer();

    /**
     * Adds on top: layers are drawn in list order, index 0 at the bottom.
     */
    void AddLayer(ILayer layer);

    /**
     * The index may equal the layer count to add on top; beyond that the list throws.
     */
    void AddLayer(int index, ILayer layer);

    /**
     * Replaces the layer at an existing index, keeping its drawing position.
     */
    void ChangeLayer(int index, ILayer layer);

    /**
     * An index outside the layers throws sRSException.
     */
    ILayer GetLayer(int index) throws sRSException;

    /**
     * The map's own list: changes to it change the map.
     */
    List<ILayer> getLayers();

    int getLayerCount();

    /**
     * Draws the visible layers, then the objects and elements over them.
     */
    void Refresh();

    /**
     * Draws the objects and elements over the layers as last drawn.
     */
    void PartialRefresh();

    /**
     * The map image (layers, objects, elements) on the display's bitmap; refresh draws the layers
     * again first, else the last layer image is used.
     */
    Bitmap ExportMap(boolean refresh);

    PointF FromMapPoint(IPoint point);

    IPoint ToMapPoint(PointF point);

    ScreenDisplay getScreenDisplay();
}
