package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.soil.monitoring.activity.HistoryEnterSampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Until EnterSampleActivity compiles (it needs WelcomeActivity), its history screen is opened directly. */
public class IntakeHistoryTest extends ServerTest {

    /** Job 25: the samples that the intake user verified, newest first, and the end of the list. */
    @Test
    public void historyListsVerifiedSamples() throws Exception {
        assertEquals("登录成功", login(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "zy01", "123456"));
        RecyclerView history = Robolectric.buildActivity(HistoryEnterSampleActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> history.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList(
                "送检样|合肥市蜀山区小庙镇杨店村|NCP-2024-003|李采样|2024-06-02 09:00:00|农产品|蔬菜|已入库",
                "送检样|合肥市蜀山区南岗镇梅花村|NCP-2024-002|李采样|2024-06-01 14:05:00|农产品|小麦|已入库|镉,铅",
                "平行样|合肥市蜀山区南岗镇桂花村|NCP-2024-001|李采样|2024-06-01 14:00:00|农产品|水稻|两优688|已入库|镉,铅,砷",
                "没有更多了"), rows(history));
    }
}
