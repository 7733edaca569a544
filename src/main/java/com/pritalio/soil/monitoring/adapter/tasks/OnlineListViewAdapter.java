/*
 * Shows online task records, each a map of named fields, as swipeable rows that cannot be
 * selected, and downloads a task once the user confirms. getView fills each row with create and
 * update times, counts, year and a colour-coded sample type. Tapping the row surface or the
 * swiped-out download button opens a confirmation dialog through downLoadTask. On a successful
 * download, the task's map is removed from the list passed to the constructor and the adapter
 * refreshes. The first page of the hosting activity's view pager is then asked to refresh too.
 */
package com.pritalio.soil.monitoring.adapter.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.daimajia.swipe.SwipeLayout;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.activity.TaskManageActivity;
import com.pritalio.soil.monitoring.fragment.taskmanage.Fragment_Page_Local;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.DataDownLoad;
import com.pritalio.soil.monitoring.web.WebInterfaces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OnlineListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list reference, so the removal in downloadSuccess also
     * changes the caller's list.
     */
    private List<Map<String, Object>> list;
    private Context context;

    public OnlineListViewAdapter(Context context, List<Map<String, Object>> list) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the row map; positions at or past the
        // count give null.
        if (i >= getCount()) {
            return null;
        }
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the ListView does not handle item clicks; taps reach only
        // the listeners set in getView.
        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the passed-in view is not reused, so every row
        // gets its own new listeners.
        View v = inflater.inflate(R.layout.item_listview_swipelayout_tasks, null);

        final Map<String, Object> map = list.get(position);


        SwipeLayout sl = (SwipeLayout) v.findViewById(R.id.swipelayout_tasks);
        sl.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the right edge pulls the download wrapper out beside the surface view.
        sl.addDrag(SwipeLayout.DragEdge.Right, sl.findViewById(R.id.bottom_wrapper_online));

        VectorDrawableCompat drawable = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.ic_download,
                context.getTheme());

        drawable.setTint(context.getResources().getColor(R.color.vw_color_White));
        ImageView imgDownload = (ImageView) sl.findViewById(R.id.btn_online_download);
        imgDownload.setImageDrawable(drawable);


        TextView txtCreateTime = (TextView) v.findViewById(R.id.tv_time_c);
        String date_create = map.get("createTime").toString();
        // An empty update time falls back to the create time, so a task that was never modified
        // shows the same time in both fields.
        String date_update = (map.get("updateTime").toString().isEmpty() ? map.get("createTime") : map.get("updateTime")).toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // An empty string stays blank; otherwise the text is parsed with Date(String) and
            // reformatted as yyyy-MM-dd HH:mm:ss. If the create time fails to parse, both strings
            // stay raw; if only the update time fails, the create time is already formatted.
            Date ct = date_create.isEmpty() ? null : new Date(date_create);
            date_create = ct == null ? "" : format.format(ct);

            Date ut = date_update.isEmpty() ? null : new Date(date_update);
            date_update = ut == null ? "" : format.format(ut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtCreateTime.setText("创建时间：" + date_create);

        TextView txtUpdateTime = (TextView) v.findViewById(R.id.tv_time_u);
        txtUpdateTime.setText("修改时间：" + date_update);

        TextView textView = (TextView) v.findViewById(R.id.tv_type);
        textView.setText(map.get("text").toString());

        TextView finishNum = (TextView) v.findViewById(R.id.tv_finish);
        finishNum.setText(map.get("finishNum").toString());

        TextView photoNum = (TextView) v.findViewById(R.id.tv_photo);
        photoNum.setText(map.get("photoNum").toString());

        TextView objectNum = (TextView) v.findViewById(R.id.tv_num);
        objectNum.setText(map.get("objectNum").toString());

        TextView tv_not_pass = (TextView) v.findViewById(R.id.tv_not_pass);
        tv_not_pass.setText(map.get("verifyNotPassNum").toString());

        LinearLayout ll_to_upload = (LinearLayout) v.findViewById(R.id.ll_to_upload);
        // This adapter always hides the to-upload section of the shared row layout.
        ll_to_upload.setVisibility(View.GONE);

        TextView tv_year = (TextView) v.findViewById(R.id.tv_year);
        tv_year.setText(map.get("year").toString());

        TextView tv_sample_type = (TextView) v.findViewById(R.id.tv_sample_type);
        // The sampleType text is parsed to an int that indexes both SAMPLE_TYPE and
        // SAMPLE_TYPE_COLOR. For example, "2" gives label SAMPLE_TYPE[2] on background
        // SAMPLE_TYPE_COLOR[2], so the two arrays must line up and the value must be in range.
        tv_sample_type.setText(Constants.SAMPLE_TYPE[Integer.parseInt(map.get("sampleType").toString())]);
        tv_sample_type.setBackgroundColor(Constants.SAMPLE_TYPE_COLOR[Integer.parseInt(map.get("sampleType").toString())]);

        // The button and the surface both open the same confirmation, using the position captured
        // when this row was bound.
        sl.findViewById(R.id.btn_online_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downLoadTask(position);
            }
        });
        sl.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downLoadTask(position);
            }
        });
        return v;
    }

    /**
     * Looks up the row's map by position and asks for confirmation, using the task's text in the
     * message.
     */
    public void downLoadTask(int position) {
        Map<String, Object> map = list.get(position);
        // The positive button is built with a null listener and replaced after show(), because
        // getButton returns the button only once the dialog is shown.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("下载任务").setMessage("是否下载任务： " + map.get("text").toString() + " ？")
                .setNegativeButton("取消", null).setPositiveButton("确定", null).show();

        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the success callback is implemented here; nothing in this adapter reacts to
                // any other outcome.
                DataDownLoad.downloadTask(context, map, new WebInterfaces.DownLoadTaskCallBack() {
                    @Override
                    public void downloadSuccess() {
                        // The downloaded task's own entry is removed, not the captured position,
                        // which may point elsewhere if the list changed while the download ran.
                        list.remove(map);
                        notifyDataSetChanged();

                        try {
                            TaskManageActivity activity = (TaskManageActivity) context;

                            // Assumes the context is a TaskManageActivity whose pager page 0 is
                            // the local-task fragment. A failed cast is caught and printed, and
                            // the online list stays updated even though the local page is not
                            // refreshed.
                            Fragment_Page_Local local_FM = (Fragment_Page_Local) (((ViewPagerAdapter) (activity.getViewPager().getAdapter())).getItem(0));
                            local_FM.refreshAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The dialog closes as soon as downloadTask returns, without waiting for the
                // callback.
                alertDialog.dismiss();
            }
        };
        //获取dialog的确定button，并设置点击事件
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }
}
