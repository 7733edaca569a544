/*
 * Checks, with Robolectric's native graphics, that WatermarkingTool draws its tag lines onto a
 * copy of a photo. A solid blue bitmap is marked, and pixel counts over regions show where the
 * yellow text landed and that the source bitmap was left untouched.
 */
package com.pritalio.io.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkingToolTest {

    /** A photo is marked with the comma-separated lines of its F_TAG, as the upload and export jobs do. */
    @Test
    public void marksPhotoBottomLeftWithTagLines() {
        // Solid blue, so any yellow pixel found later can only come from the drawn text.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);

        WatermarkingTool worker = new WatermarkingTool();
        worker.setWaterTextContent("S-001,2026-12-12 10:00".split(","));
        Bitmap marked = worker.drawTextMark(photo);

        assertNotSame(photo, marked);
        assertEquals(400, marked.getWidth());
        assertEquals(300, marked.getHeight());
        // The source holds no yellow at all, so the mark went onto the returned copy only.
        assertEquals(0, count(photo, Color.YELLOW, 0, 0, 400, 300));
        // two lines of 15 px text in the bottom-left corner, nothing at the top
        assertNotEquals(0, count(marked, Color.YELLOW, 0, 250, 200, 300));
        // The top 200 rows hold no yellow, which together with the check above pins the text to
        // the bottom band.
        assertEquals(0, count(marked, Color.YELLOW, 0, 0, 400, 200));
        assertEquals(Color.BLUE, marked.getPixel(390, 10));
    }

    /**
     * Counts pixels exactly equal to color in the half-open box x0..x1, y0..y1; for example
     * 0,250,200,300 scans 200 × 50 = 10000 pixels.
     */
    private static int count(Bitmap b, int color, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }
}
