/*
 * Walks the lab user jc01 through receiving a scanned batch, registering a tested sample, and
 * reading both history screens. Batch scans on the package screen first show an unknown code's
 * toast and then a known batch's code, type and status. With the address pointed at an unreachable
 * port, a reject and a receipt each end in a failure toast. Once the address is restored, the
 * receipt succeeds. The sample scan screen registers one sample, and the histories list the
 * batches and samples. The history load fails again when the address is broken once more. Server
 * results arrive asynchronously, so each step polls waitFor on toast text or view state.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.HistoryTestPackageActivity;
import com.pritalio.soil.monitoring.activity.HistoryTestSampleActivity;
import com.pritalio.soil.monitoring.activity.SacnTestedSampleActivity;
import com.pritalio.soil.monitoring.activity.TestPackageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TestPackageTest extends ServerTest {

    /** The lab receives a scanned batch, records a tested sample from its packing label, and both histories show them. */
    @Test
    public void batchIsReceivedAndTestedSampleRecorded() throws Exception {
        Activity screen = Robolectric.buildActivity(TestPackageActivity.class).setup().get();
        assertEquals("登录成功", login(screen, "jc01", "123456"));

        // Clearing the toasts makes the null check at 151 wait for this scan's toast, not one left
        // over from earlier.
        ShadowToast.reset();
        screen.findViewById(R.id.fab_qr_scan).performClick();
        scan(screen, "B0009");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("扫码失败，请确认是正确的二维码", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.fab_qr_scan).performClick();
        scan(screen, "B0001");
        TextView status = screen.findViewById(R.id.tv_package_status);
        // The status text is set only when the batch lookup returns, so the test waits for it
        // before reading the other fields.
        waitFor(() -> "待接收".equals(status.getText().toString()));
        assertEquals("PC20240601001", ((TextView) screen.findViewById(R.id.tv_pack_code)).getText().toString());
        assertEquals("农产品", ((TextView) screen.findViewById(R.id.tv_sample_type)).getText().toString());
        // the server out of reach: a reject and a receipt that fail say so
        String address = PropertyHelper.getProperty("IP");
        // Port 1 on loopback refuses connections, which drives the failure path of both the reject
        // and the receipt.
        PropertyHelper.setProperty("IP", "127.0.0.1:1");
        screen.findViewById(R.id.btn_abandon_package).performClick();
        AlertDialog reject = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) reject.findViewById(R.id.input_field_abandon_reason)).setText("标签破损");
        reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into "null", which fails the prefix check, so
        // polling goes on until the failure toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("操作失败，"));
        screen.findViewById(R.id.btn_package_receive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("批次入库失败，"));
        PropertyHelper.setProperty("IP", address);
        screen.findViewById(R.id.btn_package_receive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "批次已入库".equals(ShadowToast.getTextOfLatestToast()));

        clickDrawerItem(screen, "样品扫码");
        Activity tested = open(screen, SacnTestedSampleActivity.class);
        ListView info = tested.findViewById(R.id.lv_tested_info);
        tested.findViewById(R.id.btn_scan).performClick();
        // This sample code is not found. The list adapter is still set, so the test waits for the
        // adapter and then reads the failure toast.
        scan(tested, "P001-03_PC20240601001-03");
        waitFor(() -> info.getAdapter() != null);
        assertEquals("样品登记失败，未找到该样品", ShadowToast.getTextOfLatestToast());
        tested.findViewById(R.id.btn_scan).performClick();
        scan(tested, "P001-01_PC20240601001-01");
        // The matching code fills the list, and its first item shows the registered sample code.
        waitFor(() -> info.getAdapter().getCount() > 0);
        assertEquals("样品已登记", ShadowToast.getTextOfLatestToast());
        assertEquals("样品编码：NCP-2024-001", info.getAdapter().getItem(0));

        clickDrawerItem(screen, "已完成批次");
        RecyclerView batches = open(screen, HistoryTestPackageActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> batches.getAdapter().getItemCount() == 2);
        List<String> rows = rows(batches);
        // The first batch row joins type, batch code, sample count and sender with "|". Any text
        // may follow before the final status.
        assertTrue(rows.get(0), rows.get(0).matches("农产品\\|批次编号：PC20240601001\\|样品数量：2\\|送样人：赵流转\\|.*\\|已入库"));

        clickDrawerItem(screen, "已完成样品");
        RecyclerView samples = open(screen, HistoryTestSampleActivity.class).findViewById(R.id.recycler_view);
        // Four sample rows are expected. The first three are checked in order: the tested sample
        // comes first, then two in the received state.
        waitFor(() -> samples.getAdapter().getItemCount() == 4);
        rows = rows(samples);
        assertTrue(rows.get(0), rows.get(0).contains("NCP-2024-001") && rows.get(0).contains("已检测"));
        assertTrue(rows.get(1), rows.get(1).contains("NCP-2024-002") && rows.get(1).contains("已入库"));
        assertTrue(rows.get(2), rows.get(2).contains("NCP-2024-001") && rows.get(2).contains("已入库"));
        // The address is broken again so that reopening the sample history exercises its
        // load-failure toast.
        PropertyHelper.setProperty("IP", "127.0.0.1:1");
        clickDrawerItem(screen, "已完成样品");
        open(screen, HistoryTestSampleActivity.class);
        waitFor(() -> "历史检测样本获取失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
