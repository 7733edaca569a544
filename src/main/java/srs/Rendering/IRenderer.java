/*
 * Gives the symbol a vector layer uses to draw its features.
 */
package srs.Rendering;

import srs.Display.Symbol.ISymbol;

/**
 * 矢量图层的渲染方式
 */
public interface IRenderer {
    ISymbol getSymbol();
}
