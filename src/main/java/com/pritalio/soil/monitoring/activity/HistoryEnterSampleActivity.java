/*
 * Pages through the user's historical sample records, with pull-to-refresh and load-more. Each
 * load captures the page number and fetches that page on a worker thread. mHandler then applies
 * the parsed rows on the main thread, the only place dataList and page change. page is the next
 * page to request, or 0 once a short page shows there is no more.
 */
package com.pritalio.soil.monitoring.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritalio.io.interfaces.EndlessRecyclerOnScrollListener;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.sample.LoadMoreAdapter;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史入库样本：分页读取当前用户核验过的样本
 */
public class HistoryEnterSampleActivity extends AppCompatActivity {

    /**
     * Only these fields are copied from each row. optString gives "" for a missing key, so every
     * map has all ten keys.
     */
    private static final String[] KEYS = {"isParallelSample", "location", "sampleCode", "userName", "createTime",
            "factCropType", "factCropTName", "factCropVarieties", "testItems", "status"};
    /**
     * Used as Message.what, to tell a full page from the final, short page.
     */
    private static final int LOADING_COMPLETE = 0x201;
    private static final int LOADING_END = 0x202;
    private LoadMoreAdapter loadMoreAdapter;
    private List<Map<String, String>> dataList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request: 1 after a refresh, 0 once the end is reached.
     */
    private int page = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_enter_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.drawer_item_2_10);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        loadMoreAdapter = new LoadMoreAdapter(dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(loadMoreAdapter);
        getLogData();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the handler clear the list when that page arrives, so a
                // refresh replaces the rows instead of appending.
                page = 1;
                getLogData();
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // page is 0 after the last page, so scrolling to the bottom stops sending
                // requests.
                if (page > 0) {
                    loadMoreAdapter.setLoadState(loadMoreAdapter.LOADING);
                    getLogData();
                }
            }
        });
    }

    //获取历史入库样本数据，page 为 0 表示已加载到底
    private void getLogData() {
        // Captured before the thread starts, so the reply carries the page it asked for even if
        // page changes meanwhile.
        final int pageNumber = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                try {
                    Response httpRsp = OkHttpUtils.get()
                            .addHeader("Authorization", "Bearer " + accesstoken)
                            .url(WebConstants.getServiceURL("/api/TaskObject/QRLog"))
                            .addParams("pageNumber", String.valueOf(pageNumber))
                            .addParams("pageSize", String.valueOf(pageSize))
                            .build()
                            .execute();
                    if (httpRsp.code() == 200) {
                        JSONObject json = new JSONObject(httpRsp.body().string());
                        if (!json.getBoolean("success")) {
                            // When success is false or the status is not 200, nothing is posted,
                            // so page and the list stay as they were.
                            return;
                        }
                        JSONArray dataJson = json.getJSONArray("rows");
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject sampleLog = dataJson.getJSONObject(i);
                            Map<String, String> objSample = new HashMap<>();
                            for (String key : KEYS) {
                                objSample.put(key, sampleLog.optString(key));
                            }
                            rows.add(objSample);
                        }
                        // A page shorter than pageSize marks the end. With 45 rows, pages 1 and 2
                        // bring 20 each and page 3 brings 5, which sends END. With exactly 40,
                        // page 3 comes back empty and ends the list.
                        mHandler.obtainMessage(rows.size() < pageSize ? LOADING_END : LOADING_COMPLETE, pageNumber, 0, rows).sendToTarget();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread while the activity is constructed, so messages are handled on the
     * main looper.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                dataList.clear();
            }
            dataList.addAll((List<Map<String, String>>) msg.obj);
            // After a full page N the next request is N+1; after the end page it is 0.
            page = msg.what == LOADING_END ? 0 : msg.arg1 + 1;
            loadMoreAdapter.setLoadState(msg.what == LOADING_END ? loadMoreAdapter.LOADING_END : loadMoreAdapter.LOADING_COMPLETE);
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
