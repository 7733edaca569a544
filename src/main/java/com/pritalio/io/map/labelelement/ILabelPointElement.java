package com.pritalio.io.map.labelelement;

import srs.Display.Symbol.ITextSymbol;
import srs.Element.IPointElement;

/**
 * A point element that also draws a text label using its own text symbol, scale flag and text.
 */
public interface ILabelPointElement extends IPointElement
{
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

	/**
	 * 设置文字符号
	 * 
	 * @param symbol
	 */
	void setTextSymbol(ITextSymbol symbol);
}
