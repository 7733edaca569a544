/*
 * Replacement of GDAL's Java binding (org.gdal.ogr.Geometry): the real binding needs GDAL's native
 * library (gdalalljni), which no registry serves. This one hands WKB and WKT on to JTS
 * (org.locationtech.jts:jts-core) and writes WKT the way OGR does: "LINESTRING (1 2,3 4)".
 */
package org.gdal.ogr;

import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTWriter;

public class Geometry {
    private final org.locationtech.jts.geom.Geometry geometry;

    private Geometry(org.locationtech.jts.geom.Geometry geometry) {
        this.geometry = geometry;
    }

    public static Geometry CreateFromWkb(byte[] wkb) {
        try {
            return new Geometry(new WKBReader().read(wkb));
        } catch (ParseException e) {
            throw new RuntimeException("Invalid WKB: " + e.getMessage(), e);
        }
    }

    public String ExportToWkt() {
        return new WKTWriter().write(geometry).replace(", ", ",");
    }
}
