package srs.Layer;

import srs.Display.ScreenDisplay;
import srs.Rendering.IRenderer;
import srs.Utility.sRSException;

/**
 * 图层
 */
public interface ILayer {
    /**
     * null for layers that are not drawn with symbols (raster, tiles).
     */
    IRenderer getRenderer();

    void setName(String name);

    /**
     * Map.Refresh skips hidden layers; a hidden layer keeps its place in the drawing order.
     */
    void setVisible(boolean visible);

    boolean getVisible();

    /**
     * Draws the part of the layer inside the display's extent onto the display's bitmap.
     */
    void DrawLayer(ScreenDisplay display) throws sRSException;
}
