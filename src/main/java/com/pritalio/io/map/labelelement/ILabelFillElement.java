package com.pritalio.io.map.labelelement;

import srs.Display.Symbol.ITextSymbol;
import srs.Element.IFillElement;

/**
 * A fill element that also draws a text label; the setters below control the label's symbol,
 * scaling and text.
 */
public interface ILabelFillElement extends IFillElement
{
	/**
	 * 设置文字符号
	 * 
	 * @param symbol
	 */
	void setTextSymbol(ITextSymbol symbol);

	/**
	 * 设置标注是否随比例尺变化
	 * 
	 * @param scaleText
	 */
	void setScaleText(boolean scaleText);

	/**
	 * 设置显示的文字内容
	 * 
	 * @param value
	 */
	void setText(String value);
}
