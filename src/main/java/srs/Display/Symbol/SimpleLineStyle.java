/*
 * Dash and Dot scale their gaps with the line width; Solid has none.
 */
package srs.Display.Symbol;

/**
 * 线符号样式
 */
public enum SimpleLineStyle {
    Solid,
    Dash,
    Dot
}
