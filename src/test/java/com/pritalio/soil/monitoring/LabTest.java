package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.HistoryTestPackageActivity;
import com.pritalio.soil.monitoring.activity.HistoryTestSampleActivity;
import com.pritalio.soil.monitoring.activity.SacnTestedSampleActivity;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Until TestPackageActivity compiles (it needs WelcomeActivity), its screens are opened directly and the batch receipt is sent as it sends it. */
public class LabTest extends ServerTest {

    /** Jobs 29 and 30: a tested sample is recorded from its packing label; the batch and sample histories show the lab's work. */
    @Test
    public void testedSampleIsRecordedAndHistoriesShowIt() throws Exception {
        assertEquals("登录成功", login(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "jc01", "123456"));
        Activity tested = Robolectric.buildActivity(SacnTestedSampleActivity.class).setup().get();
        ListView info = tested.findViewById(R.id.lv_tested_info);
        tested.findViewById(R.id.btn_scan).performClick();
        scan(tested, "P001-01_PC20240601001-01");
        waitFor(() -> info.getAdapter() != null);
        assertEquals("样品登记失败，该样品所在批次尚未入库", ShadowToast.getTextOfLatestToast());

        OkHttpUtils.post().addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                .url(WebConstants.getServiceURL("/api/TaskObject/verify"))
                .addParams("id", "B0001").addParams("type", "1").addParams("status", "1").build().execute();
        tested.findViewById(R.id.btn_scan).performClick();
        scan(tested, "P001-01_PC20240601001-01");
        waitFor(() -> info.getAdapter().getCount() > 0);
        assertEquals("样品已登记", ShadowToast.getTextOfLatestToast());
        assertEquals("样品编码：NCP-2024-001", info.getAdapter().getItem(0));
        assertEquals("填装批次：PC20240601001", info.getAdapter().getItem(4));

        RecyclerView batches = Robolectric.buildActivity(HistoryTestPackageActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> batches.getAdapter().getItemCount() == 2);
        List<String> rows = rows(batches);
        assertTrue(rows.get(0), rows.get(0).matches("农产品\\|批次编号：PC20240601001\\|样品数量：2\\|送样人：赵流转\\|联系方式：13800000104\\|接收时间：.*\\|已入库"));

        RecyclerView samples = Robolectric.buildActivity(HistoryTestSampleActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> samples.getAdapter().getItemCount() == 4);
        rows = rows(samples);
        assertTrue(rows.get(0), rows.get(0).startsWith("平行样|合肥市蜀山区南岗镇桂花村|NCP-2024-001|李采样|") && rows.get(0).endsWith("|已检测|镉,铅,砷"));
        assertTrue(rows.get(1), rows.get(1).contains("|NCP-2024-002|") && rows.get(1).contains("|已入库|"));
        assertTrue(rows.get(2), rows.get(2).contains("|NCP-2024-001|") && rows.get(2).contains("|已入库|"));
    }
}
