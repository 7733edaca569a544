/*
 * Static helpers that show settings dialogs, save the chosen value with PropertyHelper under a
 * given key, echo it into a TextView and confirm with a toast. The two text dialogs are created,
 * shown, and only then given their positive-button listener, so invalid input leaves the dialog
 * open. The single-choice dialog keeps the current pick in a static field shared by every call.
 */
package com.pritalio.soil.monitoring.control;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.pritalio.io.map.MapConstants;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;

import java.util.List;

public class Dialog {

    /**
     * Shows a text input dialog; on valid input saves it under key, shows it in textView and runs saved.
     */
    public static void TextInput(Context context, TextView textView, String key, int title, Runnable saved) {

        //解决点击Dialog以外区域Dialog消失的问题需要用创建实例的方式
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(R.layout.dialog_input)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // Touching outside does not cancel the dialog; only the buttons or back close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        //当对话框未显示时findViewById返回null
        final TextInputEditText textEdit = alertDialog.findViewById(R.id.input_text);

        // Because this listener replaces the default one after show(), the dialog no longer closes
        // by itself; it closes only when validation passes.
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputValidate.Vali(textEdit)) {
                    String newVal = String.valueOf(textEdit.getText());
                    PropertyHelper.setProperty(key, newVal);
                    textView.setText(newVal);
                    // saved runs after the value is stored and displayed, and before the dialog
                    // closes.
                    saved.run();
                    alertDialog.dismiss();
                    Toast.makeText(view.getContext(), "设置已保存", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //获取dialog的确定button，并设置点击事件
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }

    /**
     * Same flow as TextInput, but with a numeric keyboard and ValiNum validation, and the value is
     * also copied into MapConstants.TOUCH_PRICISION; there is no callback.
     */
    public static void TextInputNum(Context context, TextView textView, String key, int title) {

        //解决点击Dialog以外区域Dialog消失的问题需要用创建实例的方式
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(R.layout.dialog_input)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        //当对话框未显示时findViewById返回null
        final TextInputEditText textEdit = alertDialog.findViewById(R.id.input_text);
        textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputValidate.ValiNum(textEdit)) {
                    String newVal = String.valueOf(textEdit.getText());
                    PropertyHelper.setProperty(key, newVal);
                    // The property is written before this parse, so a value Integer.valueOf
                    // rejects leaves the property saved but TOUCH_PRICISION unchanged.
                    MapConstants.getInstance().TOUCH_PRICISION = Integer.valueOf(newVal);
                    textView.setText(newVal);
                    alertDialog.dismiss();
                    Toast.makeText(view.getContext(), "设置已保存", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //获取dialog的确定button，并设置点击事件
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }

    /**
     * Holds the last picked index across all RadioButton dialogs and starts at 0.
     */
    private static int checkedItem = 0;

    /**
     * enums holds the labels shown, and values holds the strings stored at the same indices; index
     * preselects a row.
     */
    public static void RadioButton(Context context, TextView textView, String key, int title, String[] enums, List<String> values, int index) {

        //解决点击Dialog以外区域Dialog消失的问题需要用创建实例的方式
        if (index >= 0) {
            // A negative index leaves checkedItem as the previous dialog left it. For example,
            // index -1 after an earlier pick of 2 stores values.get(2) if confirmed without a tap.
            checkedItem = index;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(enums, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in enums.
                        checkedItem = which;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same index reads both lists, so values needs at least as many
                        // entries as enums.
                        PropertyHelper.setProperty(key, values.get(checkedItem));
                        textView.setText(enums[checkedItem]);
                        dialog.dismiss();
                        Toast.makeText(context, "设置已保存", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
