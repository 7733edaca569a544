/*
 * Keeps one map position and an optional marker bitmap, and draws them onto a given bitmap
 * whenever Refresh is called. The passed delegate converts map coordinates into pixels on that
 * bitmap. Nothing is drawn until AddGPS has supplied a location.
 */
package srs.gps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;

import srs.Display.Drawing;
import srs.Display.FromMapPointDelegate;
import srs.Display.Symbol.SimplePointStyle;
import srs.Display.Symbol.SimplePointSymbol;
import srs.Geometry.IPoint;
import srs.Utility.sRSException;

/**
 * 当前位置标记，画在地图最上层
 */
public class GPSContainer {
    private IPoint mLocation;
    private Bitmap mMarker;

    /**
     * Replaces the shown position; the marker is centred on it, or a blue dot without one.
     */
    public void AddGPS(IPoint location, Bitmap marker) throws IOException {
        mLocation = location;
        mMarker = marker;
    }

    public void Refresh(Bitmap bitmap, FromMapPointDelegate Delegate) {
        // Passing a null location to AddGPS turns the drawing off again.
        if (mLocation == null) {
            return;
        }
        try {
            // The offsets are the marker's half size, negated, so a 32 x 32 marker is shifted by
            // (-16, -16) and centred on the point. Without a marker both offsets are 0 and the
            // blue circle of size 16 is used.
            new Drawing(new Canvas(bitmap), Delegate).DrawPoint(mLocation, new SimplePointSymbol(Color.BLUE, 16, SimplePointStyle.Circle),
                    mMarker, mMarker == null ? 0 : -mMarker.getWidth() / 2f, mMarker == null ? 0 : -mMarker.getHeight() / 2f);
        } catch (sRSException e) {
            // A drawing failure is only printed, so MapControl.Show still sets the map bitmap as
            // the background afterwards.
            e.printStackTrace();
        }
    }
}
