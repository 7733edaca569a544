/*
 * Builds point, line and fill symbols from semicolon-separated style strings and returns the
 * MapConstants defaults when a string is empty. Fields are read by position. Each style-type field
 * is a 1-based index into VALUE_POINT, VALUE_LINE or VALUE_FILL.
 */
package com.pritalio.io.map;

import com.pritalio.io.utils.Tools;

import srs.Display.Symbol.ISimpleFillSymbol;
import srs.Display.Symbol.ISimpleLineSymbol;
import srs.Display.Symbol.ISimplePointSymbol;
import srs.Display.Symbol.SimpleFillSymbol;
import srs.Display.Symbol.SimpleLineSymbol;
import srs.Display.Symbol.SimplePointSymbol;

/**
 * Description: 矢量要素样式转换工具类
 */
public class ParseLayerSymbol {

    /**
     *
     * @param style 点要素样式类型字符串
     * @return 返回点要素样式对象
     */
    public static ISimplePointSymbol point(String style){
        // Field 0 is the point type, field 1 the color and field 3 the size, which gets 15 added,
        // so a size of 5 draws at 20.
        if (!style.isEmpty()){
            final String[] split = style.split(";");
            int color = Tools.colorInt(split[1],1f);
            return new SimplePointSymbol(color,Integer.parseInt(split[3]) + 15,
                    MapConstants.VALUE_POINT.get(Integer.parseInt(split[0])-1));
        }
        return MapConstants.getInstance().defaultPointSymbol;
    }

    /**
     *
     * @param style 线要素样式类型字符串
     * @return 返回线要素样式对象
     */
    public static ISimpleLineSymbol line(String style){
        if (!style.isEmpty()){
            final String[] split = style.split(";");
            int color = Tools.colorInt(split[1],1f);
            // Field 1 is the color, field 2 the line style and field 3 the width plus 3; fields 2
            // and 3 of 2 and 4 give VALUE_LINE index 1 and width 7.
            return new SimpleLineSymbol(color,Integer.parseInt(split[3])+3,MapConstants.VALUE_LINE.get(Integer.parseInt(split[2]) - 1));
        }
        return MapConstants.getInstance().defaultLineSymbol;
    }

    /**
     *
     * @param style 面要素样式类型字符串
     * @return 返回面要素样式对类型
     */
    public static ISimpleFillSymbol fill(String style){
        if (!style.isEmpty()){
            final String[] split = style.split(";");

            // Fields 1 to 3 build the outline with no width offset. Field 4 picks the fill style,
            // field 5 is the fill color and field 6 is parsed as its opacity, so at least seven
            // fields are needed.
            int lineColor = Tools.colorInt(split[1],1f);
            final ISimpleLineSymbol lineSymbol = new SimpleLineSymbol(lineColor, Integer.parseInt(split[3]), MapConstants.VALUE_LINE.get(Integer.parseInt(split[2]) - 1));

            int fillColor = Tools.colorInt(split[5],Float.parseFloat(split[6]));
            return new SimpleFillSymbol(fillColor, lineSymbol, MapConstants.VALUE_FILL.get(Integer.parseInt(split[4])-1));
        }
        return MapConstants.getInstance().defaultFillSymbol;
    }
}
