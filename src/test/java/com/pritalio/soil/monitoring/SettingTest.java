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
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.SettingActivity;
import com.pritalio.soil.monitoring.statics.UserLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends ServerTest {

    /** Job 22: server address, login expiry, photo compression and touch precision are saved to sysConfig and used. */
    @Test
    public void settingsAreSavedAndUsed() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("登录成功", login(host, "cj01", "123456"));
        SDKTaskDataDBHelper.getInstance().setTask("P003"); // the collector's current task, as the task manager sets it
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        String address = PropertyHelper.getProperty("IP");
        input(screen, R.id.ip, "127.0.0.1:1");
        assertEquals("127.0.0.1:1", PropertyHelper.getProperty("IP"));
        assertTrue(login(host, "cj01", "123456").startsWith("登录失败"));
        input(screen, R.id.ip, address);
        assertEquals("登录成功", login(host, "cj01", "123456"));

        choose(screen, R.id.expiretime, 0);
        assertEquals("0", PropertyHelper.getProperty("EXPIRE_HOURS"));
        assertEquals("", UserLogin.getInstance().checkLogInCache());
        choose(screen, R.id.expiretime, 1);
        assertEquals("4小时", ((TextView) screen.findViewById(R.id.expiretime)).getText().toString());
        assertEquals("101", UserLogin.getInstance().checkLogInCache());

        Switch compress = screen.findViewById(R.id.compress_processed_label_field);
        assertTrue(compress.isChecked());
        compress.performClick();
        assertEquals("1", PropertyHelper.getProperty("COMPRESS_IMG"));

        TextView precision = input(screen, R.id.touch_pricision, "abc");
        assertEquals("请输入数字", precision.getError());
        assertEquals("20", PropertyHelper.getProperty("TOUCH_PRICISION"));
        ShadowDialog.getLatestDialog().dismiss();
        input(screen, R.id.touch_pricision, "35");
        assertEquals("35", PropertyHelper.getProperty("TOUCH_PRICISION"));
        assertEquals(35, MapConstants.getInstance().TOUCH_PRICISION);
    }

    /** Types into the row's input dialog and confirms; gives the input field. */
    private static TextView input(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.input_text);
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return field;
    }

    private static void choose(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
