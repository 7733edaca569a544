/*
 * Holds a point marker's colour, size and shape. Only the colour can change after construction.
 */
package srs.Display.Symbol;

public class SimplePointSymbol implements ISimplePointSymbol {
    private int mColor;
    /**
     * The full marker width in pixels: a size of 20 draws a circle of radius 10.
     */
    private float mSize;
    private SimplePointStyle mStyle;

    public SimplePointSymbol(int color, float size, SimplePointStyle style) {
        mColor = color;
        mSize = size;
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
    public float getSize() {
        return mSize;
    }

    @Override
    public SimplePointStyle getStyle() {
        return mStyle;
    }
}
