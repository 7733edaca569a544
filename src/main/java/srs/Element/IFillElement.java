/*
 * Setters for a polygon element's symbol and its optional labels; FillElement reads them only when
 * it draws.
 */
package srs.Element;

import srs.Display.Symbol.ISimpleFillSymbol;

public interface IFillElement extends IElement {
    void setSymbol(ISimpleFillSymbol symbol);

    /**
     * 在中心标注面积
     */
    void setIsDrawArea(boolean drawArea);

    /**
     * 标注面积的倍数
     */
    void setPowerArea(double power);

    /**
     * 标注每条边的长度
     */
    void setIsDrawAllLength(boolean drawAllLength);
}
