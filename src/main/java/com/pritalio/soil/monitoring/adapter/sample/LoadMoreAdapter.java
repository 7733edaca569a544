/*
 * Shows a list of sample records, one row per map in the list, with one extra footer row at the
 * end whose look follows the current loading state. getItemCount reports one more than the list
 * size, and getItemViewType marks only the last position as the footer. onCreateViewHolder
 * inflates a row layout or a footer layout to match, and onBindViewHolder fills text fields from
 * map keys or switches footer views on and off. Callers add records to the shared list and then
 * call setLoadState, which changes the footer state and redraws every row.
 */
package com.pritalio.soil.monitoring.adapter.sample;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.soil.monitoring.R;

import java.util.List;
import java.util.Map;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the reference is stored, so changes the caller makes to this list show up after the
     * next notify call.
     */
    private List<Map<String, String>> dataList;

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder to pick a
     * layout.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    // 现在的加载状态
    private int loadState = 2;
    // 正在加载
    public final int LOADING = 1;
    // 加载完成
    public final int LOADING_COMPLETE = 2;
    // 加载到底
    public final int LOADING_END = 3;

    /**
     * Keeps the caller's list; it must not be null, because getItemCount calls size on it.
     */
    public LoadMoreAdapter(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    /**
     * 重写 getItemViewType 方法
     * 根据位置返回 item 的类型
     *
     * @param position 当前位置
     * @return item 的类型
     */
    @Override
    public int getItemViewType(int position) {
        // 如果当前位置+1 等于 item 的总数，则底部显示"加载更多"
        if (position + 1 == getItemCount()) {
            // With 3 records getItemCount is 4, so position 3 is the footer and positions 0 to 2
            // are records; an empty list gives count 1 and only the footer shows.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 通过 viewType 设置不同的布局，每个item的布局和尾部加载更多的布局是错开的。
        if (viewType == TYPE_ITEM) {
            // Passing the parent with attachToRoot false takes layout params from the RecyclerView
            // and leaves attaching the row to the RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recyclerview_history_enter, viewGroup, false);
            return new RecyclerViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_refresh_footer, viewGroup, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    /**
     * 重写onBindViewHolder
     * holder:ViewHolder 的实例
     * position:是当前的位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 绑定数据
        if (holder instanceof RecyclerViewHolder) {
            // Only record positions reach this branch, so position runs from 0 to size minus 1 and
            // indexes dataList directly.
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            Map<String, String> objSample = dataList.get(position);
            // Each map must contain isParallelSample, because equals is called on its value; "是"
            // shows "平行样" and any other value shows "送检样".
            recyclerViewHolder.tv_is_parallel.setText(objSample.get("isParallelSample").equals("是") ? "平行样" : "送检样");
            recyclerViewHolder.tv_sample_position.setText(objSample.get("location"));
            recyclerViewHolder.tv_sample_code.setText(objSample.get("sampleCode"));
            recyclerViewHolder.tv_sample_provider.setText(objSample.get("userName"));
            recyclerViewHolder.tv_sample_time.setText(objSample.get("createTime"));
            recyclerViewHolder.tv_sample_type.setText(objSample.get("factCropType"));
            recyclerViewHolder.tv_sample_name.setText(objSample.get("factCropTName"));
            recyclerViewHolder.tv_sample_varieties.setText(objSample.get("factCropVarieties"));
            recyclerViewHolder.tv_sample_test_items.setText(objSample.get("testItems"));
            recyclerViewHolder.tv_sample_status.setText(objSample.get("status"));
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // No default case exists, so a state other than 1, 2 or 3 leaves the footer views as
            // the last bind set them.
            switch (loadState) {
                case LOADING: // 正在加载
                    footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.VISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: // 加载完成
                    // INVISIBLE hides the spinner and text but keeps their space, so the footer
                    // height does not change between loading and idle.
                    footViewHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: // 加载到底
                    // GONE removes the spinner and text from layout, and the end-of-list view
                    // llEnd takes their place.
                    footViewHolder.pbLoading.setVisibility(View.GONE);
                    footViewHolder.tvLoading.setVisibility(View.GONE);
                    footViewHolder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    /**
     * 重写getItemCount方法
     *
     * @return 已加载的数据数量+1（最后一项为尾部加载更多）
     */
    // getItemCount这个方法就是决定加载多少个item的，所以在它的基础上加1，用下标为最后的这个item位置作为尾部加载更多的标记位置
    @Override
    public int getItemCount() {
        // The extra 1 is the footer position used by getItemViewType.
        return dataList.size() + 1;
    }

    /**
     * Pass LOADING, LOADING_COMPLETE or LOADING_END; notifyDataSetChanged rebinds every row,
     * including the footer and any records just added to the list.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    // recyclerView list 内容信息
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row so onBindViewHolder can set text without searching the
         * view tree again.
         */
        private TextView tv_is_parallel;
        private TextView tv_sample_position;
        private TextView tv_sample_code;
        private TextView tv_sample_provider;
        private TextView tv_sample_time;
        private TextView tv_sample_type;
        private TextView tv_sample_name;
        private TextView tv_sample_varieties;
        private TextView tv_sample_status;
        private TextView tv_sample_test_items;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_is_parallel = itemView.findViewById(R.id.tv_is_parallel);
            tv_sample_position = itemView.findViewById(R.id.tv_sample_position);
            tv_sample_code = itemView.findViewById(R.id.tv_sample_code);
            tv_sample_provider = itemView.findViewById(R.id.tv_sample_provider);
            tv_sample_time = itemView.findViewById(R.id.tv_sample_time);
            tv_sample_type = itemView.findViewById(R.id.tv_sample_type);
            tv_sample_name = itemView.findViewById(R.id.tv_sample_name);
            tv_sample_varieties = itemView.findViewById(R.id.tv_sample_varieties);
            tv_sample_status = itemView.findViewById(R.id.tv_sample_status);
            tv_sample_test_items = itemView.findViewById(R.id.tv_sample_test_items);
        }
    }

    // 上滑加载更多
    private class FootViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-visible so the outer adapter's bind step can toggle the three footer views for
         * each load state.
         */
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        FootViewHolder(View itemView) {
            super(itemView);
            pbLoading = itemView.findViewById(R.id.pb_loading);
            tvLoading = itemView.findViewById(R.id.tv_loading);
            llEnd = itemView.findViewById(R.id.ll_end);
        }
    }

}
