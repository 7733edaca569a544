/*
 * Text style with defaults of black, the default typeface and size 12, all settable. Drawing
 * multiplies the size by a rate when it draws.
 */
package srs.Display.Symbol;

import android.graphics.Color;
import android.graphics.Typeface;

public class TextSymbol implements ITextSymbol {
    private int mColor = Color.BLACK;
    private Typeface mFont = Typeface.DEFAULT;
    private float mSize = 12;

    @Override
    public ITextSymbol Clone() {
        TextSymbol symbol = new TextSymbol();
        symbol.mColor = mColor;
        symbol.mFont = mFont;
        symbol.mSize = mSize;
        return symbol;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public Typeface getFont() {
        return mFont;
    }

    @Override
    public void setFont(Typeface font) {
        mFont = font;
    }

    /**
     * 字号，绘制时乘以文字倍率
     */
    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
    }
}
