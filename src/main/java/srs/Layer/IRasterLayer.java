/*
 * Extends ILayer with a GDAL Dataset as raster source, an overview level, a device-space RectF
 * extent and a real-size envelope.
 */
package srs.Layer;

import android.graphics.RectF;

import org.gdal.gdal.Dataset;

import srs.Geometry.IEnvelope;
import srs.Utility.sRSException;

/**
 * @Description: 栅格图层接口
 */
public interface IRasterLayer extends ILayer {
    RectF getDeviceExtent();

    void setRasterData(Dataset value) throws sRSException, Exception;

    Dataset getRasterData();

    int getOverview();

    void setOverview(int value);

    IEnvelope getRealSize();
}
