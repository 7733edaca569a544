/*
 * Draws a grid-tiled base map over whatever extent the display shows. DrawLayer picks a level from
 * the display scale and works out which columns and rows cover the extent. It draws each tile
 * found in the cache and queues a background fetch for each missing one. SaveTile writes under the
 * same name TileFile gives, so the redraw that follows finds the tile. downloadWMTSAll walks the
 * same grid for every level to fill the cache and reports progress through a Handler. Nothing is
 * drawn or downloaded until setTileInfo has supplied a TileInfo.
 */
package com.pritalio.io.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import srs.Display.ScreenDisplay;
import srs.Geometry.IEnvelope;
import srs.Geometry.Point;
import srs.Layer.ITileLayer;
import srs.Layer.Layer;
import srs.Layer.wmts.ImageUtils;
import srs.Layer.wmts.TileInfo;
import srs.Utility.Network;
import srs.Utility.WMTS;

/**
 * Tile base map: shows the tiles cached in ImageUtils.CacheDir and fetches the missing ones from
 * the URL pattern in the background, redrawing the map as they arrive. A tile is cached as
 * CacheDir/&lt;cache name&gt;_&lt;level&gt;_&lt;column&gt;_&lt;row&gt;.
 */
public class WMTSTileLayer extends Layer implements ITileLayer {
    /**
     * 为 false 时不下载切片，只显示缓存；对所有切片图层有效
     */
    public static boolean mUseAble = true;

    /**
     * Shared by every instance, so at most two tiles download at once across all layers.
     */
    private static final ExecutorService mDownloader = Executors.newFixedThreadPool(2);
    /**
     * Redraw callbacks are posted to the main thread through this handler.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * File names of tiles that are queued or downloading, so repeated draws never queue the same
     * tile twice. It is synchronized because the draw thread and the worker threads both change
     * it.
     */
    private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<String>());
    private TileInfo mTileInfo;
    private String mCacheName = "";
    /**
     * Highest level used for display, and the last level that downloadWMTSAll fetches.
     */
    private int mLodMaxLevels = 18;
    /**
     * Written by stopDownloadWMTSAll and read by the download thread, hence volatile.
     */
    private volatile boolean mStopDownload;

    /**
     * @param cacheName   切片缓存的文件名前缀，为空时用图层名
     * @param urlTemplate 切片地址，?????X、?????Y、?????L 代表列、行、级
     */
    public void setTileInfo(String cacheName, String urlTemplate) {
        mCacheName = cacheName;
        mTileInfo = new TileInfo(urlTemplate);
    }

    @Override
    public void setTileInfo(TileInfo value) {
        mTileInfo = value;
    }

    @Override
    public TileInfo getTileInfo() {
        return mTileInfo;
    }

    public void setLodMaxLevels(int levels) {
        mLodMaxLevels = levels;
    }

    /**
     * The coarsest level whose pixels are no larger than the screen's, up to the maximum level.
     */
    private int Level(double scale) {
        // Example: a level-1 resolution of 0.7 and a scale of 0.2 give a ratio of 3.5, log2 about
        // 1.81, ceiling 2, so level 3. A scale above the level-1 resolution gives 1 or less and is
        // clamped to 1.
        int level = 1 + (int) Math.ceil(Math.log(mTileInfo.getResolution(1) / scale) / Math.log(2));
        return Math.max(1, Math.min(mLodMaxLevels, level));
    }

    /**
     * {first column, first row, last column, last row} of the tiles over the extent at the level.
     */
    private int[] TileRange(int level, double xmin, double ymin, double xmax, double ymax) {
        // span is how far one tile reaches in map units. Columns count rightward from the origin X
        // and rows downward from the origin Y.
        double span = mTileInfo.getResolution(level) * mTileInfo.getTileSize();
        // The grid is 2^level columns by 2^(level-1) rows, twice as wide as it is tall, and
        // indices are clamped into it.
        int cols = 1 << level;
        int rows = 1 << (level - 1);
        // Example: level 2, span 90, origin (-180, 90), x from -100 to 50 and y from -10 to 40.
        // Columns run from floor(80/90)=0 to floor(230/90)=2 and rows from floor(50/90)=0 to
        // floor(100/90)=1, giving {0, 0, 2, 1}. An extent lying wholly off the grid gives a last
        // index below the first, and loops over it run zero times.
        return new int[]{
                Math.max(0, (int) Math.floor((xmin - mTileInfo.getOriginX()) / span)),
                Math.max(0, (int) Math.floor((mTileInfo.getOriginY() - ymax) / span)),
                Math.min(cols - 1, (int) Math.floor((xmax - mTileInfo.getOriginX()) / span)),
                Math.min(rows - 1, (int) Math.floor((mTileInfo.getOriginY() - ymin) / span))};
    }

    private String TileFile(int level, int col, int row) {
        // With no cache name the layer name is the prefix: level 3, column 5, row 2 of a layer
        // named base becomes CacheDir/base_3_5_2.
        return ImageUtils.CacheDir + File.separator + (mCacheName.isEmpty() ? mName : mCacheName)
                + "_" + level + "_" + col + "_" + row;
    }

    @Override
    public void DrawLayer(ScreenDisplay display) {
        // Without tile info or a cache directory there is no grid and no place to look for tiles,
        // so the layer draws nothing.
        if (mTileInfo == null || ImageUtils.CacheDir == null) {
            return;
        }
        IEnvelope extent = display.getExtent();
        int level = Level(display.getScale());
        int[] range = TileRange(level, extent.XMin(), extent.YMin(), extent.XMax(), extent.YMax());
        double span = mTileInfo.getResolution(level) * mTileInfo.getTileSize();
        Canvas canvas = new Canvas(display.getCanvas());
        for (int row = range[1]; row <= range[3]; row++) {
            for (int col = range[0]; col <= range[2]; col++) {
                String file = TileFile(level, col, row);
                // A null result means the tile is not in the cache, and a download is queued
                // below.
                Bitmap tile = ImageUtils.GetImage(file);
                if (tile != null) {
                    // The tile's map corners are turned into screen points and the bitmap is
                    // stretched into that rectangle, so tiles scale with the zoom between levels.
                    PointF topLeft = display.FromMapPoint(new Point(mTileInfo.getOriginX() + col * span, mTileInfo.getOriginY() - row * span));
                    PointF bottomRight = display.FromMapPoint(new Point(mTileInfo.getOriginX() + (col + 1) * span, mTileInfo.getOriginY() - (row + 1) * span));
                    canvas.drawBitmap(tile, null, new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y), null);
                } else if (mUseAble) {
                    // With mUseAble false, missing tiles stay blank and nothing is fetched.
                    Download(mTileInfo.getUrl(level, col, row), file, display.getOnInvalidate());
                }
            }
        }
    }

    private void Download(final String url, final String file, final Runnable onLoaded) {
        // add returns false when the file is already queued, so each tile has at most one fetch in
        // flight.
        if (!mLoading.add(file)) {
            return;
        }
        mDownloader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed or non-image fetch saves nothing and posts no redraw.
                    if (SaveTile(url, file) && onLoaded != null) {
                        // Tiles arriving together give one redraw.
                        mMainHandler.removeCallbacks(onLoaded);
                        // Each saved tile pushes the pending redraw back by 200 ms, so tiles saved
                        // 50 ms apart cause one redraw, 200 ms after the last of them.
                        mMainHandler.postDelayed(onLoaded, 200);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Removed in every case, so the next DrawLayer can queue a failed tile again.
                    mLoading.remove(file);
                }
            }
        });
    }

    /**
     * Stores the answer only when it is an image, so an error page is never cached.
     */
    private static boolean SaveTile(String url, String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 seconds, failing with an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // held in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            // Decoding serves only as a check: a body that is not an image returns false and
            // nothing is written.
            if (BitmapFactory.decodeByteArray(data, 0, data.length) == null) {
                return false;
            }
            File target = new File(file);
            target.getParentFile().mkdirs();
            // Written to a .part file first and then renamed into place, so the cache name only
            // ever holds a complete tile. The result is whether the rename succeeded.
            File part = new File(file + ".part");
            FileOutputStream out = new FileOutputStream(part);
            out.write(data);
            out.close();
            return part.renameTo(target);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches every tile of every level over the extent that is not cached yet. The handler gets
     * H_DOWNLOAD_PROCESS per tile (PROGRESS of SUM done, KEY the tile's file), then
     * H_DOWNLOAD_COMPLETE, H_DOWNLOAD_CANCEL, H_DOWNLOAD_NONETWORK or H_DOWNLOAD_CONFIGERROR.
     */
    @Override
    public void downloadWMTSAll(final Context context, final double xmin, final double ymin, final double xmax, final double ymax, final Handler mainHandler) {
        // Reset before the thread starts, so a stop requested before this call has no effect.
        mStopDownload = false;
        // Each call starts its own thread, and SaveTile runs on it directly rather than through
        // mDownloader.
        new Thread() {
            @Override
            public void run() {
                if (mTileInfo == null || ImageUtils.CacheDir == null) {
                    mainHandler.sendEmptyMessage(WMTS.H_DOWNLOAD_CONFIGERROR);
                    return;
                }
                if (!Network.isNetworkAvailable(context)) {
                    mainHandler.sendEmptyMessage(WMTS.H_DOWNLOAD_NONETWORK);
                    return;
                }
                // The first pass only counts tiles for the progress total; a range of {0, 0, 2, 1}
                // adds 3 × 2 = 6.
                int sum = 0;
                for (int level = 1; level <= mLodMaxLevels; level++) {
                    int[] range = TileRange(level, xmin, ymin, xmax, ymax);
                    sum += (range[2] - range[0] + 1) * (range[3] - range[1] + 1);
                }
                int done = 0;
                for (int level = 1; level <= mLodMaxLevels; level++) {
                    int[] range = TileRange(level, xmin, ymin, xmax, ymax);
                    for (int row = range[1]; row <= range[3]; row++) {
                        for (int col = range[0]; col <= range[2]; col++) {
                            // Checked before each tile, so after a stop the tile in progress
                            // finishes and CANCEL is sent instead of COMPLETE.
                            if (mStopDownload) {
                                mainHandler.sendEmptyMessage(WMTS.H_DOWNLOAD_CANCEL);
                                return;
                            }
                            String file = TileFile(level, col, row);
                            try {
                                // Cached tiles are skipped, and a tile whose fetch fails or is not
                                // an image is passed over. Both still count toward progress, so
                                // PROGRESS counts tiles visited rather than tiles fetched.
                                if (!new File(file).isFile()) {
                                    SaveTile(mTileInfo.getUrl(level, col, row), file);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Message message = mainHandler.obtainMessage(WMTS.H_DOWNLOAD_PROCESS);
                            Bundle data = new Bundle();
                            data.putInt(WMTS.H_DOWNLOAD_PROGRESS, ++done);
                            data.putInt(WMTS.H_DOWNLOAD_SUM, sum);
                            data.putString(WMTS.H_DOWNLOAD_TILE_KEY, file);
                            message.setData(data);
                            mainHandler.sendMessage(message);
                        }
                    }
                }
                mainHandler.sendEmptyMessage(WMTS.H_DOWNLOAD_COMPLETE);
            }
        }.start();
    }

    @Override
    public void stopDownloadWMTSAll() {
        // Only raises the flag; the download thread sees it before its next tile.
        mStopDownload = true;
    }
}
