/*
 * Shows a short toast with the message on the given context.
 */
package cc.fenlabex.tscprint;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
