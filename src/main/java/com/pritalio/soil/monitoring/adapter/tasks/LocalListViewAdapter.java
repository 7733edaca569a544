/*
 * Shows locally stored survey tasks in a ListView, one swipeable row per task map, with buttons
 * for delete, update, upload and image upload behind each row. getView fills the text fields from
 * the map, picks which buttons to show from the task list database and the web service's update
 * set, and wires each button to a confirm dialog or an upload call. Deleting or updating reloads
 * the shared list through refreshAdapter, filtered by the logged-in user. Tapping the row surface
 * makes that task current, tells the map helper, and then calls the registered Callback.
 */
package com.pritalio.soil.monitoring.adapter.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.daimajia.swipe.SwipeLayout;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.DataDownLoad;
import com.pritalio.soil.monitoring.statics.DataUpLoad;
import com.pritalio.soil.monitoring.statics.UserLogin;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LocalListViewAdapter extends BaseAdapter {
    /**
     * The caller's list is used by reference; refreshAdapter clears and refills this same object,
     * so the caller sees the reloaded tasks too.
     */
    private List<Map<String, Object>> list = null;
    private Context context = null;
    private LayoutInflater inflater;

    /**
     * Notified after the user confirms switching to a task, so the host screen can react to the
     * new current task.
     */
    public interface Callback{
        void changeTask();
    }
    private Callback callback = null;
    /**
     * The inflater comes from the context's layout inflater service; the context is also kept for
     * dialogs, drawables and upload or download calls.
     */
    public LocalListViewAdapter(Context context, List<Map<String, Object>> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.list = list;
        this.context = context;
    }
    /**
     * Optional; when unset, switching tasks still updates the database and the map but notifies no
     * one.
     */
    public void setCallback(Callback callback){
        this.callback = callback;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, for valid positions and null for positions at or
        // past the end.
        if (position >= getCount()) {
            return null;
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is kept only when position is 0, convertView is not null and the parent
        // already has children; every other call inflates a new row.
        if (position == parent.getChildCount() || position != 0 || convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.item_listview_swipelayout_tasks, null);

        }

        // Final so the click listeners below keep the map of this row after getView returns.
        final Map<String, Object> map = this.list.get(position);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        TextView tvTime_c = convertView.findViewById(R.id.tv_time_c);
        tvTime_c.setText("创建时间：" + map.get("F_TIME_CREATE"));
        TextView tvTime_u = convertView.findViewById(R.id.tv_time_u);
        tvTime_u.setText("最近修改：" + map.get("F_TIME_UPDATE"));
        TextView tvName = convertView.findViewById(R.id.tv_name);
        tvName.setVisibility(View.GONE);
        // toString is called on F_NAME and each count, so the map must hold non-null values for
        // these keys.
        tvType.setText(map.get("F_NAME").toString());
        TextView tvNum = convertView.findViewById(R.id.tv_num);
        tvNum.setText(map.get("F_OBJECTS_NUM").toString());
        TextView tvFinish = convertView.findViewById(R.id.tv_finish);
        tvFinish.setText(map.get("F_EDITED_NUM").toString());
        TextView tvPhoto = convertView.findViewById(R.id.tv_photo);
        tvPhoto.setText(map.get("F_PHOTO_NUM").toString());
        TextView tv_not_pass = convertView.findViewById(R.id.tv_not_pass);
        tv_not_pass.setText(map.get("F_VerifyNotPassNum").toString());
        TextView tv_to_upload = convertView.findViewById(R.id.tv_to_upload);
        tv_to_upload.setText(map.get("F_ToUploadNum").toString());
        TextView tvYear = convertView.findViewById(R.id.tv_year);
        tvYear.setText(map.get("F_YEAR").toString());
        TextView tvSampleType = convertView.findViewById(R.id.tv_sample_type);
        // F_SAMPLE_TYPE is parsed as an integer index into both SAMPLE_TYPE and SAMPLE_TYPE_COLOR;
        // for "2" the label is SAMPLE_TYPE[2] and the background is SAMPLE_TYPE_COLOR[2], so the
        // value must be a valid index into both arrays.
        tvSampleType.setText(Constants.SAMPLE_TYPE[Integer.parseInt(map.get("F_SAMPLE_TYPE").toString())]);
        tvSampleType.setBackgroundColor(Constants.SAMPLE_TYPE_COLOR[Integer.parseInt(map.get("F_SAMPLE_TYPE").toString())]);
        final ImageView imgUpdate = convertView.findViewById(R.id.img_show_update);

        // The bottom_wrapper_local buttons are pulled out from the right edge when the row is
        // swiped left.
        SwipeLayout swipeLayout = convertView.findViewById(R.id.swipelayout_tasks);
        //set show mode.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        //add drag edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper_local));

        //button ic change

        VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_database_edit, context.getTheme());
        icon.setTint(context.getResources().getColor(R.color.vw_color_White));

        // Each button icon is created from its vector drawable and tinted white before it is set
        // on the button.
        icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_image_outline, context.getTheme());
        icon.setTint(context.getResources().getColor(R.color.vw_color_White));
        ((ImageView) swipeLayout.findViewById(R.id.btn_all_upload)).setImageDrawable(icon);


        // The upload button is shown only for tasks the task list database reports as online
        // tasks; other tasks hide it.
        if (TaskListDBHelper.getInstance().isOnLineTaskByID((String) map.get("PK_ID"))) {
            icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_upload, context.getTheme());
            icon.setTint(context.getResources().getColor(R.color.vw_color_White));
            ((ImageView) swipeLayout.findViewById(R.id.btn_local_upload)).setImageDrawable(icon);
            swipeLayout.findViewById(R.id.btn_local_upload).setVisibility(View.VISIBLE);
        } else {
            swipeLayout.findViewById(R.id.btn_local_upload).setVisibility(View.GONE);
        }

        icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_trash_can_outline, context.getTheme());
        icon.setTint(context.getResources().getColor(R.color.vw_color_White));
        ((ImageView) swipeLayout.findViewById(R.id.btn_local_delete)).setImageDrawable(icon);

        // A task whose PK_ID is in the web service's update set shows both the update badge and
        // the update button; otherwise both are hidden.
        if (WebService.getInstance().getUpdateTasks().contains(map.get("PK_ID"))) {
            imgUpdate.setVisibility(View.VISIBLE);
            icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_download, context.getTheme());
            icon.setTint(context.getResources().getColor(R.color.vw_color_White));
            ((ImageView) swipeLayout.findViewById(R.id.btn_Local_update)).setImageDrawable(icon);
            swipeLayout.findViewById(R.id.btn_Local_update).setVisibility(View.VISIBLE);
        } else {
            swipeLayout.findViewById(R.id.btn_Local_update).setVisibility(View.GONE);
            imgUpdate.setVisibility(View.GONE);
        }

        swipeLayout.findViewById(R.id.btn_local_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the task being deleted is the current one, the warning text differs and the
                // current task is cleared first, so it does not point at a deleted task.
                if (map.get("PK_ID").toString().equals(SDKTaskDataDBHelper.getInstance().getCurrentTask())) {
                    new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setTitle("删除任务")
                            .setMessage("当前任务正在调查中，请确保数据均上传，再删除。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SDKTaskDataDBHelper.getInstance().setTaskEmpty();
                                    TaskListDBHelper.getInstance().DeleteTask(map.get("PK_ID").toString(), true);
                                    // The task's files live in a folder named by its PK_ID under
                                    // PATH_DIR_ROOT, and that folder is removed along with the
                                    // database rows.
                                    String taskFoler = com.pritalio.io.utils.Constants.PATH_DIR_ROOT + File.separator + map.get("PK_ID").toString();
                                    File file = new File(taskFoler);
                                    FileManager.DeleteFile(file);
                                    // Reloads the list from the database, so the deleted task's
                                    // row disappears.
                                    refreshAdapter();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null).show();

                } else {
                    // Same delete steps as above, but the current task setting is left as it is,
                    // because it points at another task.
                    new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setTitle("删除任务")
                            .setMessage("是否删除该任务？删除后无法恢复，该任务下的数据将同时删除。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    TaskListDBHelper.getInstance().DeleteTask(map.get("PK_ID").toString(), true);
                                    String taskFoler = com.pritalio.io.utils.Constants.PATH_DIR_ROOT + File.separator + map.get("PK_ID").toString();
                                    File file = new File(taskFoler);
                                    FileManager.DeleteFile(file);
                                    refreshAdapter();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
            }
        });

        swipeLayout.findViewById(R.id.btn_Local_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setTitle("更新任务")
                        .setMessage("是否更新任务？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The list is reloaded only when the download callback reports
                                // success; the dialog is dismissed right away without waiting for
                                // it.
                                DataDownLoad.updateTask(context, map, new WebInterfaces.DownLoadTaskCallBack() {
                                    @Override
                                    public void downloadSuccess() {
                                        refreshAdapter();
                                    }
                                });
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });

        swipeLayout.findViewById(R.id.btn_local_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the data upload for this task's PK_ID; the rows are not reloaded
                // afterwards.
                DataUpLoad.init(context, map.get("PK_ID").toString(), new WebInterfaces.UploadTaskCallback() {
                    @Override
                    public void uploadSuccess() {

                    }
                });
            }
        });

        swipeLayout.findViewById(R.id.btn_all_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the image upload for this task's PK_ID, using the same callback type as
                // the data upload.
                DataUpLoad.initUploadImage(context, map.get("PK_ID").toString(), new WebInterfaces.UploadTaskCallback() {
                    @Override
                    public void uploadSuccess() {

                    }
                });
            }
        });

        // Tapping the row's visible surface, not the buttons behind it, asks whether to switch to
        // this task.
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The positive button is created with a null listener so a custom listener can be
                // attached once show() has built the dialog; getButton returns the button only
                // after show().
                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setTitle("切换任务")
                        .setMessage("是否进入任务： " + map.get("F_NAME").toString() + " ？")
                        .setNegativeButton("取消", null).setPositiveButton("确定", null).show();
                View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: the current task is stored first, so MapHelper.changeTask
                        // and the callback both see the new task.
                        SDKTaskDataDBHelper.getInstance().setTask(map.get("PK_ID").toString());
                        MapHelper.getInstance().changeTask();
                        if (callback != null)
                            callback.changeTask();
                        alertDialog.dismiss();
                    }
                };
                // A listener set directly on the button replaces the dialog's own click handling,
                // so the dismiss call above is what closes the dialog.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
            }
        });

        return convertView;
    }

    /**
     * Rebuilds the shared list in place from the database, so every holder of the list reference
     * sees the new contents.
     */
    private void refreshAdapter() {
        String userName = UserLogin.getInstance().currentUser;
        list.clear();
        // An empty user name loads every local task; otherwise only the tasks of the logged-in
        // user are loaded.
        if (userName.isEmpty())
            list.addAll(TaskListDBHelper.getInstance().LoadLocalTasks());
        else
            list.addAll(TaskListDBHelper.getInstance().LoadTasksByUser(userName));
        // Redraws all rows from the refilled list, so changed button and badge states appear.
        notifyDataSetChanged();
    }
}
