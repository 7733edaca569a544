/*
 * Holds one process-wide Android Context in a static field that starts as null.
 */
package srs.Utility;

import android.content.Context;

public class ContextUtil {
	
	public static Context applicationContext=null;
}
