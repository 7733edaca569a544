/*
 * Wraps a GDAL dataset and keeps its georeferenced bounds from the geotransform. Each draw reads
 * only the pixel window under the view, sampled down to at most screen resolution. It converts the
 * bands to ARGB pixels and stretches the bitmap over the window's screen rectangle. That rectangle
 * is kept for getDeviceExtent and is empty when nothing was drawn.
 */
package srs.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

import srs.Display.ScreenDisplay;
import srs.Geometry.Envelope;
import srs.Geometry.IEnvelope;
import srs.Geometry.Point;
import srs.Utility.sRSException;

/**
 * 栅格图层：GeoTIFF 的 8 位波段，一个波段为灰度，三个为 RGB，第四个为透明度
 */
public class RasterLayer extends Layer implements IRasterLayer {
    private Dataset mDataset;
    private IEnvelope mRealSize;
    private RectF mDeviceExtent = new RectF();
    private int mOverview;

    public RasterLayer(String path) throws sRSException {
        setRasterData(gdal.Open(path));
    }

    @Override
    public RectF getDeviceExtent() {
        return mDeviceExtent;
    }

    /**
     * A null dataset (a file GDAL could not open) throws sRSException "1021".
     */
    @Override
    public void setRasterData(Dataset value) throws sRSException {
        if (value == null) {
            throw new sRSException("1021");
        }
        mDataset = value;
        double[] t = value.GetGeoTransform();
        // In GDAL's geotransform, t[0] and t[3] are the top-left corner and t[1] and t[5] the
        // pixel width and height, with t[5] negative for north-up images; the rotation terms t[2]
        // and t[4] are ignored here. A 1000 by 500 raster at (100, 40) with 0.01-degree pixels
        // spans 100..110 by 35..40.
        mRealSize = new Envelope(t[0], t[3] + t[5] * value.GetRasterYSize(),
                t[0] + t[1] * value.GetRasterXSize(), t[3]);
    }

    @Override
    public Dataset getRasterData() {
        return mDataset;
    }

    @Override
    public int getOverview() {
        return mOverview;
    }

    @Override
    public void setOverview(int value) {
        mOverview = value;
    }

    @Override
    public IEnvelope getRealSize() {
        return mRealSize;
    }

    /**
     * Reads the raster pixels under the view, at most one per screen pixel, and stretches them
     * over their place on screen without smoothing.
     */
    @Override
    public void DrawLayer(ScreenDisplay display) {
        // Cleared first, so an early return leaves an empty device extent.
        mDeviceExtent.setEmpty();
        IEnvelope view = display.getExtent();
        double[] t = mDataset.GetGeoTransform();
        int xSize = mDataset.GetRasterXSize();
        int ySize = mDataset.GetRasterYSize();
        // Maps the view into pixel columns and rows, flooring the start and ceiling the end so
        // partly covered pixels are read, then clamps to the raster. With the raster above, a view
        // XMin of 101.234 gives column floor(123.4) = 123.
        int x0 = Clamp(Math.floor((view.XMin() - t[0]) / t[1]), xSize);
        int x1 = Clamp(Math.ceil((view.XMax() - t[0]) / t[1]), xSize);
        // Because t[5] is negative for north-up rasters, the view's YMax gives the top row and
        // YMin the bottom one.
        int y0 = Clamp(Math.floor((view.YMax() - t[3]) / t[5]), ySize);
        int y1 = Clamp(Math.ceil((view.YMin() - t[3]) / t[5]), ySize);
        // An empty window means the view misses the raster.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        // Uses the pixel-window edges, not the view, so the image lands where those whole pixels
        // lie on screen.
        PointF topLeft = display.FromMapPoint(new Point(t[0] + x0 * t[1], t[3] + y0 * t[5]));
        PointF bottomRight = display.FromMapPoint(new Point(t[0] + x1 * t[1], t[3] + y1 * t[5]));
        mDeviceExtent.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        // At most one sample per screen pixel, never more than the window holds, and at least one.
        // A 2000-pixel-wide window covering 400 screen pixels is read 400 wide.
        int width = Math.max(1, Math.min(x1 - x0, Math.round(mDeviceExtent.width())));
        int height = Math.max(1, Math.min(y1 - y0, Math.round(mDeviceExtent.height())));
        int bands = mDataset.GetRasterCount();
        // With a null band list, ReadRaster fills every band one after another, so band k starts
        // at k * width * height.
        byte[] data = new byte[width * height * bands];
        if (mDataset.ReadRaster(x0, y0, x1 - x0, y1 - y0, width, height, gdalconst.GDT_Byte, data, null) != gdalconst.CE_None) {
            return;
        }
        int n = width * height;
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            // The & 0xFF turns the signed Java byte into 0..255. One or two bands give grey from
            // band 1, and without a fourth band pixels are opaque.
            int r = data[i] & 0xFF;
            int g = bands >= 3 ? data[n + i] & 0xFF : r;
            int b = bands >= 3 ? data[2 * n + i] & 0xFF : r;
            int a = bands >= 4 ? data[3 * n + i] & 0xFF : 0xFF;
            // Packs the channels as Android colour ints, with alpha in the top byte.
            colors[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle uses the whole bitmap.
        new Canvas(display.getCanvas()).drawBitmap(bitmap, null, mDeviceExtent, null);
    }

    /**
     * Limits the value to 0..max and truncates it. An end index may equal max, one past the last
     * pixel, which the read size needs.
     */
    private static int Clamp(double value, int max) {
        return (int) Math.max(0, Math.min(max, value));
    }
}
