/*
 * A list adapter for the samples in one package. Each row shows a sample's codes, preparer, time
 * and type details, with swipe buttons to delete or print it. A delete asks for confirmation, then
 * sends an HTTP DELETE on a worker thread. The result goes back through the main-thread handler,
 * which shows a toast and, on success, removes the sample from the shared list and refreshes.
 * Printing builds a one-entry label map from the sample, the package code and the current time,
 * and hands it to the printer manager.
 */
package com.pritalio.soil.monitoring.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cc.fenlabex.tscprint.PrinterManager;

import com.daimajia.swipe.SwipeLayout;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleListViewAdapter extends BaseAdapter {
    /**
     * Values of Message.what posted by the delete worker thread. The handler below switches on
     * them to tell a confirmed delete from a server-reported failure.
     */
    private static final int DELETE_SUCCESS = 0x501;
    private static final int DELETE_ERROR = 0x502;

    private interface AdapterCallbacks {
        void deleteCallback();
    }

    private Context context;
    /**
     * This is the caller's own list, not a copy, so the handler's removal on success also changes
     * the caller's data.
     */
    private List<Map<String, String>> list;
    private LayoutInflater inflater;

    private AdapterCallbacks adapterCallbacks;


    /**
     * packageID is sent as the form field "id" in the delete request; packageCode is printed on
     * each label.
     */
    String packageID;
    String packageCode;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. Toasts
     * and list changes made here therefore run on that thread rather than on the delete worker.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_SUCCESS: {
                    Toast.makeText(context, "样本删除成功", Toast.LENGTH_SHORT).show();
                    // The sample itself travels in the message, since another removal before this
                    // message runs would shift a row index.
                    list.remove(msg.obj);
                    SampleListViewAdapter.this.notifyDataSetChanged();
                    break;
                }
                case DELETE_ERROR: {
                    Toast.makeText(context, "样本删除失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * The inflater is fetched once from the context and reused by getView for every row.
     */
    public SampleListViewAdapter(Context context, List<Map<String, String>> list, String packageID,String packageCode) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.context = context;
        this.packageID = packageID;
        this.packageCode = packageCode;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the row map, and null once position reaches the list
     * size.
     */
    @Override
    public Object getItem(int position) {
        if (position >= getCount())
            return null;
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes rows unselectable as list items; the buttons inside each row still get
     * their own clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated when position equals the parent's current child count. Otherwise
        // convertView is reused only for position 0 when one is supplied, and every other position
        // inflates a new view.
        if (position == parent.getChildCount())
            convertView = inflater.inflate(R.layout.item_listview_swipelayout_samples, null);
        else {
            if (position == 0 && convertView != null) {
                // 复用已有视图
            } else {
                convertView = inflater.inflate(R.layout.item_listview_swipelayout_samples, null);
            }
        }

        // Declared final so the delete and print listeners created below can capture this row's
        // sample.
        final Map<String, String> objSample = list.get(position);
        TextView tv_is_parallel = (TextView) convertView.findViewById(R.id.tv_is_parallel);
        TextView tv_sample_position = (TextView) convertView.findViewById(R.id.tv_sample_position);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tv_sample_provider = (TextView) convertView.findViewById(R.id.tv_sample_provider);
        TextView tv_sample_time = (TextView) convertView.findViewById(R.id.tv_sample_time);
        TextView tv_sample_secone_code = (TextView) convertView.findViewById(R.id.tv_sample_second_code);
        TextView tv_sample_info1 = (TextView) convertView.findViewById(R.id.tv_sample_info1);
        TextView tv_sample_info2 = (TextView) convertView.findViewById(R.id.tv_sample_info2);
        TextView tv_sample_info3 = (TextView) convertView.findViewById(R.id.tv_sample_info3);
        TextView tv_sample_info4 = (TextView) convertView.findViewById(R.id.tv_sample_info4);


        tv_sample_secone_code.setText("二次编码：" + objSample.get("secondCode"));
        tv_sample_provider.setText("制样人：" + objSample.get("userName"));
        tv_sample_time.setText("制样时间：" + objSample.get("createTime"));
        tv_phone.setText("联系方式：" + objSample.get("phone"));

        //根据样本类型初始化界面 1:作物样本 其他:土壤样本
        if (objSample.get("sampleType").equals("1")) {
            String isParallelSample = objSample.get("isParallelSample");

            // The empty string, "是" and any other value pick three labels and colours. For
            // example, "" gives the external quality-control label on light green, and "否" gives
            // the submitted-sample label on light blue.
            tv_is_parallel.setText(isParallelSample.isEmpty() ? "外部质控样" : (isParallelSample.equals("是") ? "平行样" : "送检样"));
            tv_is_parallel.setBackgroundColor(isParallelSample.isEmpty() ? context.getResources().getColor(R.color.vw_color_Green_Light) : (isParallelSample.equals("是") ? context.getResources().getColor(R.color.vw_color_Yellow_Normal) : context.getResources().getColor(R.color.vw_color_Blue_Light)));


            tv_sample_info1.setText("实际样品类型：" + objSample.get("factCropType"));
            tv_sample_info2.setText("实际作物名称：" + objSample.get("factCropTName"));
            tv_sample_info3.setText("实际作物品种：" + objSample.get("factCropVarieties"));
            tv_sample_info4.setText("样品测试项目：" + objSample.get("testItems"));
        } else {
            // Soil samples keep the same parallel-sample flag under the key soilIsParallelSample
            // and map it through the same three cases.
            String isParallelSample = objSample.get("soilIsParallelSample");

            tv_is_parallel.setText(isParallelSample.isEmpty() ? "外部质控样" : (isParallelSample.equals("是") ? "平行样" : "送检样"));
            tv_is_parallel.setBackgroundColor(isParallelSample.isEmpty() ? context.getResources().getColor(R.color.vw_color_Green_Light) : (isParallelSample.equals("是") ? context.getResources().getColor(R.color.vw_color_Yellow_Normal) : context.getResources().getColor(R.color.vw_color_Blue_Light)));


            tv_sample_info1.setText("实际土地利用类型：" + objSample.get("factSoilUtilizationType"));
            tv_sample_info2.setText("实际土壤类型：" + objSample.get("factSoilType"));
            tv_sample_info3.setText("样品测试项目：" + objSample.get("soilTestItems"));
            // Soil rows fill only three info lines, so the fourth is removed from the layout with
            // GONE.
            tv_sample_info4.setVisibility(View.GONE);
        }


        tv_sample_position.setText(objSample.get("location"));

        SwipeLayout swipeLayout = (SwipeLayout) convertView
                .findViewById(R.id.swipelayout_samples);
        // The trash icon is tinted white in code before being set on the delete button.
        VectorDrawableCompat delIcon = VectorDrawableCompat.create(
                context.getResources(), R.drawable.ic_trash_can_outline, context.getTheme());
        delIcon.setTint(context.getResources().getColor(R.color.vw_color_White));
        ((ImageView) swipeLayout.findViewById(R.id.btn_sample_delete)).setImageDrawable(delIcon);
        // Each tap opens a confirm dialog. Only the positive button starts the network delete; the
        // negative button just closes the dialog.
        swipeLayout.findViewById(R.id.btn_sample_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("删除样本");
                builder.setMessage("是否删除该岩本？删除后无法恢复。");
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    // The request runs on a new thread because Android forbids network calls on
                    // the main thread. Results go back only through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 获取登录令牌
                            String accesstoken = PropertyHelper.getUserProperty("AccessToken");

                            List<String> mNames = new ArrayList<>();
                            List<String> mValues = new ArrayList<>();
                            try {
                                mNames.add("id");
                                mValues.add(packageID);
                                mNames.add("objectId");
                                mValues.add(objSample.get("oid"));

                                // 创建表单构建器
                                FormBody.Builder mFormBuilder = new FormBody.Builder();
                                // The server identifies the entry by the package id plus the
                                // sample's oid, both sent as form fields.
                                mFormBuilder.add("id", packageID)
                                        .add("objectId", objSample.get("oid"));
                                RequestCall call = OkHttpUtils.delete().
                                        addHeader("Authorization", "Bearer " + accesstoken).
                                        url(WebConstants.getServiceURL("/api/Batch/deleteObject")).
                                        requestBody(mFormBuilder.build()).
                                        build();
                                // execute() blocks this worker thread until the response arrives.
                                Response response = call.execute();
                                // Only a 200 response is examined. With any other status, no
                                // message is posted, so neither toast appears and the list stays
                                // as it was.
                                if (response.code() == 200) {
                                    JSONObject obj = new JSONObject(response.body().string());
                                    // getBoolean throws JSONException if "success" is missing or
                                    // not a boolean. That exception, and any IOException, is
                                    // caught below without posting a message.
                                    Boolean result = obj.getBoolean("success");
                                    if (!result) {
                                        // 呼叫Handler通知界面
                                        mHandler.sendEmptyMessage(DELETE_ERROR);
                                    } else {
                                        Message msg = Message.obtain();
                                        // The sample travels in the message so the handler can
                                        // drop that entry only after the server confirms success.
                                        msg.obj = objSample;
                                        msg.what = DELETE_SUCCESS;
                                        // 呼叫Handler通知界面
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            } catch (IOException e) {
                            } catch (JSONException e) {
                            }
                        }
                    }).start();
                    // The dialog closes right after the thread starts, without waiting for the
                    // server's answer.
                    dialogInterface.dismiss();
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        });

        // Printing needs no confirmation and no network call; it builds the label data straight
        // from this row's sample.
        swipeLayout.findViewById(R.id.btn_sample_print).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map<String,String> printString = new HashMap<>();
                printString.put("sample_second_code", objSample.get("secondCode"));
                // The QR payload joins oid and second code with an underscore, so oid "A1" and
                // code "B2" give "A1_B2".
                printString.put("qr_id", objSample.get("oid")+"_"+objSample.get("secondCode"));

                printString.put("sample_package_code", packageCode );
                printString.put("print_time", Tools.getNowTime() );

                List<Map<String,String>>  listQR = new ArrayList<>();
                listQR.add(printString);

                // The list always holds exactly one map here, so each tap prints one sample's
                // label.
                PrinterManager.btnLabelPrintLZ(listQR);
            }

        });

        return convertView;
    }
}
