/*
 * The width and style are fixed at construction, and only the colour can change afterwards.
 * Drawing uses the width both as the stroke width and as the unit for dash lengths.
 */
package srs.Display.Symbol;

public class SimpleLineSymbol implements ISimpleLineSymbol {
    private int mColor;
    private float mWidth;
    private SimpleLineStyle mStyle;

    public SimpleLineSymbol(int color, float width, SimpleLineStyle style) {
        mColor = color;
        mWidth = width;
        mStyle = style;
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
    public float getWidth() {
        return mWidth;
    }

    @Override
    public SimpleLineStyle getStyle() {
        return mStyle;
    }
}
