/*
 * A point element drawn as a marker from a simple point symbol.
 */
package srs.Element;

import srs.Display.Symbol.ISimplePointSymbol;

public interface IPointElement extends IElement {
    void setSymbol(ISimplePointSymbol symbol);
}
