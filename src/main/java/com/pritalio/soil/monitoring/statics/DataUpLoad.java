/*
 * Uploads one survey task to the platform and reports progress through one shared progress dialog.
 * A confirmation dialog starts a worker thread. The thread posts the task's package record and a
 * JSON of its objects, attributes and photos, then asks the server how much of the photo archive
 * it already holds. It then reuses or rebuilds Media/photos.zip and sends it in parts of up to 1
 * MB, and each part's reply enqueues the next request. Worker threads and OkHttp callbacks do not
 * touch the dialog; they post message codes to mHandler, which updates the dialog, shows toasts
 * and records the upload. Static fields hold one run's state (dialog, task ids, context, error
 * text), so a run started before the last one ends overwrites them.
 */
package com.pritalio.soil.monitoring.statics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.JSONConstants;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.io.utils.UpgradeApp;
import com.pritalio.io.utils.WatermarkingTool;
import com.pritalio.soil.monitoring.CustomApplication;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.utils.ZipUtils;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, so callers never create an instance; the state of a run lives in the
 * static fields below.
 */
public class DataUpLoad {

    /**
     * Codes for the what field of messages posted to mHandler. UNAUTHORIZED equals the HTTP status
     * 401 it is posted for. The other values are only distinct labels, and each must stay unique
     * for the switch in mHandler to tell them apart.
     */
    private static final int UPDATE_FILE_SUCCESS = 1089;
    private static final int UPDATE_FILE = 1087;
    private static final int UPDATE_FILE_FAIL = 1088;
    private static final int UNAUTHORIZED = 401;
    private static final int UPDATE_DATA_FAIL_UPDB = 1185;
    private static final int UPDATE_DATA_FAIL = 1085;
    private static final int UPDATE_DATA_SUCCESS = 1086;
    private static final int SET_VALUE = 1081;
    private static final int OBJECT_NOT_FINISH = 1092;
    private static final int UPDATE_FILE_SUCCESS_FIXED = 1189;
    private static final int COMPRESS_IMG = 1090;
    private static final int COMPRESS_IMG_SUCCESS = 1091;
    /**
     * Error text gathered during a run. Workers and callbacks append to it, and the fail cases in
     * mHandler show it as a toast. uploadTask, uploadTaskTest and uploadLocalPhoto reset it to
     * empty at their start; uploadErrorDB does not, so its toast can also carry text left by the
     * run that failed before it.
     */
    private static String message = "";
    /**
     * The single dialog that each run creates and mHandler updates. Most handler cases call it
     * without a null check, so those codes must be posted only after a run has created it.
     */
    static ProgressDialog progressDialog;
    /**
     * Id of the task being uploaded. UPDATE_FILE_SUCCESS records this id as uploaded, and the
     * error-database dialog sends the database of this id.
     */
    static String updateTaskID;
    /**
     * The task that was current in SDKTaskDataDBHelper before a run switched to the uploaded one.
     * The two success codes switch back to it when it is not null.
     */
    static String tempCurrentID;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initializes this class. That thread must have a Looper, and the dialog, toast and
     * alert calls in the cases below need it to be the UI thread.
     */
    static final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_VALUE:
                    Integer progress = 0;
                    try {
                        // A value that is not an Integer is caught here, and the bar is then set
                        // to 0.
                        progress = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.setProgress(progress);
                    break;
                case UPDATE_DATA_SUCCESS:

                    // The data part was accepted, so the bar goes back to 0 for the photo stage
                    // that follows.
                    progressDialog.setTitle("压缩附件");
                    progressDialog.setProgress(0);
                    break;
                case UPDATE_FILE:
                    Bundle b = msg.getData();
                    // Both values come from the sender's bundle; Bundle.getLong gives 0 for a
                    // missing key.
                    long total = b.getLong("total");
                    long already = b.getLong("already");
                    progressDialog.setTitle("上传文件" + already + "/" + total);
                    // Percent done by integer division, e.g. 3 of 11 gives 300 / 11 = 27. The
                    // sender must never post a total of 0.
                    int pro = (int) (already * 100 / total);
                    progressDialog.setProgress(pro);
                    break;
                case UPDATE_FILE_SUCCESS:
                    progressDialog.dismiss();
                    Toast.makeText(CustomApplication.getApplication(), "上传成功", Toast.LENGTH_SHORT).show();
                    // Records the task as uploaded, with the current time, and then makes the task
                    // that was current before the run current again.
                    TaskListDBHelper.getInstance().UpdateTaskInfoForUpload(updateTaskID, "1", Tools.getNowTime());
                    if (tempCurrentID != null)
                        SDKTaskDataDBHelper.getInstance().setTask(tempCurrentID);
                    break;
                // Same as UPDATE_FILE_SUCCESS except that the task is not recorded as uploaded. It
                // is posted where a run must not mark the task done, such as the database upload
                // and uploadLocalPhoto.
                case UPDATE_FILE_SUCCESS_FIXED:
                    progressDialog.dismiss();
                    Toast.makeText(CustomApplication.getApplication(), "上传成功", Toast.LENGTH_SHORT).show();
                    if (tempCurrentID != null)
                        SDKTaskDataDBHelper.getInstance().setTask(tempCurrentID);
                    break;
                case UPDATE_FILE_FAIL:
                    progressDialog.dismiss();
                    // Shows the gathered error text if there is any, otherwise a fixed fallback
                    // text.
                    if (message.length() > 0) {
                        Toast.makeText(CustomApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CustomApplication.getApplication(), "文件上传失败3", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPDATE_DATA_FAIL:
                    progressDialog.dismiss();
                    // With no gathered text, this closes the dialog without a toast.
                    if (message.length() > 0) {
                        Toast.makeText(CustomApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPDATE_DATA_FAIL_UPDB:
                    progressDialog.dismiss();
                    // Reached when createJson fails. Confirming sends the raw task database
                    // through uploadErrorDB. As in init, the listener is set on the button after
                    // show(), so the dialog does not close on its own and the listener dismisses
                    // it.
                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.drawer_item_2_3)
                            .setMessage("您的数据发生错误，请将任务包提交！")
                            .setPositiveButton("确定", null)
                            .setNegativeButton("取消", null)
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Uses mContext and updateTaskID, both still set from the run that
                            // failed.
                            uploadErrorDB(mContext, updateTaskID);
                        }
                    };
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);

                    break;
                case UNAUTHORIZED:
                    // Hands the 401 to WebService with the context saved by init or
                    // initUploadImage. The dialog is checked for null here because getStart and
                    // uploadLocalPhoto can also post this code.
                    WebService.getInstance().unauthorized(mContext);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case OBJECT_NOT_FINISH:
                    progressDialog.dismiss();
                    Toast.makeText(CustomApplication.getApplication(), "存在未填报完整的样本数据，请完善！", Toast.LENGTH_SHORT).show();
                    break;
                case COMPRESS_IMG:
                    Bundle boundle = msg.getData();
                    long totalImg = boundle.getLong("total");
                    long alreadyCom = boundle.getLong("already");
                    progressDialog.setTitle("压缩照片" + alreadyCom + "/" + totalImg);
                    // Same percent as UPDATE_FILE, counted in photos instead of bytes.
                    int prog = (int) (alreadyCom * 100 / totalImg);
                    progressDialog.setProgress(prog);
                    break;
                case COMPRESS_IMG_SUCCESS:
                    // Photo processing is done and the bar resets for zipping. createUploadDBZIP
                    // posts this code too, so the database run shows the same title.
                    progressDialog.setTitle("照片打包...");
                    progressDialog.setProgress(0);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * Context of the latest init or initUploadImage. The UNAUTHORIZED and UPDATE_DATA_FAIL_UPDB
     * cases use it later, on the handler, to show dialogs.
     */
    private static Context mContext;
    private Message msg;

    /**
     * One builder shared by every chunked and per-file request. Each use sets the same 200-second
     * timeouts on it and builds a new client from it.
     */
    private static OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
    private static WebInterfaces.UploadTaskCallback uploadTaskCallBack;

    /**
     * Asks for confirmation, then starts uploadTask for taskID. The context is saved first so
     * later handler cases can use it. The positive listener is set on the button after show(),
     * because getButton gives the button only once the dialog is shown. A listener set this way
     * replaces the dialog's own close-on-click, which is why it dismisses the dialog itself.
     */
    public static void init(final Context context, final String taskID, final WebInterfaces.UploadTaskCallback callback) {

        mContext = context;


        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_2_3)
                .setMessage("将向平台提交本任务下调查完成的数据、附件及日志，是否继续？")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                uploadTask(context, taskID);

            }
        };
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }



    /**
     * Asks for confirmation, then uploads each photo file on its own through uploadLocalPhoto.
     * Like init, it saves mContext first, for the UNAUTHORIZED case.
     */
    public static void initUploadImage(final Context context, final String taskID, final WebInterfaces.UploadTaskCallback callback) {

        mContext = context;


        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_2_3)
                .setMessage("将向平台提交本任务的照片，是否继续？")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                uploadLocalPhoto(context, taskID);

            }
        };
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }

    /**
     * Follows the same steps as uploadTask, but the data part holds only empty arrays. The archive
     * is then built by createUploadFileFIXED with a fixed time string and sent by
     * recursionUploadFileFIXED. Errors while the archive is resumed, built or started are caught
     * by the inner catch and reported as UPDATE_DATA_FAIL.
     */
    private static void uploadTaskTest(final Context context, final String taskID) {
        progressDialog = new ProgressDialog(context);
        // 构造进度条类的对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置进度条的形式为水平进度条
        progressDialog.setCancelable(false);
        // 设置是否可以按下退回按键取消
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("数据提交中，请等待...");
        progressDialog.setMax(100);

        progressDialog.show();
        message = "";

        updateTaskID = taskID;
        // Saves the current task, then makes taskID current, because getDirTask and the photo
        // queries used below read from the current task.
        tempCurrentID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        SDKTaskDataDBHelper.getInstance().setTask(taskID);

        final Map<String, Object> task = TaskListDBHelper.getInstance().getTasksByID(taskID);

        new Thread(new Runnable() {
            public void run() {

                boolean finish = true;
                if (finish == false) {
                    mHandler.sendEmptyMessage(OBJECT_NOT_FINISH);
                } else {

                    JSONObject packageJson = new JSONObject();
                    try {
                        String localVersion = UpgradeApp.getLocalVersionName(CustomApplication.getApplication());
                        packageJson.put("id", taskID);
                        packageJson.put("name", (String) task.get("F_NAME"));
                        packageJson.put("createTime", (String) task.get("F_TIME_CREATE"));
                        packageJson.put("updateTime", (String) task.get("F_TIME_UPDATE"));
                        packageJson.put("appVersion", localVersion);

                    } catch (JSONException e) {
                        message += "构建PackageJason错误；";
                        e.printStackTrace();
                    }

                    // Progress is shown in percent: 20 once the package record is built, 50 once
                    // the data part is ready.
                    Message msg = Message.obtain();
                    msg.what = SET_VALUE;
                    msg.obj = 20;
                    mHandler.sendMessage(msg);

                    JSONObject jsonRequest = new JSONObject();
                    try {
                        jsonRequest.put("objects", new JSONArray());
                        jsonRequest.put("attrDatas", new JSONArray());
                        jsonRequest.put("photos", new JSONArray());
                        jsonRequest.put("logs", new JSONArray());
                        jsonRequest.put("layers", new JSONArray());
                        jsonRequest.put("maps", new JSONArray());
                        jsonRequest.put("fields", new JSONArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e("upload", jsonRequest.toString());

                    String jsonRequest2 = jsonRequest.toString();

                    msg = Message.obtain();
                    msg.what = SET_VALUE;
                    msg.obj = 50;
                    mHandler.sendMessage(msg);

                    String accesstoken = PropertyHelper.getUserProperty("AccessToken");

                    try {
                        // Synchronous POST on this worker thread with 200-second timeouts; the
                        // package record and the data JSON go as two form parameters.
                        Response response = OkHttpUtils.post()
                                .addHeader("Authorization", "Bearer " + accesstoken)
                                .url(WebConstants.getServiceURL("/api/TaskPackage/padTaskPackage"))
                                .addParams("package", packageJson.toString())
                                .addParams("data", jsonRequest2)
                                .build()
                                .connTimeOut(200000L)
                                .readTimeOut(200000L)
                                .writeTimeOut(200000L)
                                .execute();
                        if (response.code() == 200) {
                            String responseJson = response.body().string();

                            JSONObject jsonResult = new JSONObject(responseJson);

                            // getBoolean throws if success is missing, and the outer catch then
                            // reports a failed upload.
                            boolean result = jsonResult.getBoolean("success");
                            if (result == false) {
                                String errorInfo = jsonResult.getString("msg");
                                Log.e("errorInfo", errorInfo);
                                message += "上传数据失败：" + errorInfo;
                                mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                                return;
                            } else {
                                mHandler.sendEmptyMessage(UPDATE_DATA_SUCCESS);
                                /*
                                 * 上传photos压缩包
                                 */

                                final long[] mTotalLength = {0};
                                final long[] mAlreadyUpLength = {0};


                                // Bytes of the archive that the server already holds; this is 0
                                // for a new package or after any error in getStart.
                                int start = getStart(taskID);
                                try {
                                    mAlreadyUpLength[0] = start;
                                    File uploadFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media" + File.separator + "photos.zip");
                                    boolean hasPhoto = false;
                                    // A non-zero start means the server already holds part of an
                                    // archive. An existing local photos.zip is sent again from
                                    // that offset without being rebuilt, so the local file must be
                                    // the same one the server started receiving. A rebuilt
                                    // archive is sent from its first byte.
                                    if (mAlreadyUpLength[0] != 0) {
                                        // 照片压缩包已存在并且没有完全上传
                                        if (uploadFile.exists()) {
                                            hasPhoto = true;
                                        } else {
                                            //照片重新打包
                                            hasPhoto = createUploadFileFIXED((Integer) task.get("FK_TASK_TYPE"), "2022-08-11 10:26:19");
                                            mAlreadyUpLength[0] = 0;
                                        }
                                    } else {
                                        //照片重新打包
                                        hasPhoto = createUploadFileFIXED((Integer) task.get("FK_TASK_TYPE"), "2022-08-11 10:26:19");


                                    }

                                    // The archive is sent only when one was reused or built;
                                    // otherwise the run ends at once.
                                    if (hasPhoto) {
                                        //长度
                                        mTotalLength[0] = uploadFile.length();

                                        if (mHandler != null) {
                                            Message msg1 = Message.obtain();
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("total", mTotalLength[0]);
                                            bundle.putLong("already", mAlreadyUpLength[0]);
                                            msg1.setData(bundle);
                                            msg1.what = UPDATE_FILE;
                                            mHandler.sendMessage(msg1);
                                        }

                                        // Starts the part chain. The call returns right after the
                                        // first request is enqueued, so this thread ends while the
                                        // upload goes on in OkHttp callbacks.
                                        recursionUploadFileFIXED(mAlreadyUpLength, mTotalLength, uploadFile.getName(), updateTaskID);
                                    } else if (mHandler != null) {
                                        // No photos matched, so the run ends without the task
                                        // being recorded as uploaded.
                                        mHandler.sendEmptyMessage(UPDATE_FILE_SUCCESS_FIXED);

                                    }

                                } catch (Exception e) {
                                    // Covers the resume query, the archive build and the start of
                                    // sending.
                                    message += "上传数据失败";
                                    mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                                    // 照片上传失败处理
                                    e.printStackTrace();
                                }


                            }

                        } else if (response.code() == 401) {
                            mHandler.sendEmptyMessage(UNAUTHORIZED);
                            return;
                        } else {
                            message += "上传数据失败";
                            mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                            return;
                        }
                    } catch (IOException e) {
                        message += "上传数据失败";
                        mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                        e.printStackTrace();
                    } catch (Exception e) {
                        message += "上传数据失败";
                        mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                        e.printStackTrace();
                    }


                }
            }
        }).start();
    }

    /**
     * Main upload run, started by init. On the calling thread it opens the progress dialog, clears
     * message and makes taskID the current task. A worker thread then builds and posts the package
     * record and the data JSON, and if they are accepted it sends photos.zip with
     * recursionUploadFile. The user sees each outcome only through a message code posted to
     * mHandler.
     */
    private static void uploadTask(final Context context, final String taskID) {
        progressDialog = new ProgressDialog(context);
        // 构造进度条类的对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置进度条的形式为水平进度条
        progressDialog.setCancelable(false);
        // 设置是否可以按下退回按键取消
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("数据提交中，请等待...");
        progressDialog.setMax(100);

        progressDialog.show();
        // Cleared for each run so that the fail toasts show only this run's errors.
        message = "";

        updateTaskID = taskID;
        tempCurrentID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        SDKTaskDataDBHelper.getInstance().setTask(taskID);

        // Read on the calling thread after setTask, then used by the worker.
        final Map<String, Object> task = TaskListDBHelper.getInstance().getTasksByID(taskID);

        new Thread(new Runnable() {
            public void run() {

                boolean finish = true;
                if (finish == false) {
                    mHandler.sendEmptyMessage(OBJECT_NOT_FINISH);
                } else {

                    JSONObject packageJson = new JSONObject();
                    try {
                        String localVersion = UpgradeApp.getLocalVersionName(CustomApplication.getApplication());
                        packageJson.put("id", taskID);
                        packageJson.put("name", (String) task.get("F_NAME"));
                        packageJson.put("createTime", (String) task.get("F_TIME_CREATE"));
                        packageJson.put("updateTime", (String) task.get("F_TIME_UPDATE"));
                        packageJson.put("appVersion", localVersion);

                    } catch (JSONException e) {
                        message += "构建PackageJason错误；";
                        e.printStackTrace();
                    }

                    Message msg = Message.obtain();
                    msg.what = SET_VALUE;
                    msg.obj = 20;
                    mHandler.sendMessage(msg);

                    String jsonRequest;
                    try {
                        // Any failure while building the JSON reaches this catch, which offers
                        // the raw database upload and stops.
                        jsonRequest = createJson(task);
                    } catch (Exception e) {
                        message += "构造数据失败";
                        // Unlike other failures, this code opens a dialog that offers to send the
                        // raw database.
                        mHandler.sendEmptyMessage(UPDATE_DATA_FAIL_UPDB);
                        return;
                    }

                    msg = Message.obtain();
                    msg.what = SET_VALUE;
                    msg.obj = 50;
                    mHandler.sendMessage(msg);

                    try {
                        String accesstoken = PropertyHelper.getUserProperty("AccessToken");

                        // Blocking call on the worker thread. The access token is read fresh for
                        // each run and sent as a bearer header.
                        Response response = OkHttpUtils.post()
                                .addHeader("Authorization", "Bearer " + accesstoken)
                                .url(WebConstants.getServiceURL("/api/TaskPackage/padTaskPackage"))
                                .addParams("package", packageJson.toString())
                                .addParams("data", jsonRequest)
                                .build()
                                .connTimeOut(200000L)
                                .readTimeOut(200000L)
                                .writeTimeOut(200000L)
                                .execute();
                        // A 200 reply still needs success true in its JSON body. A 401 goes to
                        // UNAUTHORIZED, and any other status fails the run.
                        if (response.code() == 200) {
                            String responseJson = response.body().string();

                            JSONObject jsonResult = new JSONObject(responseJson);

                            boolean result = jsonResult.getBoolean("success");
                            if (result == false) {
                                String errorInfo = jsonResult.getString("msg");
                                Log.e("errorInfo", errorInfo);
                                message += "上传数据失败：" + errorInfo;
                                mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                                return;
                            } else {
                                mHandler.sendEmptyMessage(UPDATE_DATA_SUCCESS);
                                /*
                                 * 上传photos压缩包
                                 */

                                final long[] mTotalLength = {0};
                                final long[] mAlreadyUpLength = {0};
                                // Resume point from the server, e.g. 2,097,152 when two 1 MB parts
                                // of an earlier run arrived.
                                int start = getStart(taskID);
                                mAlreadyUpLength[0] = start;
                                // The same path that createUploadFile writes and the part writer
                                // in recursionUploadFile reads.
                                File uploadFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media" + File.separator + "photos.zip");
                                boolean hasPhoto = false;
                                // A non-zero start means the server already holds part of an
                                // archive. An existing local photos.zip is sent again from that
                                // offset without being rebuilt, so the local file must be the same
                                // one the server started receiving. If the file is gone, it is
                                // rebuilt and sent from its first byte.
                                if (mAlreadyUpLength[0] != 0) {
                                    // 照片压缩包已存在并且没有完全上传
                                    if (uploadFile.exists()) {
                                        hasPhoto = true;
                                    } else {
                                        //照片重新打包
                                        hasPhoto = createUploadFile((Integer) task.get("FK_TASK_TYPE"), (String) task.get("F_TIME_UPLOAD"));
                                        mAlreadyUpLength[0] = 0;

                                    }
                                } else {
                                    //照片重新打包
                                    hasPhoto = createUploadFile((Integer) task.get("FK_TASK_TYPE"), (String) task.get("F_TIME_UPLOAD"));


                                }

                                // When there are no photos, no file is sent and the upload is
                                // reported as complete. This still marks the task as uploaded. A
                                // failed build throws to the IOException catch below.
                                if (hasPhoto) {
                                    //长度
                                    mTotalLength[0] = uploadFile.length();

                                    // Shows the starting point before the first part is sent, e.g.
                                    // 1,048,576 of 2,621,440 bytes as 40 percent.
                                    if (mHandler != null) {
                                        Message msg1 = Message.obtain();
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("total", mTotalLength[0]);
                                        bundle.putLong("already", mAlreadyUpLength[0]);
                                        msg1.setData(bundle);
                                        msg1.what = UPDATE_FILE;
                                        mHandler.sendMessage(msg1);
                                    }

                                    // Returns once the first part is enqueued; success and failure
                                    // are posted later from the OkHttp callbacks.
                                    recursionUploadFile(mAlreadyUpLength, mTotalLength, uploadFile.getName(), updateTaskID);
                                } else if (mHandler != null) {

                                    mHandler.sendEmptyMessage(UPDATE_FILE_SUCCESS);
                                }


                            }

                        } else if (response.code() == 401) {
                            mHandler.sendEmptyMessage(UNAUTHORIZED);
                            return;
                        } else {
                            message += "上传数据失败";
                            mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                        }
                    } catch (
                            IOException e) {
                        // A failed archive build also arrives here, wrapped in IOException by
                        // createUploadFile.
                        message += "上传数据失败";
                        mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        message += "上传数据失败";
                        mHandler.sendEmptyMessage(UPDATE_DATA_FAIL);
                        e.printStackTrace();
                    }


                }
            }
        }).

                start();

    }

    /**
     * Fallback run offered after createJson fails. It zips the current task's data.db into
     * data.zip and sends it from byte 0, with no resume query, in parts through
     * recursionUploadDBFile. It neither clears message nor switches tasks, so it depends on the
     * task that uploadTask already made current.
     */
    private static void uploadErrorDB(final Context context, final String taskID) {

        progressDialog = new ProgressDialog(context);
        // 构造进度条类的对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置进度条的形式为水平进度条
        progressDialog.setCancelable(false);
        // 设置是否可以按下退回按键取消
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("数据提交中，请等待...");
        progressDialog.setMax(100);

        progressDialog.show();


        final Map<String, Object> task = TaskListDBHelper.getInstance().getTasksByID(taskID);
        new Thread(new Runnable() {
            public void run() {
                final long[] mTotalLength = {0};
                final long[] mAlreadyUpLength = {0};
                mAlreadyUpLength[0] = 0;
                // Must match the path that createUploadDBZIP writes and recursionUploadDBFile
                // reads.
                File uploadFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "data.zip");
                if (createUploadDBZIP()) {
                    //长度
                    mTotalLength[0] = uploadFile.length();

                    // The task's F_TIME_UPLOAD goes along as the dateTime form part of every
                    // request.
                    recursionUploadDBFile(mAlreadyUpLength, mTotalLength, uploadFile.getName(), taskID, (String) task.get("F_TIME_UPLOAD"));
                } else if (mHandler != null) {
                    // Zipping failed; the toast shows any text gathered so far, or the fallback
                    // fail text.
                    mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                }

            }
        }).

                start();

    }

    /**
     * Rebuilds Media/photos.zip for the current task. Each selected photo is re-encoded as JPEG
     * into its upload copy (uploadCopy), which is zipped and then deleted; the photo itself is left
     * as it is. Returns false when no photos match. A step that throws is thrown on as an
     * IOException, and no archive, or a partial one, may be left behind.
     */
    public static boolean createUploadFile(int type, String updateTime) throws IOException {
        String photoFolderPath = SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media";
        String photoZipName = "photos.zip";
        File photoZipFile = new File(photoFolderPath + File.separator + photoZipName);
        try {
            //如果不是一次完成，存在zip的，删除原文件，让重新生成
            if (photoZipFile.exists()) {
                photoZipFile.delete();
            }
            List<Map<String, Object>> photos;
            // Type 0 tasks take every photo that PhotoManage returns for upload, with a null time.
            // Other types take only the photos it selects for the task's upload time.
            if (type == 0) {
                photos = PhotoManage.getPhotoForUpload(null);
            } else {
                photos = PhotoManage.getPhotoForUpload(updateTime);
            }
            if (photos.size() > 0) {

                // Starts the photo counter at 0 of n before the loop.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("total", photos.size());
                bundle.putLong("already", 0);
                msg.setData(bundle);
                msg.what = COMPRESS_IMG;
                mHandler.sendMessage(msg);
                for (int i = 0; i < photos.size(); i++) {

                    Map<String, Object> photo = photos.get(i);
                    String path = (String) photo.get("F_PATH");

                    File img = new File(path);
                    // Records whose file is gone are skipped but still counted in the progress.
                    if (img.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // From here on, path is the upload copy, so every save below writes to the
                        // cache and never over the photo.
                        path = uploadCopy(img);

                        // With COMPRESS_IMG set to "1", every photo gets the watermark from its
                        // comma-separated F_TAG, whatever its size. The property must not be null,
                        // and F_TAG must not be null, or the exception ends the whole build.
                        if (PropertyHelper.getProperty("COMPRESS_IMG").equals("1")) {
                            String strContent[] = ((String) photo.get("F_TAG")).split(",");

                            WatermarkingTool worker = new WatermarkingTool();
                            worker.setWaterTextContent(strContent);
                            bitmap = worker.drawTextMark(bitmap);
                            FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        } else {

                            // Above 2,097,152 bytes on disk, e.g. a 3,145,728-byte photo, the
                            // bitmap is scaled down by compressScale before the watermark is
                            // drawn.
                            if (img.length() > 2 * 1024 * 1024) {
                                bitmap = FileManager.compressScale(bitmap);

                                String strContent[] = ((String) photo.get("F_TAG")).split(",");

                                WatermarkingTool worker = new WatermarkingTool();
                                worker.setWaterTextContent(strContent);
                                bitmap = worker.drawTextMark(bitmap);
                                FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);

                            } else {
                                // The copy keeps the photo's file name, so this test still looks
                                // at the photo's own name.
                                if (path.contains("DJI_")) {
                                    String strContent[] = ((String) photo.get("F_TAG")).split(",");

                                    WatermarkingTool worker = new WatermarkingTool();
                                    worker.setWaterTextContent(strContent);
                                    bitmap = worker.drawTextMark(bitmap);
                                    FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);


                                }
                            }


                        }

                        // Every photo is saved here, including the branches that already saved it.
                        // So each file that exists gets its upload copy, as a JPEG.
                        FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        // Recycled after saving, so its pixel memory is freed before the next
                        // photo is decoded.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        System.gc();
                    }
                    msg = Message.obtain();
                    bundle = new Bundle();
                    bundle.putLong("total", photos.size());
                    // already is the loop index, so after the last of 4 photos the bar reads 3 / 4
                    // = 75 until COMPRESS_IMG_SUCCESS resets it.
                    bundle.putLong("already", i);
                    msg.setData(bundle);
                    msg.what = COMPRESS_IMG;
                    mHandler.sendMessage(msg);
                }

                mHandler.sendEmptyMessage(COMPRESS_IMG_SUCCESS);


                // Only records whose file exists are included, the same test that decided above
                // which copies were written.
                List<File> photoFiles = new ArrayList<File>();
                for (Map<String, Object> photo : photos) {
                    File file = new File((String) photo.get("F_PATH"));
                    if (file.exists()) {
                        photoFiles.add(new File(uploadCopy(file)));
                    }
                }

                // The archive holds the processed copies under the photos' names, and the copies
                // are deleted once zipped.
                ZipUtils.zipFiles(photoFiles, photoZipFile);
                for (File copy : photoFiles) copy.delete();
                System.gc();
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any failure is rethrown as IOException, including a null F_TAG or a null
            // COMPRESS_IMG property. uploadTask reports it as a failed upload.
            throw new IOException(e);
        }


    }

    /**
     * Same steps as createUploadFile, except that the photos always come from
     * PhotoManage.getPhotoForUploadRFIXED with the given time, whatever the type, and the count is
     * logged. It returns false when none match and rethrows failures as IOException.
     */
    public static boolean createUploadFileFIXED(int type, String updateTime) throws IOException {
        String photoFolderPath = SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media";
        String photoZipName = "photos.zip";
        File photoZipFile = new File(photoFolderPath + File.separator + photoZipName);
        try {
            //如果不是一次完成，存在zip的，删除原文件，让重新生成
            if (photoZipFile.exists()) {
                photoZipFile.delete();
            }

            List<Map<String, Object>> photos = PhotoManage.getPhotoForUploadRFIXED(updateTime);

            Log.e("upload", photos.size() + "");

            if (photos.size() > 0) {

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("total", photos.size());
                bundle.putLong("already", 0);
                msg.setData(bundle);
                msg.what = COMPRESS_IMG;
                mHandler.sendMessage(msg);
                for (int i = 0; i < photos.size(); i++) {

                    Map<String, Object> photo = photos.get(i);
                    String path = (String) photo.get("F_PATH");

                    File img = new File(path);
                    // Same three cases as createUploadFile. The property set to "1" watermarks
                    // every photo. Files over 2,097,152 bytes are scaled and then watermarked.
                    // Smaller ones get a watermark only when named with DJI_. Each copy is then
                    // saved as JPEG.
                    if (img.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        path = uploadCopy(img);

                        if (PropertyHelper.getProperty("COMPRESS_IMG").equals("1")) {
                            String strContent[] = ((String) photo.get("F_TAG")).split(",");

                            WatermarkingTool worker = new WatermarkingTool();
                            worker.setWaterTextContent(strContent);
                            bitmap = worker.drawTextMark(bitmap);
                            FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        } else {

                            if (img.length() > 2 * 1024 * 1024) {
                                bitmap = FileManager.compressScale(bitmap);

                                String strContent[] = ((String) photo.get("F_TAG")).split(",");

                                WatermarkingTool worker = new WatermarkingTool();
                                worker.setWaterTextContent(strContent);
                                bitmap = worker.drawTextMark(bitmap);
                                FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);

                            } else {
                                if (path.contains("DJI_")) {
                                    String strContent[] = ((String) photo.get("F_TAG")).split(",");

                                    WatermarkingTool worker = new WatermarkingTool();
                                    worker.setWaterTextContent(strContent);
                                    bitmap = worker.drawTextMark(bitmap);
                                    FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);


                                }
                            }


                        }

                        FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        System.gc();
                    }
                    msg = Message.obtain();
                    bundle = new Bundle();
                    bundle.putLong("total", photos.size());
                    bundle.putLong("already", i);
                    // Counter lags one photo behind until COMPRESS_IMG_SUCCESS resets the bar.
                    msg.setData(bundle);
                    msg.what = COMPRESS_IMG;
                    mHandler.sendMessage(msg);
                }


                mHandler.sendEmptyMessage(COMPRESS_IMG_SUCCESS);


                List<File> photoFiles = new ArrayList<File>();
                for (Map<String, Object> photo : photos) {
                    File file = new File((String) photo.get("F_PATH"));
                    if (file.exists()) {
                        photoFiles.add(new File(uploadCopy(file)));
                    }
                }

                ZipUtils.zipFiles(photoFiles, photoZipFile);
                for (File copy : photoFiles) copy.delete();
                System.gc();
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            throw new IOException(e);
        }


    }

    /**
     * Where a photo's upload copy is written: the app's cache folder, under the photo's own name.
     * The watermark and the re-encoding go into the copy, so the photo itself stays as it was
     * taken however often it is uploaded.
     */
    static String uploadCopy(File photo) {
        // The copy's name is the file name alone, so photos with equal names from different
        // folders share one copy path.
        return new File(CustomApplication.getApplication().getCacheDir(), photo.getName()).getPath();
    }

    /**
     * Builds data.zip in the task folder from data.db and removes an older zip first. It returns
     * false only when a step throws. A missing data.db leaves the list empty, and that list is
     * still passed to ZipUtils, so the result is true unless zipping throws.
     */
    public static boolean createUploadDBZIP() {

        String dbPath = SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "data.zip";
        File dbZipFile = new File(dbPath);
        try {
            //如果不是一次完成，存在zip的，删除原文件，让重新生成
            if (dbZipFile.exists()) {
                dbZipFile.delete();
            }

            // Resets the bar. This code also sets the photo-packaging title, which the database
            // run therefore shows.
            mHandler.sendEmptyMessage(COMPRESS_IMG_SUCCESS);
            List<File> dbFiles = new ArrayList<File>();


            File file = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "data.db");//本地数据库文件
            if (file.exists()) {
                dbFiles.add(file);
            }


            ZipUtils.zipFiles(dbFiles, dbZipFile);
            System.gc();
            return true;
        } catch (Exception e) {
            Log.e("DataUpload", "createUploadDBZIP——" + e.getMessage());
            return false;
        }

    }

    /**
     * Asks the server how many bytes of this package's archive it already holds. Returns 0 on a
     * non-200 reply, on success false, or on an I/O or JSON error. A 401 also posts UNAUTHORIZED
     * but still returns 0. A data value that is not an int, such as null or "", also gives 0.
     */
    public static int getStart(String taskID) {
        int start = 0;
        try {
            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
            Response response = OkHttpUtils.get()
                    .addHeader("Authorization", "Bearer " + accesstoken)
                    .url(WebConstants.getLoadBalanceURL("/api/TaskPackage/fileIsResume"))
                    .addParams("packageid", taskID)
                    .build()
                    .execute();
            if (response.code() == 200) {
                String responseJson = response.body().string();
                JSONObject jsonResult = new JSONObject(responseJson);
                boolean result = jsonResult.getBoolean("success");

                if (result) {


                    String data = jsonResult.getString("data");

                    // For example, data "1048576" gives 1,048,576. A value above 2,147,483,647
                    // fails to parse and leaves start at 0.
                    start = Integer.parseInt(data);
                }


            } else if (response.code() == 401) {
                // The caller still goes on with 0 after this post.
                mHandler.sendEmptyMessage(UNAUTHORIZED);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return start;
    }

    /**
     * Sends Media/photos.zip from byte mAlreadyUpLength[0], at most 1,048,576 bytes per request.
     * Each accepted reply calls this method again for the next part, so the chain runs on OkHttp
     * callback threads. The one-element arrays are mutable counters that the anonymous body and
     * callback can update. When the start reaches the total, it posts UPDATE_FILE_SUCCESS, which
     * records the task as uploaded. Example, 2,621,440 bytes from 0: parts of 1,048,576, 1,048,576
     * and 524,288 bytes, then success.
     */
    public static void recursionUploadFile(final long[] mAlreadyUpLength, final long[] mTotalLength, final String fileName, final String taskID) {


        // Bytes written by this request's body; the reply adds this count to the start point.
        final long[] sectionLen = {0};

        if (mAlreadyUpLength[0] < mTotalLength[0]) {
            //分块上传,每块最大1M
            final int oneChuck = 1024 * 1024;
            Log.e("start", mAlreadyUpLength[0] + "----" + mTotalLength[0]);

            final long endChuck;

            // endChuck goes only into the RANGE header, while the body stops by sectionLen. From
            // 2,097,152 of 2,621,440, only 524,288 bytes are left, under 1 MB, so endChuck is
            // 2,621,440.
            if (mTotalLength[0] - mAlreadyUpLength[0] > oneChuck) {

                endChuck = mAlreadyUpLength[0] + oneChuck;

            } else {

                endChuck = mTotalLength[0];
            }


            RequestBody requestBody = new RequestBody() {
                //请求体的媒体类型
                @Override
                public MediaType contentType() {
                    return MultipartBody.FORM;
                }

                //bufferedSink:请求写入的接收器可以转发到套接字，文件或内存中
                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    // The body reads the fixed photos.zip path; fileName only names the form part.
                    File readFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media" + File.separator + "photos.zip");
                    // Opened on each write; the seek makes every request start at the current
                    // resume point.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(readFile, "rw");
                    if (mTotalLength[0] == 0) {
                        mTotalLength[0] = randomAccessFile.length();
                    }
                    if (mAlreadyUpLength[0] != 0) {
                        //RandomAccessFile类支持"随机访问"的方式，可以跳到文件的任意地方来读写文件，无需把文件读到内存中
                        //seek() 设定读取文件的开始字节位置，以字节为单位(0 ~ n-1)。注意这里mAlreadyUpLength[0]为断点续传的位置
                        randomAccessFile.seek(mAlreadyUpLength[0]);
                    }
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    try {
                        // The read comes before the size test. So once sectionLen reaches
                        // 1,048,576 after 512 buffers of 2,048 bytes, one more buffer is read and
                        // dropped. The next request seeks again, so no byte is skipped.
                        while ((len = randomAccessFile.read(bytes)) != -1 && (sectionLen[0] < oneChuck)) {
                            //写入本次分段的数据
                            bufferedSink.write(bytes, 0, len);
                            sectionLen[0] += len;//设置上传的分段长度
                        }
                    } catch (Exception e) {
                        // Errors while streaming are reported here as UPDATE_FILE_FAIL instead of
                        // being thrown to OkHttp.
                        message += "文件上传中断；" + e.getMessage();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);

                    } finally {
                        randomAccessFile.close();
                    }


                }
            };

            //创建请求体
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // fileLength and startPoint carry the archive's total size and this part's offset.
            builder.addFormDataPart("file", fileName, requestBody);//单个文件
            builder.addFormDataPart("packageid", taskID);//附加其他参数
            builder.addFormDataPart("fileLength", String.valueOf(mTotalLength[0]));
            builder.addFormDataPart("startPoint", String.valueOf(mAlreadyUpLength[0]));

            //创建请求
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
            Request request = new Request.Builder()
                    .url(WebConstants.getLoadBalanceURL("/api/TaskPackage/fileUpload"))
                    .header("RANGE", "bytes=" + mAlreadyUpLength[0] + "-" + endChuck)
                    .header("Authorization", "Bearer " + accesstoken)
                    .post(multipartBody)//封装post方法分部分传输
                    .build();

            OkHttpClient client = okBuilder
                    .connectTimeout(200, TimeUnit.SECONDS)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .readTimeout(200, TimeUnit.SECONDS)
                    .build();

            // enqueue returns at once; the callbacks below run later on an OkHttp thread.
            client.newBuilder().build().newCall(request).enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("s", e.getMessage());
                    message += "文件上传失败：" + e.getMessage();
                    mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        // sectionLen was filled while the body was written, so after a 200 reply
                        // it holds this part's real length, e.g. 524,288 for the last part.
                        mAlreadyUpLength[0] += sectionLen[0];//文件全部写入，不一定就是最终end的数据值。
                        String responseJson = response.body().string();
                        JSONObject jsonResult = null;
                        try {
                            jsonResult = new JSONObject(responseJson);
                            boolean result = jsonResult.getBoolean("success");
                            if (result == false) {
                                message += jsonResult.getString("msg") + ";";
                                mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            } else {

                                // The next request is enqueued before this part's progress is
                                // posted.
                                recursionUploadFile(mAlreadyUpLength, mTotalLength, fileName, taskID);
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("total", mTotalLength[0]);
                                    bundle.putLong("already", mAlreadyUpLength[0]);
                                    msg.setData(bundle);
                                    msg.what = UPDATE_FILE;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            message += "文件上传失败:" + e.getMessage();
                            mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            e.printStackTrace();
                        }


                    } else {
                        // A non-200 status ends the chain, and the status code is added to
                        // message.
                        message += "文件上传失败: " + response.code();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                    }

                }

            });

        } else {
            // Reached once the counter equals the total, and at once when the server already held
            // the whole archive.
            mHandler.sendEmptyMessage(UPDATE_FILE_SUCCESS);
        }

    }

    /**
     * Sends photos.zip in parts of at most 1,048,576 bytes from the resume point, as
     * recursionUploadFile does, but the part size limit is set inside the body writer. When called
     * with nothing left to send, it posts UPDATE_FILE_SUCCESS_FIXED, which does not record the
     * task as uploaded.
     */
    public static void recursionUploadFileFIXED(final long[] mAlreadyUpLength, final long[] mTotalLength, final String fileName, final String taskID) {


        final long[] sectionLen = {0};

        if (mAlreadyUpLength[0] < mTotalLength[0]) {


            Log.e("start", mAlreadyUpLength[0] + "----" + mTotalLength[0]);


            RequestBody requestBody = new RequestBody() {
                //请求体的媒体类型
                @Override
                public MediaType contentType() {
                    return MultipartBody.FORM;
                }

                //bufferedSink:请求写入的接收器可以转发到套接字，文件或内存中
                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    File readFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media" + File.separator + "photos.zip");
                    // Opened on each write and moved to the resume point, so a part always starts
                    // where the last accepted one ended.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(readFile, "rw");
                    if (mTotalLength[0] == 0) {
                        mTotalLength[0] = randomAccessFile.length();
                    }
                    if (mAlreadyUpLength[0] != 0) {
                        //RandomAccessFile类支持"随机访问"的方式，可以跳到文件的任意地方来读写文件，无需把文件读到内存中
                        //seek() 设定读取文件的开始字节位置，以字节为单位(0 ~ n-1)。注意这里mAlreadyUpLength[0]为断点续传的位置
                        randomAccessFile.seek(mAlreadyUpLength[0]);
                    }
                    //分块上传,每块最大1M
                    final int oneChuck = 1024 * 1024;
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    try {
                        // Stops after 1,048,576 bytes or at end of file; the extra buffer read
                        // past the limit is not written.
                        while ((len = randomAccessFile.read(bytes)) != -1 && (sectionLen[0] < oneChuck)) {
                            //写入本次分段的数据
                            bufferedSink.write(bytes, 0, len);
                            sectionLen[0] += len;//设置上传的分段长度
                        }
                    } catch (Exception e) {
                        message += "文件上传中断；" + e.getMessage();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);

                    } finally {
                        randomAccessFile.close();
                    }


                }
            };

            //创建请求体
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.addFormDataPart("file", fileName, requestBody);//单个文件
            builder.addFormDataPart("packageid", taskID);//附加其他参数
            builder.addFormDataPart("fileLength", String.valueOf(mTotalLength[0]));
            builder.addFormDataPart("startPoint", String.valueOf(mAlreadyUpLength[0]));

            //创建请求
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
            Request request = new Request.Builder()
                    .url(WebConstants.getLoadBalanceURL("/api/TaskPackage/fileUpload"))
                    .header("RANGE", "bytes=" + mAlreadyUpLength[0] + "-" + (mAlreadyUpLength[0] + sectionLen[0]))
                    .header("Authorization", "Bearer " + accesstoken)
                    .post(multipartBody)//封装post方法分部分传输
                    .build();

            OkHttpClient client = okBuilder
                    .connectTimeout(200, TimeUnit.SECONDS)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .readTimeout(200, TimeUnit.SECONDS)
                    .build();

            client.newBuilder().build().newCall(request).enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("s", e.getMessage());
                    // A transport failure ends the chain; mHandler shows the gathered text.
                    message += "文件上传失败：" + e.getMessage();
                    mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        mAlreadyUpLength[0] += sectionLen[0];//文件全部写入，不一定就是最终end的数据值。
                        String responseJson = response.body().string();
                        JSONObject jsonResult = null;
                        try {
                            jsonResult = new JSONObject(responseJson);
                            boolean result = jsonResult.getBoolean("success");
                            if (result == false) {
                                message += jsonResult.getString("msg") + ";";
                                mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            } else {

                                recursionUploadFile(mAlreadyUpLength, mTotalLength, fileName, taskID);
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("total", mTotalLength[0]);
                                    bundle.putLong("already", mAlreadyUpLength[0]);
                                    msg.setData(bundle);
                                    msg.what = UPDATE_FILE;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            message += "文件上传失败:" + e.getMessage();
                            mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            e.printStackTrace();
                        }


                    } else {
                        message += "文件上传失败: " + response.code();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                    }

                }

            });

        } else {
            mHandler.sendEmptyMessage(UPDATE_FILE_SUCCESS_FIXED);
        }

    }

    /**
     * Sends data.zip to the database endpoint in parts of up to 1,048,576 bytes, and each accepted
     * reply calls this method again. Every part carries the task's upload time as dateTime. The
     * chain ends with UPDATE_FILE_SUCCESS_FIXED, so the task is not recorded as uploaded. Any
     * failure appends database-upload text to message and posts UPDATE_FILE_FAIL.
     */
    public static void recursionUploadDBFile(final long[] mAlreadyUpLength, final long[] mTotalLength, final String fileName, final String taskID, final String updateTime) {


        final long[] sectionLen = {0};

        if (mAlreadyUpLength[0] < mTotalLength[0]) {


            Log.e("start", mAlreadyUpLength[0] + "----" + mTotalLength[0]);


            RequestBody requestBody = new RequestBody() {
                //请求体的媒体类型
                @Override
                public MediaType contentType() {
                    return MultipartBody.FORM;
                }

                //bufferedSink:请求写入的接收器可以转发到套接字，文件或内存中
                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {

                    // Must be the file that createUploadDBZIP wrote.
                    File readFile = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "data.zip");
                    RandomAccessFile randomAccessFile = new RandomAccessFile(readFile, "rw");
                    if (mTotalLength[0] == 0) {
                        mTotalLength[0] = randomAccessFile.length();
                    }
                    if (mAlreadyUpLength[0] != 0) {
                        //RandomAccessFile类支持"随机访问"的方式，可以跳到文件的任意地方来读写文件，无需把文件读到内存中
                        //seek() 设定读取文件的开始字节位置，以字节为单位(0 ~ n-1)。注意这里mAlreadyUpLength[0]为断点续传的位置
                        randomAccessFile.seek(mAlreadyUpLength[0]);
                    }
                    //分块上传,每块最大1M
                    final int oneChuck = 1024 * 1024;
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    try {
                        // Same loop as the photo writer: up to 1,048,576 bytes per part, read in
                        // 2,048-byte buffers.
                        while ((len = randomAccessFile.read(bytes)) != -1 && (sectionLen[0] < oneChuck)) {
                            //写入本次分段的数据
                            bufferedSink.write(bytes, 0, len);
                            sectionLen[0] += len;//设置上传的分段长度
                        }
                    } catch (Exception e) {
                        message += "文件上传中断；" + e.getMessage();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);

                    } finally {
                        randomAccessFile.close();
                    }


                }
            };

            //创建请求体
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.addFormDataPart("file", fileName, requestBody);//单个文件
            builder.addFormDataPart("packageid", taskID);//附加其他参数
            builder.addFormDataPart("dateTime", updateTime);//附加其他参数
            builder.addFormDataPart("fileLength", String.valueOf(mTotalLength[0]));
            builder.addFormDataPart("startPoint", String.valueOf(mAlreadyUpLength[0]));

            //创建请求
            builder.setType(MultipartBody.FORM);
            MultipartBody multipartBody = builder.build();
            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
            Request request = new Request.Builder()
                    .url(WebConstants.getServiceURL("/api/TaskPackage/dbUpload"))
                    .header("RANGE", "bytes=" + mAlreadyUpLength[0] + "-" + (mAlreadyUpLength[0] + sectionLen[0]))
                    .header("Authorization", "Bearer " + accesstoken)
                    .post(multipartBody)//封装post方法分部分传输
                    .build();

            OkHttpClient client = okBuilder
                    .connectTimeout(200, TimeUnit.SECONDS)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .readTimeout(200, TimeUnit.SECONDS)
                    .build();

            client.newBuilder().build().newCall(request).enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("s", e.getMessage());
                    message += "数据库上传失败：" + e.getMessage();
                    mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        // Advances the shared counter by the bytes this part actually wrote, e.g.
                        // from 0 to 1,048,576.
                        mAlreadyUpLength[0] += sectionLen[0];//文件全部写入，不一定就是最终end的数据值。
                        String responseJson = response.body().string();
                        JSONObject jsonResult = null;
                        try {
                            jsonResult = new JSONObject(responseJson);
                            boolean result = jsonResult.getBoolean("success");
                            if (result == false) {
                                message += jsonResult.getString("msg") + ";";
                                mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            } else {

                                // Next part enqueued from this callback; the progress message
                                // follows it.
                                recursionUploadDBFile(mAlreadyUpLength, mTotalLength, fileName, taskID, updateTime);
                                if (mHandler != null) {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("total", mTotalLength[0]);
                                    bundle.putLong("already", mAlreadyUpLength[0]);
                                    msg.setData(bundle);
                                    msg.what = UPDATE_FILE;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            message += "数据库上传失败:" + e.getMessage();
                            mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                            e.printStackTrace();
                        }


                    } else {
                        message += "数据库上传失败: " + response.code();
                        mHandler.sendEmptyMessage(UPDATE_FILE_FAIL);
                    }

                }

            });

        } else {
            mHandler.sendEmptyMessage(UPDATE_FILE_SUCCESS_FIXED);
        }


    }

    /**
     * Turns null into the empty string so that the key is sent as "". Callers that append + ""
     * first have already turned null into the text null before it gets here.
     */
    public static String getFieldValue(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Builds the "data" JSON for the package: objects, their attribute rows, photo records and,
     * for type 0 only, the field definitions. A failure inside the main try is thrown on to the
     * caller, which offers the raw database upload instead.
     */
    public static String createJson(Map<String, Object> task) {
        List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> attrDatas = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> photos;
        List<Map<String, Object>> fields;
        // A null FK_TASK_TYPE throws on unboxing here, outside the try, and reaches the caller
        // unwrapped.
        if ((Integer) task.get("FK_TASK_TYPE") == 0) {
            photos = PhotoManage.getPhotoForUpload(null);
            fields = FieldsManage.getFields();
            // Type 0 loads every object and photo. Other types pass F_TIME_UPLOAD to both queries.
            objects = ObjectsManage.getObjectsForUpdate(false, null);
        } else {
            String updateTime = (String) task.get("F_TIME_UPLOAD");
            photos = PhotoManage.getPhotoForUpload(updateTime);
            fields = FieldsManage.getFields();
            objects = ObjectsManage.getObjectsForUpdate(false, updateTime);
        }

        JSONObject jsonRequest = new JSONObject();

        try {

            JSONArray data = new JSONArray();
            for (Map<String, Object> object : objects) {
                JSONObject oneData = new JSONObject();
                oneData.put("id", getFieldValue((String) object.get("PK_ID")));
                oneData.put("name", getFieldValue((String) object.get("F_NAME")));
                // Number columns become text through + "", so a missing one is sent as the text
                // null, e.g. a null F_IS_FINISH gives "null".
                oneData.put("geometryType", (Integer) object.get("F_GEOMETRY_TYPE") + "");
                oneData.put("geometry", getFieldValue((String) object.get("F_GEOMETRY")));
                oneData.put("createTime", getFieldValue((String) object.get("F_TIME")));
                // updateTime is filled from F_TIME, the same column as createTime.
                oneData.put("updateTime", getFieldValue((String) object.get("F_TIME")));
                oneData.put("isFinish", getFieldValue((Integer) object.get("F_IS_FINISH") + ""));
                oneData.put("isNew", getFieldValue((Integer) object.get("F_IS_NEW") + ""));
                oneData.put("lon", getFieldValue((Double) object.get("F_CENTER_LON") + ""));
                oneData.put("lat", getFieldValue((Double) object.get("F_CENTER_LAT") + ""));
                oneData.put("alt", "0");
                oneData.put("isDelete", getFieldValue((Integer) object.get("F_IS_DELETED") + ""));
                oneData.put("timeFrequency", getFieldValue((String) object.get("F_PERIOD") + ""));
                oneData.put("temperature", getFieldValue((String) object.get("F_TEMPERATURE") + ""));
                oneData.put(JSONConstants.OBJECTS_Soil_QR_Time, getFieldValue((String) object.get("Soil_QR_Time") + ""));
                oneData.put(JSONConstants.OBJECTS_Agriculture_QR_Time, getFieldValue((String) object.get("Agriculture_QR_Time") + ""));
                data.put(oneData);
            }
            jsonRequest.put("objects", data);

            data = new JSONArray();
            for (Map<String, Object> object : objects) {
                // Attribute rows of each object, with 3 passed as given. Each row becomes one JSON
                // object keyed by the field names, plus objectId.
                List<Map<String, Object>> attrs = ObjectsManage.getAttributeItemsByID((String) object.get("PK_ID"), 3);
                for (Map<String, Object> attr : attrs) {
                    JSONObject oneData = new JSONObject();
                    for (Map<String, Object> field : fields) {
                        String key = (String) field.get("F_NAME");
                        // A field with no F_NAME leaves a null key, which makes put throw and ends
                        // createJson with a RuntimeException. A null value makes Android's
                        // org.json leave the key out instead of sending it empty.
                        String value = key == null ? "" : (String) attr.get(key);
                        oneData.put(key, value);
                    }
                    oneData.put("objectId", getFieldValue((String) object.get("PK_ID")));
                    data.put(oneData);
                }
            }
            jsonRequest.put("attrDatas", data);

            data = new JSONArray();
            for (Map<String, Object> photo : photos) {
                JSONObject oneData = new JSONObject();
                oneData.put("id", getFieldValue((String) photo.get("PK_ID")));
                oneData.put("name", getFieldValue((String) photo.get("PK_NAME")));
                oneData.put("tag", getFieldValue((String) photo.get("F_TAG")));
                // path repeats PK_NAME, the same value as name, and not F_PATH.
                oneData.put("path", getFieldValue((String) photo.get("PK_NAME")));
                oneData.put("lon", getFieldValue((String) photo.get("F_LON")));
                oneData.put("lat", getFieldValue((String) photo.get("F_LAT")));
                oneData.put("createTime", getFieldValue((String) photo.get("F_TIME")));
                oneData.put("objectId", getFieldValue((String) photo.get("FK_OBJECT")));
                oneData.put("device", (Integer) photo.get("F_DEVICE") + "");
                oneData.put("extent", getFieldValue((String) photo.get("F_EXTENT")));
                data.put(oneData);
            }
            jsonRequest.put("photos", data);

            jsonRequest.put("logs", new JSONArray());
            jsonRequest.put("layers", new JSONArray());
            // Field definitions are sent only for type 0; maps is an empty array in both branches.
            if (((Integer) task.get("FK_TASK_TYPE")) == 0) {
                JSONArray data1 = new JSONArray();
                jsonRequest.put("maps", data1);

                data1 = new JSONArray();
                for (Map<String, Object> field : fields) {
                    JSONObject oneData = new JSONObject();
                    oneData.put("id", getFieldValue((String) field.get("PK_ID")));
                    oneData.put("name", getFieldValue((String) field.get("F_NAME")));
                    oneData.put("caption", getFieldValue((String) field.get("F_CAPTION")));
                    oneData.put("editType", (Integer) field.get("F_EDIT_TYPE") + "");
                    oneData.put("dic", getFieldValue((String) field.get("F_DIC")));
                    oneData.put("orderNum", getFieldValue((String) field.get("F_ORDER")));
                    oneData.put("isDelete", "0");
                    data1.put(oneData);
                }
                jsonRequest.put("fields", data1);
            } else {
                jsonRequest.put("maps", new JSONArray());
                jsonRequest.put("fields", new JSONArray());
            }


        } catch (Exception e) {
            message += "创建json失败";
            e.printStackTrace();
            // Wrapped unchecked so that createJson needs no throws clause; uploadTask catches it
            // and offers the database upload.
            throw new RuntimeException(e);
        }

        return jsonRequest.toString();


    }

    /**
     * Reads up to blockSize bytes of file from offset start and returns them trimmed to the count
     * read. For a 5,000-byte file, start 4,096 and blockSize 2,048, it returns a 904-byte array.
     * At end of file or on an I/O error it returns null, and the file is closed in every case.
     */
    public static byte[] getBlock(long start, long totle, File file, int blockSize) {
        byte[] result = new byte[blockSize];
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            accessFile.seek(start);
            int readSize = accessFile.read(result);
            if (readSize == -1) {
                return null;
            } else if (readSize == blockSize) {
                return result;
            } else {
                byte[] tmpByte = new byte[readSize];
                System.arraycopy(result, 0, tmpByte, 0, readSize);
                return tmpByte;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Sends photo files of the current task one at a time. Each file is first checked with
     * singleExists, and only files the server does not yet have are watermarked or compressed into
     * their upload copy and uploaded. A file that is refused, or whose requests fail, is named in
     * message, and the run ends with UPDATE_FILE_FAIL; otherwise with UPDATE_FILE_SUCCESS_FIXED.
     */
    public static void uploadLocalPhoto(final Context context, final String taskID) {

        progressDialog = new ProgressDialog(context);
        // 构造进度条类的对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置进度条的形式为水平进度条
        progressDialog.setCancelable(false);
        // 设置是否可以按下退回按键取消
        progressDialog.setCanceledOnTouchOutside(false);
        // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("检查照片，请等待...");
        progressDialog.setMax(100);
        progressDialog.show();
        message = "";
        updateTaskID = taskID;
        // Makes taskID current so that getDirTask below names its folder; the success code
        // switches back.
        tempCurrentID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        SDKTaskDataDBHelper.getInstance().setTask(taskID);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Media folder of the task made current just above.
                File file = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + "Media");
                // If Media is missing or not a directory, nothing is sent, and only the final
                // message below is posted.
                if (file.isDirectory()) {
                    // Every entry of Media is handled, not only photos; names containing .zip are
                    // passed over.
                    File files[] = file.listFiles();
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    // One more than the file count, so the per-file steps stop short of 100
                    // percent. With 10 files, the last step shows 10 / 11 = 90.
                    long totalCount = files.length + 1;
                    bundle.putLong("total", totalCount);
                    bundle.putLong("already", 0);
                    msg.setData(bundle);
                    msg.what = UPDATE_FILE;
                    mHandler.sendMessage(msg);
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        String name = f.getName();
                        Log.e("uploadImg", name);
                        // Archives are skipped but still advance the bar.
                        if (name.contains(".zip")) {
                            Message msg1 = Message.obtain();
                            Bundle bundle1 = new Bundle();
                            bundle1.putLong("total", files.length + 1);
                            bundle1.putLong("already", i + 1);
                            msg1.setData(bundle1);
                            msg1.what = UPDATE_FILE;
                            mHandler.sendMessage(msg1);
                            continue;
                        }
                        try {

                            String accesstoken = PropertyHelper.getUserProperty("AccessToken");

                            // Asks whether the server already holds a file of this name in this
                            // package.
                            String url = com.pritalio.soil.monitoring.web.WebConstants.getLoadBalanceURL("/api/TaskPackage/singleExists") + "?packageID=" + taskID + "&fileName=" + name;
                            Request request = new Request.Builder()
                                    .url(url)
                                    .header("Authorization", "Bearer " + accesstoken)
                                    .get()
                                    .build();

                            OkHttpClient client = okBuilder
                                    .connectTimeout(200, TimeUnit.SECONDS)
                                    .writeTimeout(200, TimeUnit.SECONDS)
                                    .readTimeout(200, TimeUnit.SECONDS)
                                    .build();

                            // Each check and upload runs synchronously on this worker thread, one
                            // file after another.
                            Response response = client.newCall(request).execute();
                            if (response.code() == 200) {
                                String responseJson = response.body().string();

                                JSONObject jsonResult = new JSONObject(responseJson);

                                Log.e("responseJson", "查询：" + responseJson);
                                boolean result = jsonResult.getBoolean("success");


                                // With success false, the file is passed over without advancing
                                // the bar or adding to message.
                                if (result) {

                                    // data true means the server already has the file, so only the
                                    // bar advances.
                                    boolean isExit = jsonResult.getBoolean("data");
                                    if (!isExit) {


                                        String path, tag = "";

                                        // Tag text for the watermark; an empty tag means the photo
                                        // is saved without one.
                                        tag = PhotoManage.getPhotoTagByName(f.getName());

                                        path = f.getAbsolutePath();


                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        // Later saves write the processed image to the cache copy,
                                        // not over the file in Media.
                                        path = uploadCopy(f);

                                        // Same three cases as createUploadFile. The property "1"
                                        // watermarks every photo. Files over 2,097,152 bytes are
                                        // scaled and then watermarked. Smaller ones are
                                        // watermarked only when named with DJI_. Here the
                                        // watermark also needs a non-empty tag.
                                        if (PropertyHelper.getProperty("COMPRESS_IMG").equals("1")) {
                                            if (tag.length() > 0) {

                                                String strContent[] = tag.split(",");
                                                WatermarkingTool worker = new WatermarkingTool();
                                                worker.setWaterTextContent(strContent);
                                                bitmap = worker.drawTextMark(bitmap);

                                            }
                                            FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                                        } else {
                                            if (f.length() > 2 * 1024 * 1024) {
                                                bitmap = FileManager.compressScale(bitmap);
                                                if (tag.length() > 0) {

                                                    String strContent[] = tag.split(",");
                                                    WatermarkingTool worker = new WatermarkingTool();
                                                    worker.setWaterTextContent(strContent);
                                                    bitmap = worker.drawTextMark(bitmap);

                                                }
                                                FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                                            } else {
                                                if (f.getName().contains("DJI_")) {

                                                    if (tag.length() > 0) {

                                                        String strContent[] = tag.split(",");
                                                        WatermarkingTool worker = new WatermarkingTool();
                                                        worker.setWaterTextContent(strContent);
                                                        bitmap = worker.drawTextMark(bitmap);

                                                    }
                                                    FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                                                }

                                            }

                                        }


                                        // The upload copy is always written as JPEG before upload,
                                        // including in branches that already saved it.
                                        FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        System.gc();


                                        File img = new File(path);

                                        // Sent whole in one multipart request, unlike the archive,
                                        // which goes in parts.
                                        RequestBody body = new MultipartBody.Builder()
                                                .setType(MultipartBody.FORM)
                                                .addFormDataPart("file", img.getName(),
                                                        MultipartBody.create(MediaType.parse("multipart/form-data"), img))
                                                .addFormDataPart("packageid", taskID).build();


                                        Request requestUp = new Request.Builder()
                                                .url(com.pritalio.soil.monitoring.web.WebConstants.getLoadBalanceURL("/api/TaskPackage/singleUpload"))
                                                .header("Authorization", "Bearer " + accesstoken)
                                                .post(body)
                                                .build();

                                        OkHttpClient clientUp = okBuilder
                                                .connectTimeout(200, TimeUnit.SECONDS)
                                                .writeTimeout(200, TimeUnit.SECONDS)
                                                .readTimeout(200, TimeUnit.SECONDS)
                                                .build();

                                        // Synchronous upload. A rejected file still counts as done
                                        // for the bar, and is named in message.
                                        Response responseUp = clientUp.newCall(requestUp).execute();
                                        String responseJsonUp = responseUp.body().string();

                                        Log.e("responseJson", responseJsonUp);
                                        // The cache copy is removed whether or not the upload was
                                        // accepted.
                                        img.delete();
                                        if (responseUp.code() != 200 || !new JSONObject(responseJsonUp).getBoolean("success"))
                                            message += name + "上传失败；";
                                    }

                                    Message msg1 = Message.obtain();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putLong("total", files.length + 1);
                                    bundle1.putLong("already", i + 1);
                                    msg1.setData(bundle1);
                                    msg1.what = UPDATE_FILE;
                                    mHandler.sendMessage(msg1);

                                }
                            } else if (response.code() == 401) {
                                // The 401 is posted, the file is recorded as failed, and the loop
                                // goes on to the next file.
                                mHandler.sendEmptyMessage(UNAUTHORIZED);
                                message += name + "上传失败；";
                            }
                        } catch (IOException e) {
                            // Errors are recorded per file, and the loop continues with the next
                            // one.
                            message += name + "上传失败；";
                            e.printStackTrace();
                        } catch (JSONException e) {
                            message += name + "上传失败；";
                            e.printStackTrace();
                        }
                    }
                }
                // Posted at the end, also when there is no Media folder. Success closes the
                // dialog, shows success and switches back to the previous task.
                mHandler.sendEmptyMessage(message.length() > 0 ? UPDATE_FILE_FAIL : UPDATE_FILE_SUCCESS_FIXED);
            }
        }).start();
    }
}
