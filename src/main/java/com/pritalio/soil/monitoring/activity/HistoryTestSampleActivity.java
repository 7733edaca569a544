/*
 * Shows a paged list of past test sample records from the "/api/TaskObject/QRLog" endpoint, with
 * pull-to-refresh and more rows loaded on scroll. getLogData captures the current page, fetches it
 * on a worker thread and posts either the rows, kept as whole JSONObjects, or an error to
 * mHandler. mHandler runs on the main thread and is the only code that appends to dataList or
 * advances page. A refresh empties the list and resets page to 1 before fetching again.
 */
package com.pritalio.soil.monitoring.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritalio.io.interfaces.EndlessRecyclerOnScrollListener;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.sample.HistoryTestSampleAdapter;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTestSampleActivity extends AppCompatActivity implements View.OnClickListener{

    private HistoryTestSampleAdapter historyTestSampleAdapter;
    /**
     * Passed to the adapter as its data; rows are appended here only in mHandler and the list is
     * emptied on refresh.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private JSONObject sampleLog = null;
    /**
     * Message.what codes that the worker thread posts to mHandler.
     */
    private static final int LOADING_COMPLETE = 0x201;
    private static final int LOADING_ERROR = 0x202;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request, starting at 1; it grows by one only when the rows for that exact page
     * arrive.
     */
    private int page = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_enter_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("历史检测样本信息");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        //加载历史检测样本数据
        getLogData();
        //对数据集进行设置
        historyTestSampleAdapter = new HistoryTestSampleAdapter(dataList);
        // The first fetch starts before the adapter exists, but its reply is handled on the main
        // thread only after onCreate returns, so historyTestSampleAdapter is assigned by then.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyTestSampleAdapter);
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes a reply still in flight for an older page stale: with page
                // 4 pending, page becomes 1, so the page-4 reply carrying arg1 4 is dropped.
                dataList.clear();
                page = 1;
                getLogData();
                historyTestSampleAdapter.notifyDataSetChanged();
                // The spinner is hidden after a fixed 1000 ms delay, whether or not the new first
                // page has arrived.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        //滑动监听
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                //加载中
                historyTestSampleAdapter.setLoadState(historyTestSampleAdapter.LOADING);
                // Asks for the page currently held in page; a repeated trigger before the reply
                // lands requests that same page again.
                getLogData();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    //获取历史检测样本数据
    private void getLogData(){
        // Read on the main thread before the thread starts, so the reply is tagged with the page
        // it asked for even if page changes meanwhile.
        final int pageNumber = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored token is read on the worker thread and sent as a bearer Authorization
                // header.
                String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                try {
                    Response httpRsp = OkHttpUtils.get()
                            .addHeader("Authorization", "Bearer " + accesstoken)
                            .url(WebConstants.getServiceURL("/api/TaskObject/QRLog"))
                            .addParams("pageNumber", String.valueOf(pageNumber))
                            .addParams("pageSize", String.valueOf(pageSize))
                            .build()
                            .connTimeOut(200000)
                            .readTimeOut(200000)
                            .writeTimeOut(200000)
                            .execute();
                    // A non-200 code, success false or an exception leaves page and the list
                    // unchanged and reports LOADING_ERROR.
                    if(httpRsp.code()==200){
                        String dataString = httpRsp.body().string();
                        JSONObject json = new JSONObject(dataString);
                        // getBoolean throws JSONException if "success" is absent or not a boolean,
                        // which also ends in LOADING_ERROR.
                        boolean status = json.getBoolean("success");
                        if(!status){
                            mHandler.sendEmptyMessage(LOADING_ERROR);
                            return;
                        }
                        // Rows are gathered in a local list and handed over whole, so the worker
                        // thread never adds to dataList.
                        List<JSONObject> rows = new ArrayList<JSONObject>();
                        JSONArray dataJson = json.getJSONArray("rows");
                        for(int i =0;i<dataJson.length();i++){
                            // Rows are stored whole, so missing fields do not stop parsing here.
                            // Only a non-object entry throws, and then no row of the page is added.
                            sampleLog = dataJson.getJSONObject(i);
                            rows.add(sampleLog);
                        }
                        // arg1 carries the requested page number and obj the list of row objects.
                        mHandler.obtainMessage(LOADING_COMPLETE, pageNumber, 0, rows).sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(LOADING_ERROR);
                    }
                }
                catch (IOException e) {
                    mHandler.sendEmptyMessage(LOADING_ERROR);
                    return;
                }
                catch (JSONException e) {
                    mHandler.sendEmptyMessage(LOADING_ERROR);
                    return;
                }
            }
        }).start();
    }
    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper and handleMessage runs on the UI thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_COMPLETE:
                    // Only a reply for the page still expected is kept: a page-1 reply while page
                    // is 1 is appended and page becomes 2, then a duplicate page-1 reply sees 2
                    // and is dropped.
                    if (msg.arg1 != page) {
                        break;
                    }
                    page = page + 1;
                    dataList.addAll((List<JSONObject>) msg.obj);
                    //加载完成
                    historyTestSampleAdapter.setLoadState(historyTestSampleAdapter.LOADING_COMPLETE);

                    break;
                case LOADING_ERROR:
                    // page is left unchanged, so the next refresh or load-more asks for the same
                    // page again.
                    Toast.makeText(HistoryTestSampleActivity.this, "历史检测样本获取失败，请重试", Toast.LENGTH_SHORT).show();
                    historyTestSampleAdapter.setLoadState(historyTestSampleAdapter.LOADING_COMPLETE);
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://这里的id是android.R.id.home,而不是R.id.home
                finish();//这里销毁当前活动即可返回到上一个活动
                break;
        }
        // The superclass result is returned for every item, home included after finish is called.
        return super.onOptionsItemSelected(item);
    }
}
