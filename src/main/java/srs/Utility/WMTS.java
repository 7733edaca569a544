/*
 * Holds constants only: five distinct integer codes, 1 to 5, for download states, and three string
 * keys, so that senders and receivers can agree on values.
 */
package srs.Utility;

public class WMTS {
	
	public static final int H_DOWNLOAD_PROCESS = 1;

	public static final int H_DOWNLOAD_COMPLETE = 2;

	public static final int H_DOWNLOAD_CANCEL = 3;

	public static final int H_DOWNLOAD_NONETWORK = 4;

	public static final int H_DOWNLOAD_CONFIGERROR = 5;
	
	public static final String H_DOWNLOAD_PROGRESS = "PROGRESS";

	public static final String H_DOWNLOAD_SUM = "SUM";

	public static final String H_DOWNLOAD_TILE_KEY = "KEY";
}
