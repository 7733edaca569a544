package com.pritalio.soil.monitoring.adapter.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.sample.LoadMoreAdapter;
import com.pritalio.soil.monitoring.statics.Constants;

import java.util.List;
import java.util.Map;

/**
 * 历史批次列表，尾部的加载状态行由 LoadMoreAdapter 绘制
 */
public class HistoryPackageAdapter extends LoadMoreAdapter {
    // LoadMoreAdapter 的数据行类型
    private static final int TYPE_ITEM = 1;
    private List<Map<String, String>> dataList;

    public HistoryPackageAdapter(List<Map<String, String>> dataList) {
        super(dataList);
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new PackageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recyclerview_history_package, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PackageViewHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
        Map<String, String> objPackage = dataList.get(position);
        int type = Integer.parseInt(objPackage.get("sampleType"));
        packageViewHolder.tv_sample_type.setText(Constants.SAMPLE_TYPE[type]);
        packageViewHolder.tv_sample_type.setBackgroundColor(Constants.SAMPLE_TYPE_COLOR[type]);
        packageViewHolder.tv_pack_code.setText("批次编号：" + objPackage.get("batchCode"));
        packageViewHolder.tv_sample_count.setText("样品数量：" + objPackage.get("count"));
        packageViewHolder.tv_lz_username.setText("送样人：" + objPackage.get("userName"));
        packageViewHolder.tv_lz_phone.setText("联系方式：" + objPackage.get("phone"));
        packageViewHolder.tv_receive_time.setText("接收时间：" + objPackage.get("createTime"));
        packageViewHolder.tv_package_status.setText(objPackage.get("status"));
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_sample_type, tv_pack_code, tv_sample_count, tv_lz_username, tv_lz_phone, tv_receive_time, tv_package_status;

        PackageViewHolder(View itemView) {
            super(itemView);
            tv_sample_type = itemView.findViewById(R.id.tv_sample_type);
            tv_pack_code = itemView.findViewById(R.id.tv_pack_code);
            tv_sample_count = itemView.findViewById(R.id.tv_sample_count);
            tv_lz_username = itemView.findViewById(R.id.tv_lz_username);
            tv_lz_phone = itemView.findViewById(R.id.tv_lz_phone);
            tv_receive_time = itemView.findViewById(R.id.tv_receive_time);
            tv_package_status = itemView.findViewById(R.id.tv_package_status);
        }
    }
}
