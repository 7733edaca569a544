/*
 * Enumerates file kinds, each tied to an integer code, and maps codes back to constants. Each
 * constructor registers its constant in a shared static map. forValue(3) returns ROI, forValue(-1)
 * returns Null, and an unregistered code such as 7 returns null.
 */
package srs.Utility;

import java.util.HashMap;

public enum fileType {

	Null  (-1),
	Raster(0),
	Vector(1),
	Table(2),
	ROI(3);
	
    private static java.util.HashMap<Integer, fileType> mappings;
    /**
     * The map is created lazily because the enum constants are constructed before any static field
     * initializer could run.
     */
    private static synchronized HashMap<Integer, fileType> getMappings()    {
        if (mappings == null)
        {
            mappings = new HashMap<Integer, fileType>();
        }
        return mappings;
    }

    private int intValue;
    fileType(int value)
    {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue()
    {
        return intValue;
    }

    public static fileType forValue(int value)
    {
        return getMappings().get(value);
    }
}
