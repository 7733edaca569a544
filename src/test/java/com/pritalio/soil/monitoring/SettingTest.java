/*
 * Checks the settings screen, opened from the main screen's drawer after a login and a download of
 * task P003, by reading each setting back from stored properties and then from the code that uses
 * it. A wrong server address makes login fail, the map key shows up in base-map tile URLs, the
 * expiry choice changes the login cache check, and the touch precision reaches MapConstants. The
 * input and choose helpers click a row, act on the newest dialog and confirm it with its positive
 * button. They therefore rely on each row click showing its dialog at once.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapConstants;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.WMTSTileLayer;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.MainActivity;
import com.pritalio.soil.monitoring.activity.SettingActivity;
import com.pritalio.soil.monitoring.statics.UserLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends ServerTest {

    /** Settings opened from the main screen's drawer: server address, Tianditu key, login expiry, photo compression and touch precision are saved to sysConfig and used; label and status fields to the task. */
    @Test
    public void settingsAreSavedAndUsed() throws Exception {
        // A bare host activity, separate from the settings screen, carries the login calls so that
        // login can be retried after each address change.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("登录成功", login(host, "cj01", "123456"));
        download(host, "P003");
        SDKTaskDataDBHelper.getInstance().setTask("P003"); // the collector's current task, as the task manager sets it
        MapHelper.getInstance();
        WMTSTileLayer.mUseAble = false; // no tile server here
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored status field names a field the task lacks, so the row at 45 must show the
        // not-set text instead of the old name.
        PropertyHelper.setTaskProperty("defaultStatusField", "F_Old"); // a field the task no longer has
        clickDrawerItem(main, "系统设置");
        Activity screen = open(main, SettingActivity.class);
        assertEquals("未设置", ((TextView) screen.findViewById(R.id.task_status_field)).getText().toString());

        // The real address is kept so it can be put back after port 1 on loopback makes login
        // fail.
        String address = PropertyHelper.getProperty("IP");
        input(screen, R.id.ip, "127.0.0.1:1");
        assertEquals("127.0.0.1:1", PropertyHelper.getProperty("IP"));
        // Login reads the IP property each time it is called, so the new address applies without
        // rebuilding the host.
        assertTrue(login(host, "cj01", "123456").startsWith("登录失败"));
        input(screen, R.id.ip, address);
        assertEquals("登录成功", login(host, "cj01", "123456"));

        TextView key = screen.findViewById(R.id.tdt);
        assertEquals("", key.getText().toString());
        // With the key empty, the row's hint still shows the setting's caption.
        assertEquals(screen.getString(R.string.setting_tdt), String.valueOf(key.getHint())); // the empty row still shows
        input(screen, R.id.tdt, "key2");
        WMTSTileLayer.mUseAble = false; // new tile layers turn the tile server on again
        main.findViewById(R.id.fab_layer).performClick(); // the base maps in the layer drawer
        // The drawer has to lay out its page and run its posted work before basemap_image can be
        // clicked.
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.basemap_image).performClick();
        // Builds the URL of tile level 1, column 0, row 0 of the first layer. The URL must ask for
        // the imagery layer and end with the new key.
        String tiles = ((WMTSTileLayer) MapHelper.getInstance().getMapControl().getMap().GetLayer(0)).getTileInfo().getUrl(1, 0, 0);
        assertTrue(tiles, tiles.contains("T=img_c&") && tiles.endsWith("&tk=key2"));

        // Item 0 stores "0" hours, and after that the cache check returns an empty string. Item 1
        // shows as 4 hours, and the check returns "101".
        choose(screen, R.id.expiretime, 0);
        assertEquals("0", PropertyHelper.getProperty("EXPIRE_HOURS"));
        assertEquals("", UserLogin.getInstance().checkLogInCache());
        choose(screen, R.id.expiretime, 1);
        assertEquals("4小时", ((TextView) screen.findViewById(R.id.expiretime)).getText().toString());
        assertEquals("101", UserLogin.getInstance().checkLogInCache());

        Switch compress = screen.findViewById(R.id.compress_processed_label_field);
        // The switch starts checked. One click stores "1".
        assertTrue(compress.isChecked());
        compress.performClick();
        assertEquals("1", PropertyHelper.getProperty("COMPRESS_IMG"));

        // Non-numeric input sets an error on the field and leaves the stored value at 20. The
        // dialog stays open, so it is dismissed at 81 before the next input.
        TextView precision = input(screen, R.id.touch_pricision, "abc");
        assertEquals("请输入数字", precision.getError());
        assertEquals("20", PropertyHelper.getProperty("TOUCH_PRICISION"));
        ShadowDialog.getLatestDialog().dismiss();
        input(screen, R.id.touch_pricision, "35");
        assertEquals("35", PropertyHelper.getProperty("TOUCH_PRICISION"));
        // An accepted value is also applied to the MapConstants singleton as an int.
        assertEquals(35, MapConstants.getInstance().TOUCH_PRICISION);

        // each picker preselects its own saved field
        choose(screen, R.id.task_status_field, 3);
        // Picker positions index the task's field list: item 3 of the status picker is F_Status
        // and item 4 of the label picker is F_City.
        assertEquals("F_Status", PropertyHelper.getTaskProperty("defaultStatusField"));
        choose(screen, R.id.task_label_field, 4);
        assertEquals("F_City", PropertyHelper.getTaskProperty("defaultLabelField"));
        screen.findViewById(R.id.task_status_field).performClick();
        // Reopening the status picker shows the saved field as its checked item.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    /** Types into the row's input dialog and confirms; gives the input field. */
    private static TextView input(Activity screen, int row, String text) {
        // Types the text into the dialog's input field and confirms it. The field is returned so
        // callers can read its error after a rejected value.
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.input_text);
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return field;
    }

    /**
     * Checks the given list item in the row's picker and confirms it. The main looper is then
     * idled so the work posted by the confirm finishes before the caller asserts.
     */
    private static void choose(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
