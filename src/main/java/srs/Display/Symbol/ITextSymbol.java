package srs.Display.Symbol;

import android.graphics.Typeface;

/**
 * The size is multiplied by the rate passed to Drawing.DrawText.
 */
public interface ITextSymbol extends ISymbol {
    /**
     * A separate copy: changing it leaves this symbol as it was.
     */
    ITextSymbol Clone();

    Typeface getFont();

    void setFont(Typeface font);

    float getSize();

    void setSize(float size);
}
