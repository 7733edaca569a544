package srs.Layer;

import android.content.Context;
import android.os.Handler;

import srs.Layer.wmts.TileInfo;

/**
 * @Description: 切片图层
 */
public interface ITileLayer extends ILayer {

    TileInfo getTileInfo();

    /**
     * Tile scheme used to locate and request tiles.
     */
    void setTileInfo(TileInfo value);

    /**
     * 下载指定范围 的WMTS切片
     *
     * @param context     context
     * @param xmin        xmin
     * @param ymin        ymin
     * @param xmax        xmax
     * @param ymax        ymax
     * @param mainHandler mainHandler
     */
    void downloadWMTSAll(Context context, double xmin, double ymin, double xmax, double ymax, Handler mainHandler);

    /**
     * Stops a download started by downloadWMTSAll.
     */
    void stopDownloadWMTSAll();
}
