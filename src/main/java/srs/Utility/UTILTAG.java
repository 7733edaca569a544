/*
 * Defines five public string constants with fixed values for other classes to share.
 */
package srs.Utility;

public class UTILTAG {

	public static final String TAGDB="DB";
	public static final String SETTING_BASE="SETTING_BASE";
	public static final String TAGGEOINDEX="GEOINDEX";
	public static final String TAGRASTER="RASTER";
	public static final String TAGTOUCHFORLOCATION="TOUCH_FOR_LOCATION";
}
