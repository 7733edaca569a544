/*
 * Holds one lazily created, app-wide set of drawing symbols and touch settings, reached through
 * getInstance. Each status fill symbol wraps the line symbol of the same status and repeats its
 * colour at alpha 80, and the default object symbols refer to the not-started pair. The touch
 * tolerance is the only configured value, read once when the instance is built. Every field is
 * public and mutable, so a change made anywhere is seen by every user.
 */
package com.pritalio.io.map;

import android.graphics.Color;

import com.pritalio.io.utils.PropertyHelper;

import java.util.Arrays;
import java.util.List;

import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Display.Symbol.SimpleFillStyle;
import srs.Display.Symbol.SimpleFillSymbol;
import srs.Display.Symbol.SimpleLineStyle;
import srs.Display.Symbol.SimpleLineSymbol;
import srs.Display.Symbol.SimplePointStyle;
import srs.Display.Symbol.SimplePointSymbol;

/**
 * Map symbols and touch tolerances. Object status colours: green done, orange in progress, red not
 * started.
 */
public class MapConstants {
    /**
     * 图层样式字符串中的样式序号（从 1 开始）
     */
    public static final List<SimplePointStyle> VALUE_POINT = Arrays.asList(SimplePointStyle.values());
    /**
     * Same as above for line and fill styles, each in enum declaration order.
     */
    public static final List<SimpleLineStyle> VALUE_LINE = Arrays.asList(SimpleLineStyle.values());
    public static final List<SimpleFillStyle> VALUE_FILL = Arrays.asList(SimpleFillStyle.values());

    private static final int DONE = Color.rgb(0, 170, 0);
    private static final int DOING = Color.rgb(255, 140, 0);
    private static final int UNDONE = Color.RED;

    /**
     * 点选与拾取节点的容差（像素），取自 sysConfig 的 TOUCH_PRICISION
     */
    public int TOUCH_PRICISION = 20;
    /**
     * 手指移动超过此像素数即为拖动地图
     */
    public int TOUCH_MOVE_PRICISION = 10;

    public int dragColor = Color.MAGENTA;
    public int defaultAlpha = 80;
    public int defaultTextColor = Color.BLACK;

    public ISimpleLineSymbol doneLineSymbol = new SimpleLineSymbol(DONE, 4, SimpleLineStyle.Solid);
    public ISimpleLineSymbol doingLineSymbol = new SimpleLineSymbol(DOING, 4, SimpleLineStyle.Solid);
    public ISimpleLineSymbol undoneLineSymbol = new SimpleLineSymbol(UNDONE, 4, SimpleLineStyle.Solid);
    public ISimpleFillSymbol doneFillSymbol = new SimpleFillSymbol(Color.argb(80, 0, 170, 0), doneLineSymbol, SimpleFillStyle.Soild);
    public ISimpleFillSymbol doingFillSymbol = new SimpleFillSymbol(Color.argb(80, 255, 140, 0), doingLineSymbol, SimpleFillStyle.Soild);
    public ISimpleFillSymbol undoneFillSymbol = new SimpleFillSymbol(Color.argb(80, 255, 0, 0), undoneLineSymbol, SimpleFillStyle.Soild);

    /**
     * These refer to the same objects as the undone symbols rather than copies, so a property set
     * through either name is seen through both.
     */
    public ISimpleLineSymbol defaultObjectLineSymbol = undoneLineSymbol;
    public ISimpleFillSymbol defaultObjectFillSymbol = undoneFillSymbol;
    public ISimplePointSymbol defaultLogPointSymbol = new SimplePointSymbol(Color.BLUE, 8, SimplePointStyle.Circle);

    public ISimplePointSymbol defaultPointSymbol = new SimplePointSymbol(Color.BLUE, 12, SimplePointStyle.Circle);
    public ISimpleLineSymbol defaultLineSymbol = new SimpleLineSymbol(Color.BLUE, 3, SimpleLineStyle.Solid);
    public ISimpleFillSymbol defaultFillSymbol = new SimpleFillSymbol(Color.argb(60, 0, 0, 255), defaultLineSymbol, SimpleFillStyle.Soild);

    public ISimplePointSymbol newAddedPointStyle = new SimplePointSymbol(Color.MAGENTA, 20, SimplePointStyle.Circle);
    public ISimplePointSymbol pathNodeStyle = new SimplePointSymbol(Color.YELLOW, 16, SimplePointStyle.Circle);
    public ISimpleLineSymbol editingLineStyle = new SimpleLineSymbol(Color.MAGENTA, 4, SimpleLineStyle.Dash);
    /**
     * Reads defaultAlpha, so it depends on defaultAlpha being declared above it. Instance fields
     * initialise in declaration order, and moved below it would read 0.
     */
    public ISimpleFillSymbol editingPolygonStyle = new SimpleFillSymbol(Color.argb(defaultAlpha, 255, 0, 255), editingLineStyle, SimpleFillStyle.Soild);
    public ISimpleLineSymbol newAddedLineStyle = new SimpleLineSymbol(Color.MAGENTA, 4, SimpleLineStyle.Solid);
    public ISimpleFillSymbol newAddedPolygonStyle = new SimpleFillSymbol(Color.argb(defaultAlpha, 255, 0, 255), newAddedLineStyle, SimpleFillStyle.Soild);

    private MapConstants() {
        try {
            // A value that is not an integer, null included, throws NumberFormatException, and the
            // default of 20 then stays.
            TOUCH_PRICISION = Integer.parseInt(PropertyHelper.getProperty("TOUCH_PRICISION"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static MapConstants getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call. JVM class initialisation
     * makes sure the instance is created once, even across threads.
     */
    private static class SingletonHolder {
        private static MapConstants instance = new MapConstants();
    }
}
