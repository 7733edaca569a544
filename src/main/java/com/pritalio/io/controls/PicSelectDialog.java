/*
 * An AlertDialog subclass whose only member is a protected constructor that passes the context on.
 */
package com.pritalio.io.controls;

import android.app.AlertDialog;
import android.content.Context;

public class PicSelectDialog extends AlertDialog {
    protected PicSelectDialog(Context context) {
        super(context);
    }
}
