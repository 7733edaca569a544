/*
 * Shows the app settings and lets the user edit them. Each tappable row opens a dialog through one
 * shared click listener, and the chosen value is saved through PropertyHelper and shown on that
 * row. onCreate reads the stored values and maps each one to a position in parallel label and
 * value lists. It shows the task and other-setting sections only for the two roles checked against
 * userType. The index fields carry the current choice from onCreate to the dialogs, so each dialog
 * opens with the stored item already selected. Cache clearing runs on a worker thread and reports
 * back on the UI thread.
 */
package com.pritalio.soil.monitoring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.control.Dialog;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.web.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {

    /**
     * Labels for the session-expiry choice; the label at position i pairs with the hours string at
     * position i in values_expire, which is what gets stored under EXPIRE_HOURS.
     */
    private String[] emun_expire = {"每次必须登录", "4小时", "1天", "从不过期"};

    private List<String> values_expire = Arrays.asList(new String[] { "0", "4", "24", "9999" });

    /**
     * Labels paired by position with values_gps, which holds intervals in milliseconds (60000 ms
     * is one minute).
     */
    private String[] emun_gps = {"1分钟", "5分钟", "10分钟"};

    private List<String> values_gps = Arrays.asList(new String[]{"60000","300000","600000"});

    /**
     * Filled in onCreate: the sample-code label first, then one caption per field from
     * FieldsManage.getFields(1); values_field holds the matching F_NAME at the same position.
     */
    private List<String> emun_field = new ArrayList<String>();

    private List<String> values_field = new ArrayList<String>();

    private TextView tv_task_label_field;

    private TextView tv_task_status_field;

    /**
     * Stored COMPRESS_IMG values: "0" shows the switch checked, "1" unchecked.
     */
    private List<String> values_compress_photo = Arrays.asList("0",
            "1");

    private Switch tv_compress_photo_label_field;

    private TextView tv_cache_label_field;

    private TextView touch_pricision;
    private ImageView img_change_pwd;
    private TextView txt_change_pwd;
    private LinearLayout other_setting_tab,task_info_tab;
    /**
     * Position in values_expire of the stored expiry, falling back to 0; it is passed to
     * Dialog.RadioButton as the preselected item.
     */
    private int index_expiretime = 0;

    /**
     * Set as soon as an item is tapped in the status dialog, before OK is pressed; Cancel does not
     * restore the earlier value.
     */
    private int index_status = 0;
    private int index_field = 0;
    private int index_compress_photo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.drawer_item_3_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        other_setting_tab = findViewById(R.id.other_setting_tab);
        task_info_tab = findViewById(R.id.task_info_tab);

        // The stored user type is parsed as an int, so a non-numeric value throws
        // NumberFormatException here.
        int userType = Integer.parseInt(PropertyHelper.getUserProperty("userType"));

        TextView tv_ip = (TextView) findViewById(R.id.ip);
        tv_ip.setText(PropertyHelper.getProperty("IP"));
        tv_ip.setOnClickListener(onClickListener);

        TextView tv_expiretime = (TextView) findViewById(R.id.expiretime);
        // Example: a stored "24" gives index 2 and shows "1天"; a missing or unknown value gives
        // -1, which is mapped to 0.
        index_expiretime = this.values_expire.indexOf(PropertyHelper.getProperty("EXPIRE_HOURS"));
        if (index_expiretime == -1) {
            index_expiretime = 0;
        }
        tv_expiretime.setText(this.emun_expire[index_expiretime]);
        tv_expiretime.setOnClickListener(onClickListener);

        txt_change_pwd = findViewById(R.id.txt_change_pwd);
        txt_change_pwd.setOnClickListener(onClickListener);
        img_change_pwd = findViewById(R.id.img_change_pwd);
        img_change_pwd.setOnClickListener(onClickListener);

        // Only these two roles get the task and other-setting views bound and wired; for other
        // roles those fields stay null, but their sections are hidden, so those rows cannot be
        // clicked.
        if (userType == Constants.CY_ROLE || userType == Constants.CJ_ROLE) {
            task_info_tab.setVisibility(View.VISIBLE);
            other_setting_tab.setVisibility(View.VISIBLE);
            TextView tv_tdt = (TextView) findViewById(R.id.tdt);
            tv_tdt.setText(PropertyHelper.getProperty("TDT_KEY"));
            tv_tdt.setOnClickListener(onClickListener);

            // A fixed first entry guarantees index 0 exists, which the fallbacks to 0 below depend
            // on.
            emun_field.add("样本编号");
            values_field.add("F_SampleCode");

            for (Map<String, Object> entity : FieldsManage.getFields(1)) {
                String caption = String.valueOf(entity.get("F_CAPTION"));
                emun_field.add(caption);
                String fieldName = String.valueOf(entity.get("F_NAME"));
                values_field.add(fieldName);
            }

            // Example: if defaultLabelField is not among the field names, indexOf returns -1 and
            // the sample-code entry is shown.
            index_field = values_field.indexOf(PropertyHelper.getTaskProperty("defaultLabelField"));
            if (index_field < 0) {
                index_field = 0;
            }
            tv_task_label_field = (TextView) findViewById(R.id.task_label_field);
            tv_task_label_field.setOnClickListener(onClickListener);
            tv_task_label_field.setText(emun_field.get(index_field));

            tv_task_status_field = (TextView) findViewById(R.id.task_status_field);
            tv_task_status_field.setOnClickListener(onClickListener);
            // An unset status field, or a saved one that is no longer in values_field, shows as unset.
            if (!values_field.contains(PropertyHelper.getTaskProperty("defaultStatusField"))) {
                tv_task_status_field.setText("未设置");
            } else {
                index_status = values_field.indexOf(PropertyHelper.getTaskProperty("defaultStatusField"));
                tv_task_status_field.setText(emun_field.get(index_status));
            }


            tv_compress_photo_label_field = (Switch) findViewById(R.id.compress_processed_label_field);
            // When the stored value compares equal to "", it is initialised to "0", so compression
            // starts switched on.
            if (PropertyHelper.getProperty("COMPRESS_IMG") == "") {
                PropertyHelper.setProperty("COMPRESS_IMG","0");
                tv_compress_photo_label_field.setChecked(true);
            } else{
                // indexOf yields 0 for "0", 1 for "1" and -1 for anything else; only 0 checks the
                // switch.
                index_compress_photo =  values_compress_photo.indexOf(PropertyHelper.getProperty("COMPRESS_IMG"));
                tv_compress_photo_label_field.setChecked(index_compress_photo == 0);
            }
            // The listener is attached after the initial setChecked, so setting the starting state
            // does not write the property back.
            tv_compress_photo_label_field.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                    PropertyHelper.setProperty("COMPRESS_IMG",isChecked ? "0" : "1");
                }
            });

            tv_cache_label_field = (TextView) findViewById(R.id.cache_label_field);
            tv_cache_label_field.setOnClickListener(onClickListener);

            touch_pricision = (TextView) findViewById(R.id.touch_pricision);
            // The stored touch precision is shown as raw text and edited as a number through
            // Dialog.TextInputNum.
            touch_pricision.setText(PropertyHelper.getProperty("TOUCH_PRICISION"));
            touch_pricision.setOnClickListener(onClickListener);
        } else {
            task_info_tab.setVisibility(View.GONE);
            other_setting_tab.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener serves every settings row and dispatches on the view id; the clicked TextView
     * is handed to the Dialog helpers so they can update its text.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.txt_change_pwd:
                case R.id.img_change_pwd:
                    startActivity(new Intent(SettingActivity.this,ChangePasswordActivity.class));
                    break;

                case R.id.ip:
                    // Dialog.TextInput returns at once; resetIP and setTDTKey run once the new value is saved.
                    Dialog.TextInput(SettingActivity.this, (TextView)v , "IP", R.string.setting_ip, WebService.getInstance()::resetIP);
                    break;
                case R.id.touch_pricision:
                    Dialog.TextInputNum(SettingActivity.this, (TextView)v , "TOUCH_PRICISION", R.string.touch_pricision);
                    break;
                case R.id.expiretime:
                    // The current index preselects the stored option; index_expiretime itself is
                    // not changed by this handler.
                    Dialog.RadioButton(SettingActivity.this, (TextView)v , "EXPIRE_HOURS", R.string.setting_expire, emun_expire, values_expire, index_expiretime);
                    break;
                case R.id.tdt:
                    Dialog.TextInput(SettingActivity.this, (TextView)v , "TDT_KEY", R.string.setting_tdt, MapHelper.getInstance()::setTDTKey);
                    break;

                // The dialog is built with null button listeners, and the OK handler is attached
                // after show().
                case R.id.task_label_field: {
                    DialogInterface.OnClickListener singleChoiceListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index_field = which;
                        }
                    };
                    // Tapping an item only records its position in index_field; nothing is saved
                    // until OK is pressed.
                    final AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("选择对象标注字段")
                            .setSingleChoiceItems(emun_field.toArray(new String[emun_field.size()]), index_field, singleChoiceListener)
                            .setPositiveButton("确定", null)
                            .setNegativeButton("取消", null)
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // Saves the field name at the chosen position, then refreshes the map
                            // object layer so the labels redraw with the new field.
                            tv_task_label_field.setText(emun_field.get(index_field));
                            PropertyHelper.setTaskProperty("defaultLabelField", values_field.get(index_field));
                            MapHelper.getInstance().refreshObjectLayer();
                            alertDialog.dismiss();
                        }
                    };
                    // The positive button can be fetched only once the dialog is shown; replacing
                    // its listener means the dialog closes only through the explicit dismiss call.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
                    break;
                }
                case R.id.task_status_field: {
                    DialogInterface.OnClickListener singleChoiceListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            index_status = which;
                        }
                    };
                    // If no status field was stored, index_status is still 0, so the sample-code
                    // entry is preselected.
                    final AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("选择状态渲染字段")
                            .setSingleChoiceItems(emun_field.toArray(new String[emun_field.size()]), index_status, singleChoiceListener)
                            .setPositiveButton("确定", null)
                            .setNegativeButton("取消", null)
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // Unlike the label field, saving the status field does not refresh the
                            // map layer here.
                            tv_task_status_field.setText(emun_field.get(index_status));
                            PropertyHelper.setTaskProperty("defaultStatusField", values_field.get(index_status));
                            alertDialog.dismiss();
                        }
                    };
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
                    break;
                }
                // Asks for confirmation before deleting the map cache folders of every task.
                case R.id.cache_label_field: {
                    final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                            .setTitle("清理缓存")
                            .setMessage("是否清除所有任务包中的地图缓存文件？")
                            .setPositiveButton("确定",null)
                            .setNegativeButton("取消",null)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    View.OnClickListener clearCacheClickListener = new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            // A non-cancelable spinner blocks input until the worker thread
                            // finishes.
                            final ProgressDialog progressDialog = new ProgressDialog(SettingActivity.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        // For each task, both the ".Cache" and the "Cache" folders
                                        // under PATH_DIR_ROOT/<taskID> are passed to
                                        // FileManager.OnlyDeleteFile.
                                        List<Map<String, Object>> taskList = TaskListDBHelper.getInstance().getTasks();
                                        for(Map<String, Object> task : taskList){
                                            String taskID = (String)task.get("PK_ID");
                                            String folderPath = Constants.PATH_DIR_ROOT + File.separator + taskID + File.separator + ".Cache";
                                            File cacheFolder = new File(folderPath);
                                            FileManager.OnlyDeleteFile(cacheFolder);

                                            folderPath = Constants.PATH_DIR_ROOT + File.separator + taskID + File.separator + "Cache";
                                            cacheFolder = new File(folderPath);
                                            FileManager.OnlyDeleteFile(cacheFolder);
                                        }
                                    } catch(Exception ex) {
                                        // An exception ends the loop, so later tasks keep their
                                        // caches, but the completion toast still appears.
                                        ex.printStackTrace();
                                    }

                                    // The toast and the dismiss touch UI objects, so they are
                                    // posted back to the UI thread.
                                    SettingActivity.this.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Toast.makeText(SettingActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }).start();
                            // The confirmation dialog closes at once; only the progress spinner
                            // stays until the work is done.
                            dialog.dismiss();
                        }
                    };
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(clearCacheClickListener);
                    break;
                }
            }
        }
    };
}
