/*
 * Runs the intake screen end to end against the stub server with a shadow Bluetooth printer. One
 * scanned sample is accepted and its printed labels are read back, another is rejected with a
 * reason, a printed label is scanned again, and the history list is checked row by row. contrast
 * computes the WCAG contrast ratio from relative luminances, and shows looks for one exact row in
 * the scan info list.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.soil.monitoring.activity.EnterSampleActivity;
import com.pritalio.soil.monitoring.activity.HistoryEnterSampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class EnterSampleTest extends ServerTest {

    /** The printer connected from the drawer shows as connected there; a scanned parallel sample is accepted with three labels that the screen reads back, another is rejected with a reason; the history shows both, each tagged readably. */
    @Test
    public void scannedSamplesAreAcceptedOrRejectedAndListed() throws Exception {
        Activity screen = Robolectric.buildActivity(EnterSampleActivity.class).setup().get();
        assertEquals("登录成功", login(screen, "zy01", "123456"));
        connectPrinter(screen);
        View root = screen.getWindow().getDecorView();
        // The drawer's status text is only found after layout, so each poll measures and lays out
        // the decor view at 480×2000 before searching it.
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 2000);
            return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("已连接")) != null;
        });

        screen.findViewById(R.id.fab_qr_scan).performClick();
        // scan answers the QR capture screen that the fab started with this text.
        scan(screen, "P001-01_2024-06-01 09:30:00_1_1");
        ListView info = screen.findViewById(R.id.lv_enter_qr_info);
        waitFor(() -> info.getAdapter() != null);
        assertTrue(shows(info, "农产品是否为平行样点：是"));
        screen.findViewById(R.id.btn_sammple_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save confirmation is accepted first; the toast only shows once the server's answer
        // is posted back to the main looper.
        waitFor(() -> "样本已入库".equals(ShadowToast.getTextOfLatestToast()));
        String labels = printed();
        // Splitting on PRINT 1,1 gives one more part than there are occurrences, so 3 labels yield
        // 4 parts.
        assertEquals(3, labels.split("PRINT 1,1").length - 1);
        // The three labels end in _0, _1 and _2, each appearing as a quoted field in the print
        // commands.
        for (int i = 0; i < 3; i++) assertTrue(labels.contains("\"P001-01_2024-06-01 09:30:00_1_" + i + "\""));
        assertTrue(labels.contains("\"NCP-2024-001\""));

        screen.findViewById(R.id.imgbtn_scan).performClick();
        scan(screen, "P002-02__2");
        waitFor(() -> shows(info, "样点类型：土壤"));
        screen.findViewById(R.id.btn_abandon_sample).performClick();
        // The reject dialog takes a reason in its own field before its positive button sends it.
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.input_field_abandon_reason)).setText("包装破损");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "样本已经驳回".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so any toast seen below can only come from this rescan.
        ShadowToast.reset();
        screen.findViewById(R.id.imgbtn_scan).performClick();
        scan(screen, "P001-01_2024-06-01 09:30:00_1_0"); // a label printed at intake, read back
        // Waits for either outcome. Asserting that no toast came then shows that the label printed
        // at intake was read back without an error.
        waitFor(() -> shows(info, "样点类型：农产品") || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        clickDrawerItem(screen, "历史入库样本");
        RecyclerView history = open(screen, HistoryEnterSampleActivity.class).findViewById(R.id.recycler_view);
        // Six items: five sample rows and a footer whose text says there is nothing more to load.
        waitFor(() -> history.getAdapter().getItemCount() == 6);
        List<String> rows = rows(history);
        // Each row is its visible texts joined by |. The rejected sample comes first, and its
        // state ends the row.
        assertTrue(rows.get(0), rows.get(0).startsWith("送检样|合肥市庐阳区三十岗乡陶冲村|TR-2024-102|") && rows.get(0).endsWith("|土壤|潮土|已驳回"));
        assertTrue(rows.get(1), rows.get(1).startsWith("平行样|合肥市蜀山区南岗镇桂花村|NCP-2024-001|") && rows.get(1).contains("|水稻|两优688|已入库|"));
        assertEquals("没有更多了", rows.get(5));
        TextView tag = history.getChildAt(1).findViewById(R.id.tv_is_parallel);
        int background = ((ColorDrawable) tag.getBackground()).getColor();
        // 4.5 is the WCAG AA minimum ratio for normal text.
        assertTrue("the tag's text is readable on it", contrast(tag.getCurrentTextColor(), background) >= 4.5);
    }

    /**
     * Luminances lie in 0..1, so the ratio runs from 1 for equal colours to 21 for black on white:
     * (1 + 0.05) / (0 + 0.05) = 21.
     */
    private static double contrast(int color, int other) {
        float a = Color.luminance(color), b = Color.luminance(other);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /**
     * Items are compared with equals, so they must be the exact strings; an empty adapter gives
     * false.
     */
    private static boolean shows(ListView list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (row.equals(list.getAdapter().getItem(i))) return true;
        return false;
    }
}
