/*
 * Holds map elements keyed by id in insertion order, plus a selection map, and draws and hit-tests
 * them on a screen display. Adding, removing or clearing objects fires the object-changed manager;
 * each selection setter fires the selection-changed manager and prints, rather than throws, its
 * IOException. Refresh draws selected elements in the Setting selection styles, labelling polygons
 * with their area, and all other elements through their own Draw. Select only returns matches and
 * leaves the selection unchanged. dispose nulls the maps and managers that most other methods use,
 * so it must be the last call.
 */
package srs.Layer;

import android.graphics.Canvas;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.IScreenDisplay;
import srs.Display.ScreenDisplay;
import srs.Display.Setting;
import srs.Element.IElement;
import srs.Geometry.IEnvelope;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.IRelationalOperator;
import srs.Geometry.ISpatialOperator;
import srs.Geometry.srsGeometryType;
import srs.Layer.Event.ElementManager;
import srs.Utility.MapMath;
import srs.Utility.sRSException;

/**
 * @Description 地图显示对象操作容器
 */
public class ObjectContainer implements IObjectContainer {


    /**
     * 地图对象 关联 标注内容
     */
    private Map<String, String> mRenderLabel;

    /**
     * A LinkedHashMap, so insertion order sets the drawing order in Refresh (later elements are
     * drawn over earlier ones), the order of Select results and which extent getExtent starts
     * from.
     */
    private Map<String, IElement> mObjects;
    /**
     * Keys normally come from mObjects, but setSelectedObjects(Map) can install any map; Refresh
     * only highlights keys that are also in mObjects.
     */
    private Map<String, IElement> mSelectedObjects;
    private IScreenDisplay mScreenDisplay;

    /**
     * Both managers become null in dispose, which is why every fireListener call is guarded by a
     * null check.
     */
    private ElementManager mObjectChanged = new ElementManager();
    private ElementManager mObjectselectedChanged = new ElementManager();
    /**
     * 鼠标选择容差
     */
    private double pricision = 0;
    /**
     * Rounds areas to at most one decimal, e.g. 1234.56 becomes "1234.6" and 20.0 becomes "20".
     */
    DecimalFormat mDecimalFormatArea = new DecimalFormat("#.#");

    /**
     * The display supplies the canvas for Refresh; Refresh() also casts it to ScreenDisplay to
     * build its default delegate.
     */
    public ObjectContainer(IScreenDisplay screenDisplay) {
        mScreenDisplay = screenDisplay;
        mObjects = new LinkedHashMap<>();
        mSelectedObjects = new LinkedHashMap<>();
        mRenderLabel = new LinkedHashMap<>();
    }

    @Override
    public void dispose() throws Exception {
        mScreenDisplay = null;
        mObjects.clear();
        mObjects = null;
        mRenderLabel.clear();
        mRenderLabel = null;
        mSelectedObjects.clear();
        mSelectedObjects = null;
        mObjectChanged = null;
        mObjectselectedChanged = null;
    }

    @Override
    public ElementManager getObjectSelectedChanged() {
        return mObjectselectedChanged;
    }

    @Override
    public ElementManager getObjectChanged() {
        return mObjectChanged;
    }

    /**
     * Used by Select in the same units as the geometry coordinates; with 0 a clicked point never
     * matches a stored point, because that test uses strict inequalities.
     */
    @Override
    public void setPricision(double pricision) {

        this.pricision = pricision;
    }

    @Override
    public double getPricision() {
        return pricision;
    }

    @Override
    public final Map<String, IElement> getSelectedObjects() {
        // Recreates the map if setSelectedObjects(Map) was given null; the live map is returned,
        // so edits to it fire no event.
        if (mSelectedObjects == null)
            mSelectedObjects = new LinkedHashMap<>();
        return mSelectedObjects;
    }

    @Override
    public final void setSelectedObjects(List<String> value) {
        // Adds to the current selection without clearing it and skips unknown ids, e.g. selection
        // {a} with value [b, x], where x is not stored, becomes {a, b}.
        for (String item : value
                ) {
            if (mObjects.containsKey(item)) {
                this.mSelectedObjects.put(item, mObjects.get(item));
            }
        }
        // Fires even when no id was added.
        if (this.mObjectselectedChanged != null)
            try {
                this.mObjectselectedChanged.fireListener();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setSelectedObjects(Map<String, IElement> objects) {
        // Installs the given map itself, unchecked against mObjects.
        this.mSelectedObjects = objects;
        if (this.mObjectselectedChanged != null)
            try {
                this.mObjectselectedChanged.fireListener();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setSelectedObject(String oid) {
        // Replaces the whole selection with at most one element; an unknown oid leaves it empty
        // but still fires the event.
        if (this.mSelectedObjects != null)
            this.mSelectedObjects.clear();
        else
            this.mSelectedObjects = new LinkedHashMap<>();
        if (mObjects.containsKey(oid)) {
            this.mSelectedObjects.put(oid, mObjects.get(oid));
        }
        if (this.mObjectselectedChanged != null)
            try {
                this.mObjectselectedChanged.fireListener();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public final int getObjectCount() {
        return mObjects.size();
    }


    @Override
    public final Map<String, IElement> getObjects() {
        // Returns the live map; changing it directly bypasses the object-changed event.
        return mObjects;
    }

    @Override
    public final IEnvelope getExtent() throws IOException {
        // Stays null when there are no objects.
        IEnvelope envelope = null;

        int index = 0;
        for (Map.Entry<String, IElement> obj : mObjects.entrySet()) {
            IEnvelope extent = obj.getValue().getGeometry().Extent();
            // The first extent is used as it is and each later one is merged by union, e.g.
            // (0,0,1,1) then (2,2,3,3) gives (0,0,3,3).
            if (index == 0)
                envelope = extent;
            else {
                envelope = (IEnvelope) ((ISpatialOperator) extent).Union(envelope);
            }
            index = index + 1;
        }
        return envelope;
    }

    @Override
    public final void AddObject(String oid, IElement object) throws IOException {
        // An existing oid is overwritten in place, keeping its original position, and the event
        // fires in that case too.
        mObjects.put(oid, object);
        if (this.mObjectChanged != null)
            this.mObjectChanged.fireListener();
    }

    @Override
    public void RemoveObject(String oid) throws IOException {
        // Unknown ids return without firing an event.
        if (mObjects.containsKey(oid)) {
            mObjects.remove(oid);
            if (this.mObjectChanged != null)
                this.mObjectChanged.fireListener();
        }
    }


    @Override
    public final void ClearObjects() throws IOException {

        mObjects.clear();
        // Clearing the selection first means the selection-changed event fires before the
        // object-changed event.
        this.ClearSelectedObjects();

        if (this.mObjectChanged != null)
            this.mObjectChanged.fireListener();
    }

    @Override
    public final void ClearSelectedObjects() {
        this.mSelectedObjects.clear();

        if (this.mObjectselectedChanged != null)
            try {
                this.mObjectselectedChanged.fireListener();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    @Override
    public final void Refresh() {
        this.Refresh(new FromMapPointDelegate((ScreenDisplay) mScreenDisplay));
    }

    @Override
    public final void Refresh(FromMapPointDelegate Delegate) {

        try {
            // Draws on a fresh Canvas built from the display's getCanvas() value; an sRSException
            // from any element ends the loop, so later elements are not drawn.
            Drawing draw = new Drawing(new Canvas(mScreenDisplay.getCanvas()), Delegate);

            for (Map.Entry<String, IElement> obj : mObjects.entrySet()) {

                IGeometry geometry = obj.getValue().getGeometry();

                if (mSelectedObjects != null && mSelectedObjects.containsKey(obj.getKey())) {
                    // Selected elements of types other than point, polyline and polygon are not
                    // drawn at all.
                    switch (geometry.GeometryType()) {
                        case Point:
                            draw.DrawPoint((IPoint) geometry, Setting.SelectObjectPointFeatureStyle, null, 0, 0);
                            break;
                        case Polyline:
                            draw.DrawPolyline((IPolyline) geometry, Setting.SelectObjectLineFeatureStyle);
                            break;
                        case Polygon:
                            draw.DrawPolygon((IPolygon) geometry, Setting.SelectObjectPolygonFeatureStyle);
                            // 绘制面积
                            double areaValue = MapMath.getAreaInMap((IPolygon) obj.getValue().getGeometry(), null);
                            // The area from MapMath is given the unit suffix "m²" and drawn at the
                            // polygon's centre point.
                            String strArea = mDecimalFormatArea.format(areaValue) + "m²";
                            IPoint pointC = obj.getValue().getGeometry().CenterPoint();
                            draw.DrawText(strArea, pointC, Setting.SymbolTextArea
                                    , 2);
                    }

                } else {
                    // Unselected elements draw themselves, receiving the raw display canvas and
                    // the same delegate.
                    obj.getValue().Draw(mScreenDisplay.getCanvas(), Delegate);
                }
            }
        } catch (sRSException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Map<String, IElement> Select(IGeometry geometry) throws IOException {
        Map<String, IElement> items = new LinkedHashMap<>();
        // A point query is tested against each stored geometry type separately; any other query
        // uses containment for stored points and intersection for the rest.
        if (geometry.GeometryType() == srsGeometryType.Point) {
            for (Map.Entry<String, IElement> obj : mObjects.entrySet()) {
                switch (obj.getValue().getGeometry().GeometryType()) {
                    case Point:
                        IPoint pIn = (IPoint) geometry;
                        IPoint pTar = (IPoint) obj.getValue().getGeometry();
                        // Open square of half-width pricision: with pricision 5 and a click at
                        // (100,100), a point at (103,96) matches but (105,100) does not.
                        if (pTar.X() > pIn.X() - pricision
                                && pTar.X() < pIn.X() + pricision
                                && pTar.Y() > pIn.Y() - pricision
                                && pTar.Y() < pIn.Y() + pricision) {
                            items.put(obj.getKey(), obj.getValue());
                        }
                        break;
                    case Polyline:
                        // The clicked point is widened into an envelope by pricision, so a line
                        // counts as hit when it passes within that box.
                        if (((IRelationalOperator) ((IPoint) geometry).ExpandEnvelope(pricision)).Intersects(obj.getValue().getGeometry())) {
                            items.put(obj.getKey(), obj.getValue());
                        }
                        break;
                    case Polygon:
                        // Polygons need the point inside them; pricision is not applied here.
                        if (((IRelationalOperator) obj.getValue().getGeometry()).Contains(geometry)) {
                            items.put(obj.getKey(), obj.getValue());
                        }
                        break;
                }
            }
        } else {
            for (Map.Entry<String, IElement> obj : mObjects.entrySet()) {
                if (obj.getValue().getGeometry().GeometryType() == srsGeometryType.Point) {
                    // Points are only selected when the query geometry contains them; lines and
                    // polygons only need to intersect it.
                    if (((IRelationalOperator) geometry).Contains(obj.getValue().getGeometry())) {
                        items.put(obj.getKey(), obj.getValue());
                    }
                } else {
                    if (((IRelationalOperator) obj.getValue().getGeometry()).Intersects(geometry)) {
                        items.put(obj.getKey(), obj.getValue());
                    }
                }
            }
        }
        // A new map in mObjects order; the caller passes it to setSelectedObjects to make it the
        // selection.
        return items;
    }
}
