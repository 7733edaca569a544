/*
 * Replacement of GDAL's Java binding (org.gdal.gdalconst): the real binding needs GDAL's native
 * library, which no registry serves. Only the constants the replacement Dataset understands.
 */
package org.gdal.gdalconst;

public class gdalconst {
    public static final int CE_None = 0;
    public static final int CE_Failure = 3;
    public static final int GDT_Byte = 1;
}
