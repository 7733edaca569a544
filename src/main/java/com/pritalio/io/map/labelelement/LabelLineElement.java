/*
 * Draws a line element, then writes a text label centred on its geometry using the result of
 * Clone() on the stored text symbol. The symbol, the scaling flag and the text are plain fields
 * that Draw reads on each call, so setter changes appear on the next redraw.
 */
package com.pritalio.io.map.labelelement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.pritalio.io.map.MapConstants;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.Setting;
import srs.Display.Symbol.ITextSymbol;
import srs.Display.Symbol.TextSymbol;
import srs.Element.LineElement;
import srs.Geometry.Point;
import srs.Utility.sRSException;

public class LabelLineElement extends LineElement implements ILabelLineElement
{
	// region Private Field(私有字段)
	private ITextSymbol mSymbol;// 文字符号
	private boolean mScaleText;// 标注是否随比例尺变化
	private String mText;// 文字内容
	// endregion

	// region Constructor(构造函数)

	public LabelLineElement()
	{
		mSymbol = new TextSymbol();
		mSymbol.setColor(MapConstants.getInstance().defaultTextColor);
		mScaleText = true;
		mText = "文字";
	}
	// endregion

	// region Public Method(公有方法)

	/**
	 * 设置文字符号
	 * 
	 * @param value
	 */
	public void setTextSymbol(ITextSymbol value)
	{
		if (mSymbol != value)
		{
			mSymbol = value;
		}
	}

	/**
	 * 设置标注是否随比例尺变化
	 * 
	 * @param value
	 */
	public void setScaleText(boolean value)
	{
		mScaleText = value;
	}

	/**
	 * 设置显示的文字内容
	 * 
	 * @param value
	 */
	public void setText(String value)
	{
		if (!mText.equals(value))
		{
			mText = value;
		}
	}

	@Override
	public void Draw(Bitmap bitmap, FromMapPointDelegate Delegate)
	{
		super.Draw(bitmap, Delegate);

		try
		{
			if (mSymbol == null)
			{
				// The exception is thrown and caught within this method, so a missing symbol only
				// prints a stack trace; the line drawn by super.Draw above stays on the bitmap.
				throw new sRSException("1021");
			}

			Drawing draw = new Drawing(new Canvas(bitmap), Delegate);
			ITextSymbol textsymbol;

			// Font and size below are set on this cloned object, not on mSymbol itself.
			textsymbol = mSymbol.Clone();

			if (mScaleText)
			{
				// Projects the extent's top-left and bottom-right corners to the screen, giving L1
				// as their pixel height and L2 as the map height. Both must be positive, so a flat
				// extent with YMax equal to YMin gives L2 of 0 and skips the font and size copy.
				PointF Pt1 = Delegate.FromMapPoint(new Point(getGeometry().Extent().XMin(), getGeometry().Extent().YMax()));
				PointF Pt2 = Delegate.FromMapPoint(new Point(getGeometry().Extent().XMax(), getGeometry().Extent().YMin()));
				float L1 = Math.abs(Pt1.y - Pt2.y);
				float L2 = (float) (getGeometry().Extent().YMax() - getGeometry().Extent().YMin());
				if (L1 > 0 && L2 > 0)
				{
					textsymbol.setFont(mSymbol.getFont());

					textsymbol.setSize(mSymbol.getSize());
				}
			}
			draw.DrawText(mText, new Point(getGeometry().CenterPoint().X(), getGeometry().CenterPoint().Y()), textsymbol, Setting.TextRate);

		} catch (sRSException e)
		{
			e.printStackTrace();
		}
	}

	// endregion
}
