/*
 * Listens for GPS fixes every second. Each fix updates GPSControl's heading, puts a marker rotated
 * to that heading at the fix in the map control's GPS container, and redraws. In navigation mode
 * the view is recentred on the fix and fully refreshed; otherwise only objects and elements are
 * redrawn. The listener is static, so only the most recently started instance receives fixes.
 */
package srs.gps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.io.IOException;

import srs.Geometry.Envelope;
import srs.Geometry.IEnvelope;
import srs.Geometry.IPoint;
import srs.Geometry.Point;
import srs.tools.MapControl;

/**
 * GPS updates for one map control: each fix moves the control's position marker and sets
 * GPSControl's heading.
 */
public class FactoryGPS {
    /**
     * 导航：为 true 时地图随定位移动
     */
    public static boolean NaviStart = false;

    /**
     * 位置标记图片，未设置时为 null
     */
    public static Bitmap BITMAPLocationYOU;

    /**
     * Static so that a later StartStopGPS, from any instance, can remove the previous listener
     * before adding its own.
     */
    private static LocationListener mListener;

    private MapControl mMapControl;

    public FactoryGPS(MapControl mapControl) {
        mMapControl = mapControl;
    }

    /**
     * Stops the updates started before, for any control, and starts them for this one.
     */
    public void StartStopGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without this removal, a second call would leave two listeners both updating the map.
        if (mListener != null) {
            manager.removeUpdates(mListener);
        }
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                OnFix(location);
            }
        };
        try {
            // Asks for fixes every 1000 ms with no minimum distance. Without location permission
            // the SecurityException is only printed and no updates arrive.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void OnFix(Location location) {
        // A fix without a bearing keeps the last heading.
        if (location.hasBearing()) {
            GPSControl.getInstance().GPSDirect = location.getBearing();
        }
        // Longitude becomes X and latitude Y, as the geometry classes expect.
        IPoint point = new Point(location.getLongitude(), location.getLatitude());
        try {
            // With no marker image set, null is passed instead of a rotated bitmap.
            mMapControl.getGPSContainer().AddGPS(point, BITMAPLocationYOU == null ? null
                    : rotateImg(BITMAPLocationYOU, GPSControl.getInstance().GPSDirect));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (NaviStart) {
            IEnvelope extent = mMapControl.getMap().getExtent();
            // Keeps the view's size and moves only its centre: a 0.2 by 0.1 degree view and a fix
            // at (116.4, 39.9) give (116.3, 39.85, 116.5, 39.95).
            double halfWidth = (extent.XMax() - extent.XMin()) / 2;
            double halfHeight = (extent.YMax() - extent.YMin()) / 2;
            mMapControl.getMap().setExtent(new Envelope(point.X() - halfWidth, point.Y() - halfHeight,
                    point.X() + halfWidth, point.Y() + halfHeight));
            // A moved extent needs a full Refresh because the layers must be drawn again.
            mMapControl.Refresh();
        } else {
            // The view is unchanged, so redrawing the objects over the saved layer image is
            // enough.
            mMapControl.PartialRefresh();
        }
    }

    /**
     * A copy turned clockwise by degrees.
     */
    public static Bitmap rotateImg(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated edges, and the new bitmap is sized to hold the whole
        // rotated image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
