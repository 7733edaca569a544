/*
 * Circle and any unmatched style are drawn as a filled circle.
 */
package srs.Display.Symbol;

/**
 * 点符号样式
 */
public enum SimplePointStyle {
    Circle,
    Square,
    Triangle
}
