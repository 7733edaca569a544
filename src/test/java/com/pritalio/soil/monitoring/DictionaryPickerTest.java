/*
 * Checks the cascade dictionary field on the object editor. After logging in and downloading task
 * P003, it adds a field of the cascade type and a small region tree, opens the attribute page and
 * confirms the picker without choosing. It then reads the stored value from DAT_ATTRIBUTES and the
 * row's shown text. row finds the field's row in the list by its label.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.io.data.DICManage;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.WMTSTileLayer;
import com.pritalio.soil.monitoring.activity.ObjectEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DictionaryPickerTest extends ServerTest {

    /** A task field of the cascade dictionary type: the entry picked on each level is stored as its codes joined by "-" and shown by name. */
    @Test
    public void cascadePickIsStoredAndShown() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("登录成功", login(host, "cj01", "123456"));
        download(host, "P003");
        SDKTaskDataDBHelper.getInstance().setTask("P003");
        // the field and its dictionary as the download stores a server's fields and dictionaries
        FieldsManage.addField("99", "F_Region", "地区", "8", "dq", "0", "1", "0", "", "", "1", "", "", "3", "3");
        // Each entry is code, parent code and name, with -1 marking a top level. The asserted
        // 1-2-3 is the first entry on each level: 安徽省, then 合肥市 under 1, then 蜀山区 under 2.
        String[][] dic = {{"1", "-1", "安徽省"}, {"2", "1", "合肥市"}, {"3", "2", "蜀山区"}, {"4", "2", "庐阳区"}, {"5", "1", "六安市"}, {"6", "-1", "江苏省"}};
        for (String[] d : dic) DICManage.addDic(d[0], d[1], d[2], "dq");
        MapHelper.getInstance();
        WMTSTileLayer.mUseAble = false; // no tile server here

        Activity editor = Robolectric.buildActivity(ObjectEditActivity.class,
                new Intent().putExtra("pritalio.object.id", "P003-01").putExtra("pritalio.geometry.type", 1)).setup().get();
        editor.findViewById(R.id.navigation_object_attr).performClick();
        // Idling the main looper lets the attribute list bind its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = editor.findViewById(R.id.list);
        row(list).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with no choice made means the stored value is the picker's first entry on
        // each level.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // _open gives access to DB for the raw query; _close follows once the cursor is closed.
        SDKTaskDataDBHelper.getInstance()._open();
        try (Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery("select F_Region from DAT_ATTRIBUTES where FK_OBJECT='P003-01'", null)) {
            cursor.moveToNext();
            assertEquals("1-2-3", cursor.getString(0));
        }
        SDKTaskDataDBHelper.getInstance()._close();
        // text joins the row's visible texts with |, so the label and the names joined by - come
        // out as one string.
        assertEquals("地区|安徽省-合肥市-蜀山区", text(row(list)));
    }

    /**
     * rows lays the list out first so its children exist. From the label view it climbs parents
     * until it reaches the list's direct child, the row that takes the click.
     */
    private static View row(RecyclerView list) {
        rows(list);
        View row = find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("地区"));
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }
}
