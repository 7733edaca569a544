/*
 * Every symbol has a mutable ARGB colour that Drawing puts on its Paint.
 */
package srs.Display.Symbol;

/**
 * 符号：点、线、面、文字符号的共同类型
 */
public interface ISymbol {
    int getColor();

    void setColor(int color);
}
