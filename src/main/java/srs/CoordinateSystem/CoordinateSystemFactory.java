/*
 * Wraps a GeoCSType in a new ICoordinateSystem on each call; that object exports the constant's
 * stored WKT.
 */
package srs.CoordinateSystem;

public class CoordinateSystemFactory {

    public static ICoordinateSystem CreateWellKnownGeoCS(final GeoCSType type) {
        return new ICoordinateSystem() {
            @Override
            public String ExportToWkt() {
                return type.wkt;
            }
        };
    }
}
