package com.pritalio.soil.monitoring.adapter.pack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cc.fenlabex.tscprint.PrinterManager;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.activity.PackActivity;
import com.pritalio.soil.monitoring.adapter.SampleListViewAdapter;
import com.pritalio.soil.monitoring.adapter.sample.LoadMoreAdapter;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填装批次列表：点击一行查看批次内的样本，行内可打印批次标签或删除批次
 */
public class PackMoreAdapter extends LoadMoreAdapter {
    // LoadMoreAdapter 的数据行类型
    private static final int TYPE_ITEM = 1;
    private List<Map<String, String>> dataList;
    private Context context;
    private PackActivity.PackageCallback packageCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PackMoreAdapter(List<Map<String, String>> dataList, Context context, PackActivity.PackageCallback packageCallback) {
        super(dataList);
        this.dataList = dataList;
        this.context = context;
        this.packageCallback = packageCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new PackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recyclerview_pack, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PackViewHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        PackViewHolder packViewHolder = (PackViewHolder) holder;
        final Map<String, String> objPackage = dataList.get(position);
        int type = Integer.parseInt(objPackage.get("sampleType"));
        packViewHolder.tv_sample_type.setText(Constants.SAMPLE_TYPE[type]);
        packViewHolder.tv_sample_type.setBackgroundColor(Constants.SAMPLE_TYPE_COLOR[type]);
        packViewHolder.tv_pack_code.setText("批次编号：" + objPackage.get("batchCode"));
        packViewHolder.tv_unit_name.setText("检测单位：" + objPackage.get("unitName"));
        packViewHolder.tv_sample_count.setText("样品数量：" + objPackage.get("count"));
        packViewHolder.tv_create_time.setText("创建时间：" + objPackage.get("createTime"));
        packViewHolder.itemView.setOnClickListener(v -> showSamples(objPackage));
        packViewHolder.btn_pack_print.setOnClickListener(v -> {
            Map<String, String> packageInfo = new HashMap<>();
            packageInfo.put("package_code", objPackage.get("batchCode"));
            packageInfo.put("user_name", PropertyHelper.getUserProperty("userName"));
            packageInfo.put("sample_count", objPackage.get("count"));
            packageInfo.put("qr_id", objPackage.get("batchID"));
            PrinterManager.btnLabelPrintPackage(packageInfo);
        });
        packViewHolder.btn_pack_delete.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setTitle("删除批次")
                .setMessage("是否删除批次" + objPackage.get("batchCode") + "？删除后无法恢复。")
                .setPositiveButton("确定", (dialogInterface, i) -> new Thread(() -> {
                    FormBody formBody = new FormBody.Builder().add("id", objPackage.get("batchID")).build();
                    final JSONObject result = execute(OkHttpUtils.delete()
                            .addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                            .url(WebConstants.getServiceURL("/api/Batch/delete"))
                            .requestBody(formBody)
                            .build());
                    mHandler.post(() -> {
                        if (result.optBoolean("success")) {
                            Toast.makeText(context, "批次删除成功", Toast.LENGTH_SHORT).show();
                            packageCallback.onDeleteCallback();
                        } else {
                            Toast.makeText(context, "批次删除失败，" + result.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }).start())
                .setNegativeButton("取消", null)
                .show());
    }

    // 读取批次内的样本，在对话框中列出
    private void showSamples(final Map<String, String> objPackage) {
        new Thread(() -> {
            final JSONObject result = execute(OkHttpUtils.get()
                    .addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                    .url(WebConstants.getServiceURL("/api/Batch/objects"))
                    .addParams("id", objPackage.get("batchID"))
                    .build());
            final List<Map<String, String>> samples = new ArrayList<>();
            JSONArray rows = result.optJSONArray("data");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                Map<String, String> objSample = new HashMap<>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    objSample.put(key, row.optString(key));
                }
                samples.add(objSample);
            }
            mHandler.post(() -> {
                if (!result.optBoolean("success")) {
                    Toast.makeText(context, "样本获取失败，" + result.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ListView listView = new ListView(context);
                listView.setAdapter(new SampleListViewAdapter(context, samples, objPackage.get("batchID"), objPackage.get("batchCode")));
                new AlertDialog.Builder(context)
                        .setTitle(objPackage.get("batchCode"))
                        .setView(listView)
                        .setPositiveButton("关闭", null)
                        .show();
            });
        }).start();
    }

    // 发送请求并读取结果，失败时结果中没有 success
    private static JSONObject execute(RequestCall call) {
        try {
            return new JSONObject(call.execute().body().string());
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    private class PackViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_sample_type, tv_pack_code, tv_unit_name, tv_sample_count, tv_create_time, btn_pack_print, btn_pack_delete;

        PackViewHolder(View itemView) {
            super(itemView);
            tv_sample_type = itemView.findViewById(R.id.tv_sample_type);
            tv_pack_code = itemView.findViewById(R.id.tv_pack_code);
            tv_unit_name = itemView.findViewById(R.id.tv_unit_name);
            tv_sample_count = itemView.findViewById(R.id.tv_sample_count);
            tv_create_time = itemView.findViewById(R.id.tv_create_time);
            btn_pack_print = itemView.findViewById(R.id.btn_pack_print);
            btn_pack_delete = itemView.findViewById(R.id.btn_pack_delete);
        }
    }
}
