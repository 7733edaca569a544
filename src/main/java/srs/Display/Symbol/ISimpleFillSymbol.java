/*
 * A polygon symbol made of a fill colour, an optional outline and a fill style.
 */
package srs.Display.Symbol;

public interface ISimpleFillSymbol extends ISymbol {
    /**
     * 边线，null 时不画
     */
    ISimpleLineSymbol getOutLineSymbol();

    SimpleFillStyle getStyle();
}
