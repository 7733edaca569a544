package com.pritalio.soil.monitoring.statics;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pritalio.soil.monitoring.R;

public class Help {

    public static void About(Context context){
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_4_1)
                .setMessage("版权所有：示例公司")
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The support layout is inflated without a parent and used as the dialog's whole content view.
     */
    public static void Support(Context context){
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_4_3)
                .setView(View.inflate(context,R.layout.dialog_support,null))
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
