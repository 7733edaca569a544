/*
 * Setters for a line element's stroke symbol and its length labels. In LineElement, one text
 * symbol is used for both the segment labels and the total.
 */
package srs.Element;

import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ITextSymbol;

public interface ILineElement extends IElement {
    void setSymbol(ISimpleLineSymbol symbol);

    /**
     * 长度标注的文字符号
     */
    void setTextSymbol(ITextSymbol symbol);

    /**
     * 标注每段长度
     */
    void setDrawLength(boolean drawLength);

    /**
     * 在末点标注总长度
     */
    void setmIsDrawPerimeter(boolean drawPerimeter);
}
