/*
 * Drives the batch-packing screen as lz01 against the stub server with a shadow printer. It
 * creates a batch through the add dialog, whose district must come from the list. It opens the new
 * batch's samples to print and delete one, deletes an older batch's two samples with overlapping
 * confirmations, and prints a batch label. It then posts twenty batches straight to the server
 * API, deletes one, and drags the list to load page 2. Finally it checks the failure toasts with
 * the server stopped and with an empty test-unit list.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.PackActivity;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.server.SurveyServer;

public class PackTest extends ServerTest {

    /** A new batch takes the samples accepted at intake; its samples, its label, delete and the paged list. */
    @Test
    public void batchIsCreatedOpenedPrintedDeletedAndPaged() throws Exception {
        // Logs in on a plain host activity, so the pack screen opens with the user already cached.
        login(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "lz01", "123456");
        Activity screen = Robolectric.buildActivity(PackActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_packs);
        TextView count = screen.findViewById(R.id.tv_package_count);
        // The count text shows that the list finished loading; one batch exists in the server's
        // data from the start.
        waitFor(() -> "1个填装批次".equals(count.getText().toString()));
        connectPrinter(screen);

        screen.findViewById(R.id.fab_pack_add).performClick();
        // The add dialog is waited on until its test-unit spinner exists.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_test_unit) != null);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.input_transport_user)).setText("周运输");
        ((TextView) add.findViewById(R.id.input_transport_company)).setText("顺达物流");
        TextView district = add.findViewById(R.id.autoCompleteTextView);
        district.setText("蜀山区");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Typed text that is not a list entry is refused with an error on the field and creates no
        // batch; the accepted entry carries the code in parentheses.
        assertEquals("请从列表中选择区县", district.getError());
        district.setText("蜀山区(340104)");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2个填装批次".equals(count.getText().toString()));
        List<String> rows = rows(list);
        // The new batch comes first in the list; its code is PC followed by 11 digits.
        assertTrue(rows.get(0), rows.get(0).matches("农产品\\|批次编号：PC\\d{11}\\|检测单位：省农产品质量检测中心\\|样品数量：1\\|.*"));
        // replaceAll keeps only the captured code, for example a row holding 批次编号：PC12345678901
        // gives PC12345678901.
        String code = rows.get(0).replaceAll(".*批次编号：(PC\\d+).*", "$1");

        // its sample: the one accepted at intake and in no batch yet, with its packing label
        list.getChildAt(0).performClick();
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView) != null);
        ListView samples = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // getView with a null convertView builds the row fresh, so its buttons can be clicked
        // without laying out the dialog.
        View sample = samples.getAdapter().getView(0, null, samples);
        // The sample's secondary code is the batch code plus -01.
        assertTrue(text(sample), text(sample).startsWith("打印|送检样|二次编码：" + code + "-01|制样人：王制样|制样时间：2024-06-02 09:00:00|"));
        sample.findViewById(R.id.btn_sample_print).performClick();
        // The label's QR content joins the sample's code and its secondary code with _.
        assertTrue(printed().contains("QRCODE 10,90,L,5,A,0,\"P001-03_" + code + "-01\""));
        sample.findViewById(R.id.btn_sample_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> samples.getAdapter().getCount() == 0);
        assertEquals("样本删除成功", ShadowToast.getTextOfLatestToast());

        // the older batch's two samples deleted in turn, the first one's answer arriving while the second's is confirmed
        list.getChildAt(1).performClick();
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView) != null);
        ListView older = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        View second = older.getAdapter().getView(1, null, older);
        older.getAdapter().getView(0, null, older).findViewById(R.id.btn_sample_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        second.findViewById(R.id.btn_sample_delete).performClick();
        // The second confirmation is taken before the first delete's answer arrives, and it is
        // only accepted once the list has shrunk to one.
        AlertDialog confirmSecond = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> older.getAdapter().getCount() == 1);
        confirmSecond.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> older.getAdapter().getCount() == 0);

        // Child 0 is still the new batch; its label must hold the quoted batch code and a QR code
        // field.
        list.getChildAt(0).findViewById(R.id.btn_pack_print).performClick();
        String label = printed();
        assertTrue(label, label.contains("\"" + code + "\"") && label.contains("QRCODE 10,90,L,5,A,0,\"B0002\""));

        // twenty batches from elsewhere, then the new one deleted: page 1 holds 20 of 21, the end of the list loads page 2
        for (int i = 0; i < 20; i++)
            OkHttpUtils.post().addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                    .url(WebConstants.getServiceURL("/api/Batch")).addParams("data", "['-1','340103','U02','吴运输','顺达物流','2']").build().execute();
        // Deleting the new batch leaves 1 + 20 = 21 batches, which the count shows after the list
        // reloads.
        list.getChildAt(0).findViewById(R.id.btn_pack_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "21个填装批次".equals(count.getText().toString()));
        assertEquals("批次删除成功", ShadowToast.getTextOfLatestToast());
        // The 21 items are page 1's 20 batches plus a footer. After page 2 loads there are 22, and
        // item 20 is the one batch that page 2 adds.
        assertEquals(21, list.getAdapter().getItemCount());
        // Laid out at 480×600 so the list can scroll; the drag from y 500 to -20000 carries it far
        // past the end, which loads the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 240, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 240, -20000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 240, -20000, 0));
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        rows = rows(list);
        assertTrue(rows.get(20), rows.get(20).contains("批次编号：PC20240601001"));

        // the server down: the list says so; back with no test unit: no new batch is offered
        server.stop();
        // With the server stopped, a fresh pack screen shows the load failure toast.
        Activity again = Robolectric.buildActivity(PackActivity.class).setup().get();
        waitFor(() -> "填装批次获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        Path store = new File(data, "store.json").toPath();
        // replaceFirst renames the units array to u and puts an empty units array before it, so
        // the restarted server lists no test units.
        Files.write(store, new String(Files.readAllBytes(store), UTF_8).replaceFirst("\"units\": ?\\[", "\"units\":[],\"u\":[").getBytes(UTF_8));
        // The restarted server listens on a new port, so IP is set again and the user logs in once
        // more.
        server = SurveyServer.start(0, data);
        PropertyHelper.setProperty("IP", "127.0.0.1:" + server.getPort());
        assertEquals("登录成功", login(again, "lz01", "123456"));
        again.findViewById(R.id.fab_pack_add).performClick();
        waitFor(() -> "检测单位获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // No add dialog was shown, so the latest dialog has no test-unit spinner.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner_test_unit));
    }
}
