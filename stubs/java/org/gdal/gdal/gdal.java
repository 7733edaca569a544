/*
 * Replacement of GDAL's Java binding (org.gdal.gdal.gdal): the real binding needs GDAL's native
 * library, which no registry serves. This one opens GeoTIFF files (.tif) only, with the JDK's
 * javax.imageio TIFF reader.
 */
package org.gdal.gdal;

import java.io.File;

public class gdal {

    /**
     * @return null when the file is no readable TIFF, as GDAL does
     */
    public static Dataset Open(String path) {
        try {
            return new Dataset(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
