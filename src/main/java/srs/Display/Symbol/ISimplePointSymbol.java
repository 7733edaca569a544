/*
 * A point marker symbol; Drawing uses half of the size as the radius.
 */
package srs.Display.Symbol;

public interface ISimplePointSymbol extends ISymbol {
    /**
     * 像素
     */
    float getSize();

    SimplePointStyle getStyle();
}
