/*
 * Replacement of GDAL's Java binding (org.gdal.gdal.Dataset): the real binding needs GDAL's native
 * library, which no registry serves. A GeoTIFF read whole with the JDK's javax.imageio TIFF reader:
 * its pixels, and its georeference from the ModelPixelScale and ModelTiepoint tags.
 */
package org.gdal.gdal;

import org.gdal.gdalconst.gdalconst;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

public class Dataset {
    private static final int MODEL_PIXEL_SCALE = 33550;
    private static final int MODEL_TIEPOINT = 33922;

    private final Raster raster;
    private final double[] geoTransform = {0, 1, 0, 0, 0, 1};

    Dataset(File file) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(file);
        if (in == null) {
            throw new IOException("Cannot open " + file);
        }
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            raster = image.getRaster();
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
            TIFFField scale = dir.getTIFFField(MODEL_PIXEL_SCALE);
            TIFFField tie = dir.getTIFFField(MODEL_TIEPOINT);
            if (scale != null && tie != null) {
                double[] s = scale.getAsDoubles();
                double[] t = tie.getAsDoubles();
                // tiepoint (I, J, K, X, Y, Z): raster pixel (I, J) lies at (X, Y)
                geoTransform[0] = t[3] - t[0] * s[0];
                geoTransform[1] = s[0];
                geoTransform[3] = t[4] + t[1] * s[1];
                geoTransform[5] = -s[1];
            }
            reader.dispose();
        } finally {
            in.close();
        }
    }

    public int GetRasterXSize() {
        return raster.getWidth();
    }

    public int GetRasterYSize() {
        return raster.getHeight();
    }

    public int GetRasterCount() {
        return raster.getNumBands();
    }

    /**
     * {x of the top-left corner, pixel width, 0, y of the top-left corner, 0, -pixel height}
     */
    public double[] GetGeoTransform() {
        return geoTransform.clone();
    }

    /**
     * Reads the window (xoff, yoff, xsize, ysize) resampled (nearest pixel) to buf_xsize x buf_ysize
     * into array, band after band (bands numbered from 1; null means all). Only GDT_Byte.
     */
    public int ReadRaster(int xoff, int yoff, int xsize, int ysize, int buf_xsize, int buf_ysize,
                          int buf_type, byte[] array, int[] band_list) {
        if (buf_type != gdalconst.GDT_Byte || xoff < 0 || yoff < 0
                || xoff + xsize > GetRasterXSize() || yoff + ysize > GetRasterYSize()) {
            return gdalconst.CE_Failure;
        }
        int bands = band_list == null ? GetRasterCount() : band_list.length;
        int i = 0;
        for (int b = 0; b < bands; b++) {
            int band = band_list == null ? b : band_list[b] - 1;
            for (int y = 0; y < buf_ysize; y++) {
                int sy = yoff + (int) ((y + 0.5) * ysize / buf_ysize);
                for (int x = 0; x < buf_xsize; x++) {
                    int sx = xoff + (int) ((x + 0.5) * xsize / buf_xsize);
                    array[i++] = (byte) Math.min(255, raster.getSample(sx, sy, band));
                }
            }
        }
        return gdalconst.CE_None;
    }
}
