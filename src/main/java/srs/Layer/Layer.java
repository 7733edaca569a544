/*
 * Base layer state: a name, visibility that starts true, and no renderer unless a subclass
 * overrides getRenderer. Drawing is left to subclasses.
 */
package srs.Layer;

import srs.Rendering.IRenderer;

public abstract class Layer implements ILayer {
    protected String mName = "";
    private boolean mVisible = true;

    @Override
    public IRenderer getRenderer() {
        return null;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean getVisible() {
        return mVisible;
    }
}
