/*
 * Downloads an online task package, or refreshes one already on the device, while a modal progress
 * dialog is shown and two background threads work in parallel. One thread asks the server for the
 * task's attachment list and fetches each archive through downloadZip, which unpacks it into the
 * task folder and records the local layer path. The other thread fetches the package JSON and
 * writes objects, layers, fields, attributes, map services, photos and dictionary through
 * analysisDownloadJson. Both threads send progress increments to a shared Handler: the attachment
 * side adds 30 points and the data side adds 70, so a bar reaching its maximum of 100 marks
 * completion. All state is static, so only one download or update may run at a time.
 */
package com.pritalio.soil.monitoring.statics;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pritalio.io.bean.BeanLayerFile;
import com.pritalio.io.data.DICManage;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.LayersManage;
import com.pritalio.io.data.MapServiceManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.JSONConstants;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.io.web.RefreshTokenInterceptor;
import com.pritalio.soil.monitoring.CustomApplication;
import com.pritalio.soil.monitoring.utils.ZipUtils;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import srs.DataSource.Vector.IFeatureClass;
import srs.DataSource.Vector.ShapeFileClass;

/**
 * Has no instance state; each field is static and is reset by downloadTask or updateTask at the
 * start of a run, so a second run started before the first ends overwrites the first run's dialog,
 * callback, messages and layer list.
 */
public class DataDownLoad {
    private static final String TAG = "DataDownLoad";
    /**
     * Each map holds id, localPath and type for an unpacked attachment; it is filled from download
     * callbacks and is read by the handler only once progress reaches the maximum, when each entry
     * is written through LayersManage.updateLayerPath.
     */
    private static List<Map<String, String>> tempLayerInfo = new ArrayList<>();
    /**
     * Collects error text from both worker threads and from the download callbacks; the handler
     * treats an empty string at completion as success, so a failure path must append here to block
     * the success branch.
     */
    private static String resultMessage = "";
    /**
     * Taken from the current task before it is switched to the downloaded one, and set back only
     * by the completion branch of the handler; HIDE_DIALOG does not restore it.
     */
    private static String tempCurrentID;//防止中途更改之前显示的任务

    // 进度条
    private static ProgressDialog progressDialog = null;
    /**
     * Called only from the completion branch of SET_INCREMENT_VALUE, and only when resultMessage
     * is empty.
     */
    private static WebInterfaces.DownLoadTaskCallBack downLoadTaskCallBack;
    /**
     * Running total of the 10-point steps sent by analysisDownloadJson; the completion check reads
     * the dialog's own progress instead.
     */
    private static double progressValue = 0;

    /**
     * Message codes for mHandler: SET_VALUE sets the bar to an absolute Integer,
     * SET_INCREMENT_VALUE adds an Integer and checks for completion, HIDE_DIALOG closes the dialog
     * without completing the run.
     */
    private static final int SET_VALUE = 1081;
    private static final int SET_INCREMENT_VALUE = 1082;
    private static final int HIDE_DIALOG = 1083;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * on which this class is first initialised; worker threads and download callbacks post every
     * dialog change through it instead of touching the dialog themselves.
     */
    private static Handler mHandler = new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SET_VALUE:
                    // If msg.obj is not an Integer the cast fails, the trace is printed and the
                    // bar is set to 0.
                    Integer vlaue = 0;
                    try {
                        vlaue = (Integer) msg.obj;
                    }catch (Exception e)
                    {e.printStackTrace();}
                    progressDialog.setProgress(vlaue);
                    break;
                case SET_INCREMENT_VALUE:
                    int dvalue = 0;
                    try {
                        dvalue = (Integer) msg.obj;
                    }catch (Exception e)
                    {e.printStackTrace();}
                    // For example, a run with 3 attachments adds 27, then 1 per file, and
                    // analysisDownloadJson adds 10 seven times: 27 + 3 + 70 = 100.
                    progressDialog.incrementProgressBy(dvalue);

                    // This local int shadows the static double progressValue; completion is judged
                    // from the dialog, not from the static counter.
                    int progressValue = progressDialog.getProgress();
                    int maxValue = progressDialog.getMax();
                    // Reached only when all 100 points have arrived, which needs both threads to
                    // have sent every increment; a run that goes through HIDE_DIALOG never gets
                    // here.
                    if (progressValue >= maxValue) {
                        progressDialog.dismiss();
                        //更新tempLayerInfo
                        for (Map<String, String> localLayer : tempLayerInfo) {
                            // analysisDownloadJson inserted the layer rows with paths derived from
                            // the server path; here each unpacked attachment replaces its layer's
                            // path and type with what was found on disk after unzipping.
                            LayersManage.updateLayerPath(localLayer.get("id"), localLayer.get("localPath"), localLayer.get("type"));
                        }
                        // Any collected error is shown instead of marking the task as updated, so
                        // a run that partly failed leaves the task status and the update list
                        // unchanged and does not call the callback.
                        if (resultMessage.length() > 0) {
                            Toast.makeText(CustomApplication.getApplication(),resultMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // Sets the task row to status 1 with the current time, replacing the 0
                            // written by downloadTask, and removes the task from the pending
                            // updates held by WebService. The current task here is still the
                            // downloaded one, because tempCurrentID is restored only afterwards.
                            TaskListDBHelper.getInstance().UpdateTaskInfo(SDKTaskDataDBHelper.getInstance().getCurrentTask(), "1", Tools.getNowTime());
                            WebService.getInstance().getUpdateTasks().remove(SDKTaskDataDBHelper.getInstance().getCurrentTask());
                            if (downLoadTaskCallBack != null)
                                downLoadTaskCallBack.downloadSuccess();
                        }
                        // It is null when no task was selected before the run; in that case the
                        // downloaded task stays current.
                        if (tempCurrentID != null) {
                            SDKTaskDataDBHelper.getInstance().setTask(tempCurrentID);
                        }
                    }
                    break;

                // Sent by the data thread and by analysisDownloadJson on failure. It closes the
                // dialog and shows whatever text resultMessage holds, but it does not update layer
                // paths, the task status or the current task, and it does not call the callback.
                case HIDE_DIALOG:
                    //结束对话框
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    //弹出提示信息
                    if (resultMessage.length() > 0) {
                        Toast.makeText(CustomApplication.getApplication(), resultMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts a first-time download of the task described by taskInfo, which supplies id, name,
     * createTime, taskid, year and sampleType. The dialog is built from the given context. The
     * method returns as soon as both threads have started.
     */
    public static void downloadTask(Context context, Map<String, Object> taskInfo, WebInterfaces.DownLoadTaskCallBack callBack) {
        downLoadTaskCallBack = callBack;
        // 设置进度条
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("下载");
        progressDialog.setMax(100);
        progressDialog.setMessage("数据下载中，请等待...");
        progressDialog.show();

        // Cleared before the threads start, so errors left over from an earlier run cannot turn
        // this run into a failure.
        resultMessage = "";
        progressValue = 0;
        String user = PropertyHelper.getUserProperty("user");
        // The id key must be present: otherwise get returns null and toString throws before any
        // thread starts.
        final String onLineTaskId =  taskInfo.get("id").toString();

        tempCurrentID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        try
        {  //防止数据库中未命中
            // Creates the local task row with status 0. Any exception, including a missing key in
            // taskInfo, is printed and ignored, so the download goes ahead even when the row is
            // not created.
            TaskListDBHelper.getInstance().NewOnlineTask(onLineTaskId, taskInfo.get("name").toString(), user, taskInfo.get("createTime").toString(),"0", taskInfo.get("taskid").toString(),taskInfo.get("year").toString(),taskInfo.get("sampleType").toString());
        }catch (Exception e)
        {e.printStackTrace();}

        // Switching the current task first means getDirTask and getCurrentTask, in both threads
        // and in the handler, refer to the downloaded task.
        SDKTaskDataDBHelper.getInstance().setTask(onLineTaskId);

        //附件下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared on the attachment thread before any downloadZip callback for this
                    // run can add to it.
                    tempLayerInfo.clear();
                    // The list is empty both when the package has no attachments and when the
                    // request fails; in the second case resultMessage already holds the failure
                    // text.
                    List<Map<String, String>> fileUrlList = getFilesURL(onLineTaskId, null);
                    int number = fileUrlList.size();
                    if (number > 0) {
                        Message msg = Message.obtain();
                        msg.what = SET_INCREMENT_VALUE;
                        // Pads the attachment share to 30 points: downloadZip sends exactly 1
                        // point per file on its handled paths, so with 5 files 25 points are sent
                        // here and 5 arrive later.
                        msg.obj = 30 - number;
                        mHandler.sendMessage(msg);
                        for (int j = 0; j < number; j++) {//下载每一个文件
                            try {
                                // downloadZip handles its own failures inside its try block. Only
                                // an exception thrown before that block, in its type checks,
                                // reaches this break and skips the files that remain.
                                downloadZip(onLineTaskId, number, fileUrlList.get(j));
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                break;
                            }
                        }
                    } else {
                        //附件数量为0时
                        Message msg = Message.obtain();
                        // With no attachments, the whole 30-point share is sent at once.
                        msg.what = SET_INCREMENT_VALUE;
                        msg.obj = 30;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception ex) {

                }
            }
        }).start();

        //任务数据下载
        new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    // The token comes from the stored user properties. This dedicated client adds
                    // RefreshTokenInterceptor and uses 200-second connect, read and write
                    // timeouts.
                    String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                    OkHttpClient okHttpClient = new OkHttpClient
                            .Builder()
                            .connectTimeout(200, TimeUnit.SECONDS)
                            .readTimeout(200, TimeUnit.SECONDS)
                            .writeTimeout(200, TimeUnit.SECONDS)
                            .addInterceptor(new RefreshTokenInterceptor())
                            .build();
                    OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);
                    // OkHttpUtils is used only to build the URL, the packageid query parameter and
                    // the Bearer header; the request then runs synchronously on this thread with
                    // the client above.
                    Request request = okHttpUtils.get().addHeader("Authorization", "Bearer " + accesstoken).url(WebConstants.getServiceURL("/api/TaskPackage/padTaskPackage")).addParams("packageid",onLineTaskId).build().getOkHttpRequest().generateRequest(null);
                    Response response = okHttpClient.newCall(request).execute();
                    // The body is parsed before the status check, so a body that is not JSON
                    // throws and ends in the catch below, not in the status-code branch.
                    String responseJson = response.body().string();
                    JSONObject jsonResult = new JSONObject(responseJson);
                    if (response.code() == 200) {
                        boolean result = jsonResult.getBoolean("success");
                        if (result) {
                            JSONObject data = jsonResult.getJSONObject("data");
                            JSONObject taskData = data.getJSONObject("package");
                            // The task's counters are written before the package content.
                            // updateOnlineTaskInfo swallows its own JSON errors, so a package
                            // missing those keys is still parsed.
                            updateOnlineTaskInfo(taskData, onLineTaskId);
                            // Operation type 1 selects first-download handling in
                            // analysisDownloadJson, which sends the 70 data points.
                            analysisDownloadJson(data, 1);
                        } else {
                            // No data points have been sent at this point, so the bar cannot reach
                            // 100 and the completion branch does not run for this run.
                            mHandler.sendEmptyMessage(HIDE_DIALOG);
                            resultMessage = resultMessage + "数据下载失败," + result;
                        }
                    } else {
                        mHandler.sendEmptyMessage(HIDE_DIALOG);
                        resultMessage = resultMessage + "数据下载失败," + response.code();
                    }
                }catch (Exception e){
                    mHandler.sendEmptyMessage(HIDE_DIALOG);
                    resultMessage = resultMessage + "数据接口下载异常！";
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Refreshes a task already on the device. task supplies PK_ID and F_TIME_CREATE, and the
     * latter is sent as the time parameter of the package request. Operation type 2 makes
     * analysisDownloadJson update or add rows instead of only adding them.
     */
    public static void updateTask(Context context, Map<String, Object> task, WebInterfaces.DownLoadTaskCallBack callBack) {
        downLoadTaskCallBack = callBack;
        resultMessage = "";
        // 设置进度条
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("更新");
        progressDialog.setMax(100);
        progressDialog.setMessage("数据下载中，请等待...");
        progressDialog.show();

        // No task row is created here, unlike downloadTask.
        final String onLineTaskId = task.get("PK_ID").toString();
        final String updateTime =task.get("F_TIME_CREATE").toString();
        tempCurrentID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        SDKTaskDataDBHelper.getInstance().setTask(onLineTaskId);
        //清空在显任务的图层
        PropertyHelper.setTaskProperty("showLayerIndexs", "");

        //更新附件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //删除的附件与以前的同名
                    String dirTask = com.pritalio.io.utils.Constants.PATH_DIR_ROOT + java.io.File.separator + onLineTaskId;//任务文件夹
                    // The task's Map folder is deleted before the attachment list is fetched, even
                    // if that fetch then fails.
                    File f = new File(dirTask + java.io.File.separator + "Map");
                    FileManager.DeleteFile(f);
                    tempLayerInfo.clear();

                    // time is passed as null here too, so the attachment request carries no time
                    // parameter, unlike the package request below.
                    List<Map<String, String>> fileUrlList = getFilesURL(onLineTaskId, null);
                    int number = fileUrlList.size();
                    if (number > 0) {
                        Message msg = Message.obtain();
                        msg.what = SET_INCREMENT_VALUE;
                        msg.obj = 30 - number;
                        mHandler.sendMessage(msg);
                        for (int j = 0; j < number; j++) {//下载每一个文件
                            try {
                                downloadZip(onLineTaskId, number, fileUrlList.get(j));
                            } catch (Exception e) {
                                Log.e("DownLoad", e.toString());
                                break;
                            }
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = SET_INCREMENT_VALUE;
                        msg.obj = 30;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // A failure here still sends the full 30 points, so the run can reach
                    // completion, where the appended text is shown as an error.
                    resultMessage = resultMessage + "附件下载失败，";
                    Message msg = Message.obtain();
                    msg.what = SET_INCREMENT_VALUE;
                    msg.obj = 30;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

        //更新任务数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                    OkHttpClient okHttpClient = new OkHttpClient
                            .Builder()
                            .addInterceptor(new RefreshTokenInterceptor())
                            .connectTimeout(200, TimeUnit.SECONDS)
                            .readTimeout(200, TimeUnit.SECONDS)
                            .writeTimeout(200, TimeUnit.SECONDS)
                            .build();
                    OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);
                    // The same request as in downloadTask, plus the time parameter taken from
                    // F_TIME_CREATE.
                    Request request = okHttpUtils.get().addHeader("Authorization", "Bearer " + accesstoken).url(WebConstants.getServiceURL("/api/TaskPackage/padTaskPackage")).addParams("packageid",onLineTaskId).addParams("time", updateTime).build().getOkHttpRequest().generateRequest(null);
                    Response response = okHttpClient.newCall(request).execute();
                    String responseJson = response.body().string();
                    JSONObject jsonResult = new JSONObject(responseJson);
                    if (response.code()==200){
                        boolean result = jsonResult.getBoolean("success");
                        if (result) {
                            JSONObject data = jsonResult.getJSONObject("data");
                            JSONObject taskData = data.getJSONObject("package");
                            updateOnlineTaskInfo(taskData, onLineTaskId);
                            // With operation type 2, existing fields, attributes, map services and
                            // photos are updated and missing ones are added.
                            analysisDownloadJson(data, 2);
                        } else {
                            mHandler.sendEmptyMessage(HIDE_DIALOG);
                            resultMessage = resultMessage + "数据更新失败,下载json错误" + response.code();
                        }
                    }else {
                        mHandler.sendEmptyMessage(HIDE_DIALOG);
                        resultMessage = resultMessage + "数据下载失败,接口返回错误" + response.code();
                    }
                }catch (Exception ex){
                    mHandler.sendEmptyMessage(HIDE_DIALOG);
                    resultMessage = resultMessage + "数据更新接口异常！";
                    ex.printStackTrace();
                }
            }}).start();
    }

    //更新在线任务数据
    public static void updateOnlineTaskInfo(JSONObject data, String onLineTaskId){
        // Overwrites the local task row's name and counters with the package values and stamps the
        // current time. A missing key throws JSONException before the update call; it is printed
        // and ignored, and the row stays unchanged.
        try {
            TaskListDBHelper.getInstance().UpdateTaskInfo(onLineTaskId,data.getString("name"),data.getString("objectNum"),data.getString("finishNum")
                    ,data.getString("photoNum"),data.getString("verifyNotPassNum"), Tools.getNowTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析下载的json
    public static void analysisDownloadJson(JSONObject data, int operType){
        // Writes the package sections into the local task database in a fixed order (objects,
        // layers, fields, attributes, map services, photos, dictionary, task type) and sends 10
        // progress points after each of the first seven. Attributes must follow fields, because
        // their columns come from the field table just written. A JSONException stops the
        // remaining sections and their points; the only exception is object insertion, whose
        // failure is recorded and skipped.
        try {
            try{//层级判断
                JSONArray jsonObjects = data.getJSONArray("objects");//下载对象层级关系
                ObjectsManage.insertOnLineObject(jsonObjects,operType);
            }
            catch (Exception ex) {
                resultMessage = resultMessage + "对象表下载失败；" ;
            }
            Message msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            // Adds the same 10 points to the static counter, which the handler does not read.
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新图层表
            LayersManage.deleteAllLayers();
            JSONArray jsonLayers = data.getJSONArray("layers");
            List<BeanLayerFile> addlist = new ArrayList<>();
            for (int i = 0; i < jsonLayers.length(); i++) {
                JSONObject row = jsonLayers.getJSONObject(i);
                String layerID = row.getString(JSONConstants.LAYERS_PK_ID);
                String path = row.getString(JSONConstants.LAYERS_F_PATH);
                // FK_TYPE is parsed as an int. A value that is not numeric throws
                // NumberFormatException, which is not a JSONException, so it leaves this method
                // for the caller's catch.
                int layerType = Integer.parseInt(row.getString(JSONConstants.LAYERS_FK_TYPE));
                //服务中的地址需转换为SDK中的地址
                if (layerType == 5) {
                    String name = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
                    path = SDKTaskDataDBHelper.getInstance().getDirTask() + java.io.File.separator + Constants.RELPATH_DIR_MAP_VECTOR + java.io.File.separator + name + ".shp";
                } else if (layerType == 9) {
                    String name = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."));
                    path = SDKTaskDataDBHelper.getInstance().getDirTask() + java.io.File.separator +Constants.RELPATH_DIR_MAP_IMAGE + java.io.File.separator + name + ".tif";
                }
                String isDelete = row.getString(JSONConstants.LAYERS_IS_DELETE);
                if(isDelete.equals("0")) {
                    // Existence is checked now, while attachments may still be downloading, so it
                    // can be false; the handler later overwrites path and type for each layer that
                    // was unpacked.
                    addlist.add(new BeanLayerFile(layerID, row.getString(JSONConstants.LAYERS_F_NAME), path, layerType, new File(path).exists(),
                            true, row.getString(JSONConstants.LAYERS_F_STYLE), Integer.parseInt(row.getString(JSONConstants.LAYERS_F_ORDER))));
                }
            }
            LayersManage.addLayers(addlist);

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新字段表
            JSONArray jsonFields = data.getJSONArray("fields");
            for (int i = 0; i < jsonFields.length(); i++) {
                JSONObject row = jsonFields.getJSONObject(i);
                String pkid = row.getString(JSONConstants.FIELDS_PK_ID);
                String name = row.getString(JSONConstants.FIELDS_F_NAME);
                String caption = row.getString(JSONConstants.FIELDS_F_CAPTION);
                String editType = row.getString(JSONConstants.FIELDS_F_EDIT_TYPE);
                String dic = row.getString(JSONConstants.FIELDS_F_DIC);
                String isDelete = row.getString(JSONConstants.FIELDS_IS_DELETE);
                String idHeader = row.getString(JSONConstants.FIELDS_IS_Header);
                String isEditable=row.getString(JSONConstants.FIELDS_IS_Editable);
                String isEnable=row.getString(JSONConstants.FIELDS_IS_Enable);
                String isEmpty=row.getString(JSONConstants.FIELDS_IS_Empty);
                String previousLink=row.getString(JSONConstants.FIELDS_PRE_LINK);
                String nextLink=row.getString(JSONConstants.FIELDS_NEXT_LINK);
                String regex=row.getString(JSONConstants.REGEX);
                String regexMessage=row.getString(JSONConstants.REGEX_MESSAGE);
                String visualTypeId=row.getString(JSONConstants.VISIUAL_TYPE_ID);
                String abdVisualTypeId=row.getString(JSONConstants.AbdVisualTypeId);
                // On first download only fields that are live and enabled are added; rows flagged
                // as deleted or disabled are skipped.
                if(operType==1){//初次下载
                    if(isDelete.equals("0")&&isEnable.equals("1")) {
                        FieldsManage.addField(pkid, name, caption,
                                editType, dic, idHeader, isEnable,isEmpty,previousLink, nextLink,isEditable,regex,regexMessage,visualTypeId,abdVisualTypeId);
                    }
                }
                else{
                    // On update, a field flagged as deleted or disabled is removed. Any other
                    // field is updated if it is known by pkid and added otherwise, so a field
                    // re-enabled on the server comes back.
                    if(isDelete.equals("1")||isEnable.equals("0")){//字段不存在或字段暂时不用
                        FieldsManage.deleteField(pkid);
                    }else {
                        if(FieldsManage.isHasField(pkid)) {
                            FieldsManage.updateField(pkid, name, caption, editType, dic, idHeader, isEnable,isEmpty,previousLink, nextLink,isEditable,regex,regexMessage,visualTypeId,abdVisualTypeId);
                        }else {
                            FieldsManage.addField(pkid, name, caption, editType, dic, idHeader, isEnable,isEmpty,previousLink, nextLink,isEditable,regex,regexMessage,visualTypeId,abdVisualTypeId);
                        }
                    }
                }
            }

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新对象属性
            JSONArray jsonAttr = data.getJSONArray("attrDatas");
            // Reads the field table just written, so each attribute row uses the current set of
            // enabled fields as its columns.
            List<Map<String, Object>> fields = FieldsManage.getFields();
            for (int j = 0; j < jsonAttr.length(); j++) {
                JSONObject row = jsonAttr.getJSONObject(j);
                String objectID = row.getString("TASKOBJECTID");
                String[] fieldName = new String[fields.size()];
                String[] fieldValue = new String[fields.size()];
                int i = 0;
                for (Map<String, Object> field : fields) {
                    fieldName[i] = field.get("F_NAME").toString();
                    // Every current field name must be a key in each attribute row; a missing one
                    // throws JSONException and stops the rest of the method.
                    fieldValue[i] = row.getString(field.get("F_NAME").toString());
                    i++;
                }

                if(operType == 1){
                    ObjectsManage.createAttr(objectID,fieldName,fieldValue);
                }else{
                    // Existence is checked through FieldsManage by object id, while the write goes
                    // through ObjectsManage.
                    if(FieldsManage.isHasAttr(objectID)){
                        ObjectsManage.updateAttributes(objectID,fieldName,fieldValue);
                    }else {
                        ObjectsManage.createAttr(objectID,fieldName,fieldValue);
                    }
                }
            }

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新地图服务表
            JSONArray jsonMaps = data.getJSONArray("maps");
            for (int i = 0; i < jsonMaps.length(); i++) {
                JSONObject serviceMap = jsonMaps.getJSONObject(i);
                String id = serviceMap.getString(JSONConstants.MAP_PK_ID);
                String mapType = serviceMap.getString(JSONConstants.MAP_F_MAP_TYPE);
                String mapName = serviceMap.getString(JSONConstants.MAP_F_NAME);
                String mapPath = serviceMap.getString(JSONConstants.MAP_F_PATH);
                // For operation type 1 both calls run: addMapService here, then updateMapService
                // in the else branch below, because that condition is false whenever operType is
                // 1. For type 2, a service is added only when getMapService finds none with that
                // id.
                if (operType == 1) {
                    MapServiceManage.addMapService(id, mapName, mapPath, mapType);
                }

                if (operType == 2 && MapServiceManage.getMapService(id) == null) {
                    MapServiceManage.addMapService(id, mapName, mapPath, mapType);
                } else {
                    MapServiceManage.updateMapService(id, mapName, mapPath, mapType);
                }
            }

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新照片表
            JSONArray jsonPhotos = data.getJSONArray("photos");
            for (int i = 0; i < jsonPhotos.length(); i++) {
                JSONObject phtoto = jsonPhotos.getJSONObject(i);
                String id = phtoto.getString(JSONConstants.PHOTO_PK_ID);
                String name = phtoto.getString(JSONConstants.PHOTO_PK_NAME);
                String tag = phtoto.getString(JSONConstants.PHOTO_F_TAG);
                String lon = phtoto.getString(JSONConstants.PHOTO_F_LON);
                String lat = phtoto.getString(JSONConstants.PHOTO_F_LAT);
                String time = phtoto.getString(JSONConstants.PHOTO_F_TIME);
                String objectID = phtoto.getString(JSONConstants.PHOTO_FK_OBJECT);
                phtoto.getString(JSONConstants.PHOTO_F_PATH);
                String uavExtent= phtoto.getString(JSONConstants.PHOTO_F_EXTENT);
                int device = 0;
                // Photos are expected under the task's Media folder with the photo name, the same
                // folder downloadZip uses for photo attachments; device is 0 for every downloaded
                // photo.
                String localPath = SDKTaskDataDBHelper.getInstance().getDirTask() + java.io.File.separator + "Media" + java.io.File.separator + name;

                            if (operType == 1) {
                                PhotoManage.addPhoto(id, objectID, name, localPath, time, lon, lat, tag, device,uavExtent);
                            } else {
                                if (PhotoManage.isHasPhtoto(id)) {
                                    PhotoManage.updatePhoto(id, objectID, name, localPath, time, lon, lat, tag,uavExtent);
                                } else {
                                    PhotoManage.addPhoto(id, objectID, name, localPath, time, lon, lat, tag, device,uavExtent);
                                }
                            }

            }

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新字典
            JSONArray dicArray = data.getJSONArray("dic");
            // An empty dictionary array keeps the existing entries; a non-empty one replaces all
            // of them.
            if (dicArray.length() > 0) {
                DICManage.clearDic();
                DICManage.addDic(dicArray);
            }

            msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 10;
            progressValue = progressValue + 10;
            mHandler.sendMessage(msg);

            //更新任务表中最新数据类型
            JSONObject taskData = data.getJSONObject("package");
            // The package's timeFrequency is stored on the current task, which is the downloaded
            // one while the run is in progress.
            String timeFrequency = taskData.getString("timeFrequency");
            TaskListDBHelper.getInstance().updateTaskProid(timeFrequency, SDKTaskDataDBHelper.getInstance().getCurrentTask());

        } catch (JSONException e) {
            e.printStackTrace();
            // Sections already written stay in the database. The remaining progress points are
            // never sent, so the run ends here and not in the completion branch.
            mHandler.sendEmptyMessage(HIDE_DIALOG);
            resultMessage = resultMessage + "下载失败,JSON解析失败";
        }
    }

    //获取任务附件的URL
    public static List<Map<String, String>> getFilesURL(final String packageid, final String time) {
        // Fetches the attachment list for a package, optionally limited by time, as maps with id,
        // type and path. It does not throw: on failure it appends to resultMessage and returns
        // what was collected so far, usually nothing.
        List<Map<String, String>> list = new ArrayList<>();
        try {
            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
            // This client adds only the token interceptor, so OkHttp's default timeouts apply,
            // unlike the 200-second ones set for the package requests.
            OkHttpClient okHttpClient = new OkHttpClient
                    .Builder()
                    .addInterceptor(new RefreshTokenInterceptor())
                    .build();
            OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);

            GetBuilder getBuilder = okHttpUtils
                    .get()
                    .addHeader("Authorization", "Bearer " + accesstoken).url(WebConstants.getServiceURL("/api/TaskPackage/taskPackageFile"))
                    .addParams("packageid", packageid);

            // Added only when time is given; both callers in this class pass null.
            if (time != null) {
                getBuilder = getBuilder.addParams("time", time);
            }

            Request request = getBuilder.build().getOkHttpRequest().generateRequest(null);

            Response response = okHttpClient.newCall(request).execute();
            // The body is read only on status 200; any other status appends the message without
            // parsing.
            if (response.code() == 200) {
                String responseJson = response.body().string();
                JSONObject jsonObjects = new JSONObject(responseJson);
                boolean result = jsonObjects.getBoolean("success");
                if (result) {
                    JSONArray data = jsonObjects.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject urldata = data.getJSONObject(i);
                        Map<String, String> mapURl = new HashMap<>();
                        mapURl.put("id", urldata.getString("id"));//矢量图层的id
                        mapURl.put("type", urldata.getString("type"));//附件类型
                        mapURl.put("path", urldata.getString("path"));//附件路径
                        list.add(mapURl);
                    }
                } else {
                    resultMessage = resultMessage + "下载文件失败";
                }
            } else {
                resultMessage = resultMessage + "下载文件失败";
            }
        } catch (Exception e) {
            resultMessage = resultMessage + "下载文件失败";
            e.printStackTrace();
        }
        return list;
    }

    //通过对应类别的下载地址下载附件
    public static void downloadZip(final String taskID, final int len, final Map<String, String> urlInfo) {
        // Fetches one attachment and sends exactly 1 progress point on each handled outcome, so
        // the attachment share reaches 30 only when every file has finished. An attachment with an
        // empty or missing path counts its point at once.
        final String url = urlInfo.get("path");//路径
        if (url == null || url.isEmpty()) {
            //没有路径的附件也计入进度
            mHandler.obtainMessage(SET_INCREMENT_VALUE, 1).sendToTarget();
            return;
        }
        final String dirTask = com.pritalio.io.utils.Constants.PATH_DIR_ROOT + java.io.File.separator + taskID;
        String sorcePath = "";
        // The folder depends on the attachment type: vec goes to the vector folder, photo goes to
        // Media, and any other type goes to the image folder. type must not be null; getFilesURL
        // always sets it.
        if (urlInfo.get("type").equals("vec")) {
            sorcePath = dirTask + java.io.File.separator + com.pritalio.io.utils.Constants.RELPATH_DIR_MAP_VECTOR;
        } else if (urlInfo.get("type").equals("photo")) {
            sorcePath = dirTask + java.io.File.separator + "Media";
        } else {
            sorcePath =  dirTask + java.io.File.separator + com.pritalio.io.utils.Constants.RELPATH_DIR_MAP_IMAGE;
        }
        try {
            // The file name is the last URL segment, so ".../files/roads.zip" is saved as
            // roads.zip in the chosen folder; a URL without a slash keeps the whole string, since
            // lastIndexOf gives -1 and the substring starts at 0.
            final String fileName = url.substring(url.lastIndexOf("/") + 1);
            // Uses the shared OkHttpUtils instance, not a client with the token interceptor, and
            // adds no Authorization header, so the attachment is fetched with the URL alone.
            OkHttpUtils.get().
                    url(url).
                    tag(url).
                    build().
                    execute(new FileCallBack(sorcePath, fileName) {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A failed fetch still counts its point but adds nothing to
                            // resultMessage, so the run can still complete through the success
                            // branch.
                            Log.e("下载", "onError" + e);
                            Message msg = Message.obtain();
                            msg.what = SET_INCREMENT_VALUE;
                            msg.obj = 1;
                            mHandler.sendMessage(msg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, File response) {
                            try {
                                // The archive is unpacked next to itself. The name returned by
                                // ZipUtils.getLikeName, joined to that folder, becomes the layer's
                                // local path; when it is null, no layer entry is recorded.
                                ZipUtils.upZipFile(response, response.getParent() + File.separator);
                                String name = ZipUtils.getLikeName(response);
                                if (name != null) {
                                    String downloadPath = response.getParent() + File.separator + name;
                                    Map<String, String> tempLayer = new HashMap<>();
                                    tempLayer.put("id", urlInfo.get("id"));
                                    //解压后的本地路径
                                    tempLayer.put("localPath", downloadPath);
                                    if (urlInfo.get("type").equals("vec")) {
                                        // The shapefile is opened only to read its geometry type
                                        // code, which becomes the layer type; other attachments
                                        // are recorded as 9, the image layer type also used in
                                        // analysisDownloadJson.
                                        IFeatureClass featureClass = ShapeFileClass.OpenShapeFile(downloadPath, null);
                                        //矢量图层
                                        int type = featureClass.getGeometryType().getValue();
                                        tempLayer.put("type", String.valueOf(type));
                                    } else {
                                        //影像图层：9,暂未考虑修改情况
                                        tempLayer.put("type", "9");
                                    }
                                    tempLayerInfo.add(tempLayer);
                                }
                                // The downloaded zip is deleted after unpacking, whether or not a
                                // name was found.
                                FileManager.DeleteFile(response);
                                Message msg = Message.obtain();
                                msg.what = SET_INCREMENT_VALUE;
                                msg.obj = 1;
                                mHandler.sendMessage(msg);

                            } catch (IOException e) {
                                // An unpacking failure still counts its point, and it marks the
                                // run as failed.
                                resultMessage = resultMessage + "附件下载失败";
                                Log.e("下载", "附件下载失败");
                                Message msg = Message.obtain();
                                msg.what = SET_INCREMENT_VALUE;
                                msg.obj = 1;
                                mHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total) {
                        }
                    });

        } catch (Exception e) {
            // Covers failures while building or starting the request; the point is still sent, so
            // the attachment total is kept.
            resultMessage = resultMessage + "附件下载失败";
            Message msg = Message.obtain();
            msg.what = SET_INCREMENT_VALUE;
            msg.obj = 1;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        }

    }
}
