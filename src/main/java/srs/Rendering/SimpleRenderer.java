package srs.Rendering;

import srs.Display.Symbol.ISymbol;

/**
 * Draws every feature of a layer with one symbol, which must fit the layer's geometry type.
 */
public class SimpleRenderer implements IRenderer {
    private ISymbol mSymbol;

    public SimpleRenderer(ISymbol symbol) {
        mSymbol = symbol;
    }

    @Override
    public ISymbol getSymbol() {
        return mSymbol;
    }

    /**
     * The new symbol must fit the layer's geometry type, or drawing throws ClassCastException.
     */
    public void setSymbol(ISymbol symbol) {
        mSymbol = symbol;
    }
}
