/*
 * A line symbol: colour, stroke width in pixels and dash style.
 */
package srs.Display.Symbol;

public interface ISimpleLineSymbol extends ISymbol {
    /**
     * 像素
     */
    float getWidth();

    SimpleLineStyle getStyle();
}
