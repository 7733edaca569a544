/*
 * Each constant holds its WKT text, which the factory's coordinate system exports unchanged, for
 * example into a shapefile's .prj.
 */
package srs.CoordinateSystem;

/**
 * 地理坐标系（经纬度）
 */
public enum GeoCSType {
    GeoCS_WGS_1984("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");

    final String wkt;

    GeoCSType(String wkt) {
        this.wkt = wkt;
    }
}
