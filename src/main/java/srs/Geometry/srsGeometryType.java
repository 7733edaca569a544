/*
 * Maps geometry types to integer codes and back through a static map that each constant fills
 * while it is constructed.
 */
package srs.Geometry;

import java.util.HashMap;

/**
 * 几何类型，取值同 shapefile 的图形类型
 */
public enum srsGeometryType {

    Point(1),
    Polyline(3),
    Polygon(5);

    private static HashMap<Integer, srsGeometryType> mappings;

    /**
     * Created lazily because enum constants are built before static field initialisers run, so a
     * map initialised at its declaration would not yet exist.
     */
    private static synchronized HashMap<Integer, srsGeometryType> getMappings() {
        if (mappings == null) {
            mappings = new HashMap<Integer, srsGeometryType>();
        }
        return mappings;
    }

    private int intValue;

    srsGeometryType(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Codes other than 1, 3 and 5 return null.
     */
    public static srsGeometryType forValue(int value) {
        return getMappings().get(value);
    }
}
