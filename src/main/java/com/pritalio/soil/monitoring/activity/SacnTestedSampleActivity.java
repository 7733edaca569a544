package com.pritalio.soil.monitoring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.king.zxing.CaptureActivity;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 样品扫码：扫描流转标签（样本ID_二次编码），在服务端登记该样品已检测
 */
public class SacnTestedSampleActivity extends AppCompatActivity {
    private ListView lvTestedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tested_sample);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.drawer_item_2_7);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvTestedInfo = findViewById(R.id.lv_tested_info);
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SacnTestedSampleActivity.this, CaptureActivity.class), Constants.SCAN_ACTIVITY_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Constants.SCAN_ACTIVITY_CODE || data == null) {
            return;
        }
        final String[] qrInfo = data.getStringExtra(Constants.KEY_RESULT).split("_");
        if (qrInfo.length != 2) {
            Toast.makeText(this, "扫码失败，请确认是正确的二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                JSONObject sample = null;
                try {
                    Response response = OkHttpUtils.post()
                            .addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                            .url(WebConstants.getServiceURL("/api/TaskObject/tested"))
                            .addParams("id", qrInfo[0])
                            .addParams("secondCode", qrInfo[1])
                            .build()
                            .execute();
                    JSONObject jsonResult = new JSONObject(response.body().string());
                    if (jsonResult.getBoolean("success")) {
                        sample = jsonResult.getJSONObject("data");
                        message = "样品已登记";
                    } else {
                        message = "样品登记失败，" + jsonResult.getString("msg");
                    }
                } catch (IOException | JSONException e) {
                    message = "样品登记失败，" + e.getMessage();
                }
                final String toast = message;
                final JSONObject objSample = sample;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SacnTestedSampleActivity.this, toast, Toast.LENGTH_SHORT).show();
                        List<String> infos = new ArrayList<>();
                        Iterator<String> keys = objSample == null ? null : objSample.keys();
                        while (keys != null && keys.hasNext()) {
                            String key = keys.next();
                            infos.add(key + "：" + objSample.optString(key));
                        }
                        lvTestedInfo.setAdapter(new ArrayAdapter<String>(SacnTestedSampleActivity.this, R.layout.item_sample_list, infos));
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
