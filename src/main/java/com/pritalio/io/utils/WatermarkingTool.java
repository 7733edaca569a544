/*
 * Draws text watermarks onto a copy of a bitmap. drawTextMark picks the single-line or multi-line
 * path by the length of WaterTextContent; each path copies the source into a new ARGB_8888 bitmap,
 * sizes the shared Paint from the image, then places the text at the spot chosen by WaterGRAVITY.
 * The Paint is center-aligned, so every x coordinate is the middle of the text, which is why
 * positions add or subtract half the measured width. Text size is overwritten on each draw, so no
 * size carries over between calls.
 */
package com.pritalio.io.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextUtils;

public class WatermarkingTool {

	// 为照片添加文字水印
	// 类库初始化水印字体大小和颜色,用默认水印文字颜色Color.YELLOW
	public int WaterColor = Color.YELLOW;
	// 默认水印显示位置(左下):GRAVITY_START_BOTTOM
	public int WaterGRAVITY = GRAVITY_START_BOTTOM;
	// 默认水印文字
	public String[] WaterTextContent = { "请设置水印内容" };
	// Paint对象
	private Paint mPaint = new Paint();

	public WatermarkingTool() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(16);
		mPaint.setStyle(Style.FILL);
		mPaint.setTypeface(Typeface.DEFAULT);
		// Paint color is taken from WaterColor only here; assigning the field later does not
		// recolor text, while setTextColor does.
		mPaint.setColor(WaterColor);

		WaterGRAVITY = GRAVITY_START_BOTTOM;
	}

	public void setWaterTextContent(String[] WaterTextContent) {
		this.WaterTextContent = WaterTextContent;
	}

	public String[] getWaterTextContent() {
		return WaterTextContent;
	}

	/**
	 * 生成带文字水印的图片, 水印内容为空时返回null
	 * 
	 * @param src
	 */
	public Bitmap drawTextMark(Bitmap src) {
		Bitmap bit = null;
		// An empty array returns null as well, since bit stays unset; a multi-line array is still
		// drawn even when all its lines are blank.
		if (WaterTextContent.length == 1) {
			if (TextUtils.isEmpty(WaterTextContent[0].trim()))
				return null;
			bit = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
			drawTextWatermark(src, WaterTextContent[0], bit, WaterGRAVITY);
		} else if (WaterTextContent.length > 1) {
			bit = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
			drawMultiLineText(src, WaterTextContent, bit, WaterGRAVITY);
		}

		return bit;
	}

	private static final int MARK_MARGIN_LANDSCAPE = 6;
	private static final int MARK_MARGIN_PORTRAIT = 3;

	/**
	 * 第二步执行添加文字水印
	 * 
	 * @param src
	 *            :需要加水印的源图片
	 * @param text
	 *            ：水印文字
	 */
	private void drawTextWatermark(Bitmap src, String text, Bitmap waterMarkBitmap, int gravity) {
		Canvas canvas = new Canvas(waterMarkBitmap);
		// The source is drawn at the origin first so the text lands on top of an exact copy.
		canvas.drawBitmap(src, 0, 0, mPaint);
		handleTextSize(src, text);
		// 水印高度, 文字垂直居中所以要取绝对值.
		float height_offset = Math.abs(mPaint.ascent());
		float height = mPaint.descent();
		// 水印宽度
		float width = mPaint.measureText(text);
		// 图片宽高-水印宽高
		float left = src.getWidth() - width / 2 - MARK_MARGIN_LANDSCAPE;
		// The baseline sits descent plus margin above the bottom edge, so descenders stay inside
		// the image.
		float top = src.getHeight() - height - MARK_MARGIN_PORTRAIT;
		switch (gravity) {
		case GRAVITY_START_TOP:
			canvas.drawText(text, width / 2 + MARK_MARGIN_LANDSCAPE, height_offset + MARK_MARGIN_PORTRAIT, mPaint);
			break;
		case GRAVITY_END_TOP:
			canvas.drawText(text, left, height_offset + MARK_MARGIN_PORTRAIT, mPaint);
			break;
		case GRAVITY_START_BOTTOM:
			canvas.drawText(text, width / 2 + MARK_MARGIN_LANDSCAPE, top, mPaint);
			break;
		case GRAVITY_END_BOTTOM:// 默认
			canvas.drawText(text, left, top, mPaint);
			break;
		case GRAVITY_CENTER:
			// Centered both ways: x is the image middle and the baseline is the vertical middle
			// plus descent.
			canvas.drawText(text, src.getWidth() / 2, (src.getHeight() / 2) + height, mPaint);
			break;
		default:
			canvas.drawText(text, left, top, mPaint);
			break;
		}
		canvas.save();
	}

	/**
	 * 第二步执行添加文字链水印
	 * 
	 * @param src
	 *            :需要加水印的源图片
	 * @param text
	 *            ：水印文字
	 */
	private void drawMultiLineText(Bitmap src, String[] text, Bitmap waterMarkBitmap, int gravity) {
		Canvas canvas = new Canvas(waterMarkBitmap);
		canvas.drawBitmap(src, 0, 0, mPaint);
		handleTextSizeWithMultiLine(src, text);
		int row_num = 0;
		// 水印高度, 文字垂直居中所以要取绝对值.
		float height_offset = Math.abs(mPaint.ascent());
		float height = mPaint.descent();
		String tmpstr;
		switch (gravity) {
		case GRAVITY_START_TOP:
			row_num = 0;
			for (int i = 0; i < text.length; i++) {
				tmpstr = text[i].trim();
				if (TextUtils.isEmpty(tmpstr))
					continue;
				float width = mPaint.measureText(tmpstr);
				// Line spacing is ascent plus descent; blank lines are skipped without advancing
				// row_num, so they leave no gap.
				float top = height_offset + MARK_MARGIN_PORTRAIT + row_num * (height_offset + height);
				float left = width / 2 + MARK_MARGIN_LANDSCAPE;
				canvas.drawText(tmpstr, left, top, mPaint);
				row_num++;
			}
			break;
		case GRAVITY_END_TOP:
			row_num = 0;
			for (int i = 0; i < text.length; i++) {
				tmpstr = text[i].trim();
				if (TextUtils.isEmpty(tmpstr))
					continue;
				float width = mPaint.measureText(tmpstr);
				float top = height_offset + MARK_MARGIN_PORTRAIT + row_num * (height_offset + height);
				float left = src.getWidth() - MARK_MARGIN_LANDSCAPE - width / 2;
				canvas.drawText(tmpstr, left, top, mPaint);
				row_num++;
			}
			break;
		case GRAVITY_START_BOTTOM:
			row_num = 0;
			// Bottom layouts walk the array backwards, so the last line sits lowest and earlier
			// lines stack upward.
			for (int i = text.length - 1; i >= 0; i--) {
				tmpstr = text[i].trim();
				if (TextUtils.isEmpty(tmpstr))
					continue;
				float width = mPaint.measureText(tmpstr);
				float top = src.getHeight() - height - MARK_MARGIN_PORTRAIT - row_num * (height_offset + height);
				float left = width / 2 + MARK_MARGIN_LANDSCAPE;
				canvas.drawText(tmpstr, left, top, mPaint);
				row_num++;
			}
			break;
		case GRAVITY_END_BOTTOM:
			row_num = 0;
			for (int i = text.length - 1; i >= 0; i--) {
				tmpstr = text[i].trim();
				if (TextUtils.isEmpty(tmpstr))
					continue;
				float width = mPaint.measureText(tmpstr);
				float top = src.getHeight() - height - MARK_MARGIN_PORTRAIT - row_num * (height_offset + height);
				float left = src.getWidth() - MARK_MARGIN_LANDSCAPE - width / 2;
				canvas.drawText(tmpstr, left, top, mPaint);
				row_num++;
			}
			break;
		// GRAVITY_CENTER and unknown values draw no text here, so the plain copy is returned.
		default:
			break;
		}
		canvas.save();
	}

	/**
	 * 用于处理文字大小适应问题
	 * 
	 * @param src
	 * @param text
	 */
	private void handleTextSize(Bitmap src, String text) {
		int srcWidth = src.getWidth();
		// Example: an 800-pixel-wide image starts at size 25; if the text then measures over 400
		// pixels, a 40-character string drops to 800 / 40 / 2 = 10.
		int referSize = srcWidth / 16 / 2;
		mPaint.setTextSize(referSize);
		float referWidth = mPaint.measureText(text);
		if (referWidth > srcWidth / 2) {
			referSize = srcWidth / text.length() / 2;
			mPaint.setTextSize(referSize);
		}
	}

	// 多行文字大小取图片高度的1/20
	private void handleTextSizeWithMultiLine(Bitmap src, String[] text) {
		int srcHeight = src.getHeight();
		// For a 600-pixel-high image this is 30, regardless of line count or text width; integer
		// division drops any remainder.
		mPaint.setTextSize(srcHeight / 20);
	}

	/**
	 * 设置水印文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		this.WaterColor = color;
		mPaint.setColor(color);
	}

	/**
	 * 水印显示位置分为上,下两处,左,中,右三个对齐方式
	 */
	/** 上左对齐 */
	public static final int GRAVITY_START_TOP = 1;
	/** 上右对齐 */
	public static final int GRAVITY_END_TOP = 2;
	/** 下左对齐 */
	public static final int GRAVITY_START_BOTTOM = 3;
	/** 下右对齐 */
	public static final int GRAVITY_END_BOTTOM = 4;
	/** 居中对齐 */
	public static final int GRAVITY_CENTER = 5;

}
