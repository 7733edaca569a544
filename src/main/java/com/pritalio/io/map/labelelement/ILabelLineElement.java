package com.pritalio.io.map.labelelement;

import srs.Display.Symbol.ITextSymbol;
import srs.Element.ILineElement;

/**
 * A line element that also draws a text label; setTextSymbol here overrides the one inherited from
 * ILineElement.
 */
public interface ILabelLineElement extends ILineElement
{
	/**
	 * 设置文字符号
	 * 
	 * @param symbol
	 */
	@Override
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
