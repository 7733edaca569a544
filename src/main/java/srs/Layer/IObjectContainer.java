/*
 * Declares a keyed store of map elements with a separate selection set, change notifiers for
 * objects and for selection, a selection tolerance, extent computation, redrawing and
 * geometry-based selection. Selection can be set from a list of ids, from a ready map or from a
 * single id.
 */
package srs.Layer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import srs.Display.FromMapPointDelegate;
import srs.Element.IElement;
import srs.Geometry.IEnvelope;
import srs.Geometry.IGeometry;
import srs.Layer.Event.ElementManager;

public interface IObjectContainer {
    ElementManager getObjectSelectedChanged();

    ElementManager getObjectChanged();

    void setPricision(double pricision);

    double getPricision();

    Map<String, IElement> getSelectedObjects();

    /**
     * Takes ids rather than elements, so the implementation has to look each id up among the
     * stored objects.
     */
    void setSelectedObjects(List<String> value);

    void setSelectedObjects(Map<String, IElement> objects);

    void setSelectedObject(String oid);

    int getObjectCount();

    Map<String, IElement> getObjects();

    IEnvelope getExtent() throws IOException;

    void AddObject(String oid, IElement object) throws IOException;

    void RemoveObject(String oid) throws IOException;

    void ClearObjects() throws IOException;

    void ClearSelectedObjects();

    void Refresh();

    void Refresh(FromMapPointDelegate Delegate);

    Map<String, IElement> Select(IGeometry geometry) throws IOException;

    void dispose() throws Exception;
}
