/*
 * Stores the fill colour, outline and style exactly as given, with no checks. A null outline skips
 * the edge, and the Hollow style skips the fill, in Drawing.DrawPolygon.
 */
package srs.Display.Symbol;

public class SimpleFillSymbol implements ISimpleFillSymbol {
    private int mColor;
    /**
     * Kept by reference, so an outline shared with other symbols, as Setting does, reflects any
     * later colour change made to it.
     */
    private ISimpleLineSymbol mOutLine;
    private SimpleFillStyle mStyle;

    /**
     * @param color ARGB，透明度有效
     */
    public SimpleFillSymbol(int color, ISimpleLineSymbol outLine, SimpleFillStyle style) {
        mColor = color;
        mOutLine = outLine;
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
    public ISimpleLineSymbol getOutLineSymbol() {
        return mOutLine;
    }

    @Override
    public SimpleFillStyle getStyle() {
        return mStyle;
    }
}
