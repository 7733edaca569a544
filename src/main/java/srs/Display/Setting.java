/*
 * Holds shared, mutable static symbols and a rate that drawing code reads at draw time. A change
 * to any of them affects every later draw that uses it.
 */
package srs.Display;

import android.graphics.Color;

import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Display.Symbol.ITextSymbol;
import srs.Display.Symbol.SimpleFillStyle;
import srs.Display.Symbol.SimpleFillSymbol;
import srs.Display.Symbol.SimpleLineStyle;
import srs.Display.Symbol.SimpleLineSymbol;
import srs.Display.Symbol.SimplePointStyle;
import srs.Display.Symbol.SimplePointSymbol;
import srs.Display.Symbol.TextSymbol;

/**
 * 选中对象的高亮样式与文字倍率
 */
public class Setting {
    public static ISimplePointSymbol SelectObjectPointFeatureStyle = new SimplePointSymbol(Color.CYAN, 20, SimplePointStyle.Circle);

    public static ISimpleLineSymbol SelectObjectLineFeatureStyle = new SimpleLineSymbol(Color.CYAN, 5, SimpleLineStyle.Solid);

    /**
     * The alpha of 120 out of 255 lets features underneath show through. The outline is the very
     * object used for selected lines, so changing that line symbol's colour changes both
     * highlights.
     */
    public static ISimpleFillSymbol SelectObjectPolygonFeatureStyle = new SimpleFillSymbol(Color.argb(120, 0, 255, 255),
            SelectObjectLineFeatureStyle, SimpleFillStyle.Soild);

    /**
     * 面积标注
     */
    public static ITextSymbol SymbolTextArea = new TextSymbol();

    /**
     * Text size multiplier, the screen density (BaseTool.setRate).
     */
    public static float TextRate = 1;
}
