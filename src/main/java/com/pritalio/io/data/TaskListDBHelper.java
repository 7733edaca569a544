/*
 * Keeps the task list in the SQLite table DAT_TASKS, held in the file at
 * Constants.PATH_DB_TASKLIST, along with one folder per task under Constants.PATH_DIR_ROOT. A
 * single instance is built lazily through getInstance and shared; its constructor prepares the
 * config folder before any query runs. Every method that touches the database brackets its work
 * with _open and _close, which share a counter, so one handle serves overlapping users and is
 * closed when the last one leaves. Reads turn cursor rows into maps keyed by column name, and
 * writes pass values as bound parameters. New local tasks are filled by switching
 * SDKTaskDataDBHelper to them, and new online tasks get a fresh folder built from the model files.
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pritalio.io.utils.AssetsCopyHelper;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 存放任务信息，关于任务页面对数据更改最终都会通过该类
 */
public class TaskListDBHelper {
    /**
     * Shared database handle; it is only valid while openCounter is above zero, because _open
     * assigns it and _close closes it.
     */
    private SQLiteDatabase DB;
    /**
     * Number of callers currently inside an _open/_close pair; it is only changed inside the
     * synchronized _open and _close, so its value and the state of DB stay in step.
     */
    private AtomicInteger openCounter = new AtomicInteger();
    /**
     * PK_ID values that LoadTasksByUser marks with isUpdate=true; starts empty, so every row is
     * marked false until setRefreshIDList is called.
     */
    private List<String> refreshIDList = new ArrayList<String>();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list show up in the next LoadTasksByUser call.
     */
    public void setRefreshIDList(List<String> refreshIDList) {
        this.refreshIDList = refreshIDList;
    }

    /**
     * On first start this copies the AppConfig assets. If the config folder version has changed,
     * the task list is read out, the whole folder is recopied and the tasks are put back. If only
     * the properties version has changed, only sysConfig.properties is replaced. Any exception,
     * such as a failed copy or a failed reinsertion, is logged and swallowed, so the instance is
     * still created.
     */
    private TaskListDBHelper() {
        try {
            // If the config folder is absent, the whole AppConfig asset tree is copied and no
            // version checks are made.
            File newConfig = new File(Constants.PATH_DIR_CONFIG);
            if (!newConfig.exists()) {
                AssetsCopyHelper.CopyDirToExternalStorage("AppConfig");
            } else {
                //配置目录版本变化时，保留任务列表后重新复制整个配置目录
                String appVersion=PropertyHelper.getProperty("VERSION_CODE");
                // Only VERSION_CODE is compared with configFolderVersion; CONFIG_VERSION is
                // checked against configProVersion only when the folder version matches. If either
                // property comes back null, equals throws and the catch below only logs it.
                String configVersion=PropertyHelper.getProperty("CONFIG_VERSION");
                // The tasks are read before the folder is deleted and written back after the new
                // copy, so they end up in whatever database the copy leaves at PATH_DB_TASKLIST.
                // Field initializers have already run at this point, so _open can be used here.
                if(!appVersion.equals(Constants.configFolderVersion)){
                    //读取旧任务
                    List<Map<String, Object>> sourcetask = getAllTasks();
                    FileManager.DeleteFile(newConfig);
                    AssetsCopyHelper.CopyDirToExternalStorage("AppConfig");
                    insertAllTASK(sourcetask);
                }
                else if (!configVersion.equals(Constants.configProVersion)) {
                    //如果配置目录版本不变,则只覆盖配置文件
                    File appProperFile = new File(Constants.PATH_FILE_SYS_CONFIG);
                    FileManager.DeleteFile(appProperFile);
                    AssetsCopyHelper.CopyFile("AppConfig"+ File.separator+"sysConfig.properties",Constants.ExternalPath);
                }
            }
            // Runs on every path, including after a fresh copy. If mkdirs fails, the IOException
            // lands in the same catch and is only logged.
            File temproot = new File(Constants.PATH_DIR_ROOT);
            if (!temproot.exists() && !temproot.mkdirs())
                throw new IOException();
        } catch (Exception e) {
            // Swallowing the error here means getInstance still returns an instance even when the
            // config files could not be prepared.
            Log.e("TaskListDBHelper", "复制配置文件到内存出错");
            e.printStackTrace();
        }
    }

    /**
     * 获取实例
     *
     * @return 引用实例
     */
    public static TaskListDBHelper getInstance() {
        // The first call triggers SingletonHolder's initialization, which runs the constructor;
        // every later call returns that same object.
        return SingletonHolder.instance;
    }

    /**
     * 根据dataset模型文件创建新task
     *
     * @param taskID  task的UUID
     * @param AddAttr 是否为task新增3个属性字段
     * @throws Exception
     */
    protected void CreateTask(String taskID, boolean AddAttr) throws Exception {
        // The folder name is the task ID itself, so PATH_DIR_ROOT/taskID holds the vector and
        // image subfolders, data.db (copied from the model database) and config.properties (copied
        // from the model properties).
        String strTaskDir = Constants.PATH_DIR_ROOT + File.separator + taskID;
        File regionDir = new File(strTaskDir);
        // File.delete only removes an empty directory or a plain file. If the folder still holds
        // files, delete returns false and an IOException is thrown; NewOnlineTask clears the
        // folder with FileManager.DeleteFile before calling this.
        if (regionDir.exists()) {
            if (!regionDir.delete())
                throw new IOException();
        }

        // mkdirs also creates any missing parent folders under PATH_DIR_ROOT.
        if (!regionDir.mkdirs()) {
            throw new IOException();
        }

        // mkdirs returns false when the directory already exists, so the exists check is what
        // stops an existing subfolder from being treated as a failure.
        File vector = new File(strTaskDir + File.separator + Constants.RELPATH_DIR_MAP_VECTOR);
        if (!vector.exists()) {
            if (!vector.mkdirs()) {
                throw new IOException();
            }
        }
        File image = new File(strTaskDir + File.separator + Constants.RELPATH_DIR_MAP_IMAGE);
        if (!image.exists()) {
            if (!image.mkdirs()) {
                throw new IOException();
            }
        }
        //复制数据库
        String newPath = strTaskDir + File.separator + "data.db";
        // The copies run after the folders exist. A failing copy leaves the folders in place, with
        // no data.db or config.properties.
        FileManager.CopyFile(Constants.PATH_DB_TASK_MODEL, newPath);

        //复制配置
        newPath = strTaskDir + File.separator + "config.properties";
        FileManager.CopyFile(Constants.PATH_PROP_TASK_MODEL, newPath);

        // NewOnlineTask always passes false, so the three text fields F_ATTR_1..3 are only added
        // when other callers ask for them; the else branch only writes a log line.
        if (AddAttr) {
            //新建属性字段
            FieldsManage.addField("F_ATTR_1", "属性1", Constants.ATTR_TYPE_TEXT);
            FieldsManage.addField("F_ATTR_2", "属性2", Constants.ATTR_TYPE_TEXT);
            FieldsManage.addField("F_ATTR_3", "属性3", Constants.ATTR_TYPE_TEXT);
        } else {
            Log.e("下载", "不创建属性");
        }
    }

    /**
     * 数据库自增操作
     */
    private synchronized void _open() {
        // Only the call that moves the count from 0 to 1 opens the file. For example, thread A
        // opens (count 1), thread B reuses the handle (count 2), A leaves (count 1, still open),
        // and B leaves (count 0, closed).
        if (openCounter.incrementAndGet() == 1) {
            DB = SQLiteDatabase.openOrCreateDatabase(Constants.PATH_DB_TASKLIST, null);
        }
    }

    /**
     * 数据库自减操作
     */
    private synchronized void _close() {
        // The handle closes only when the count returns to 0, so each method must pair exactly one
        // _close with its one _open.
        if (openCounter.decrementAndGet() == 0) {
            DB.close();
        }
    }

    /**
     * Reads every row, soft-deleted ones included, with all 18 columns that insertAllTASK writes
     * back. The five columns FK_TASK_TYPE, F_OBJECTS_NUM, F_EDITED_NUM, F_PHOTO_NUM and
     * F_IS_DELETED are stored as Integer, and the rest as String.
     */
    protected List<Map<String, Object>> getAllTasks() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        _open();
        String sql = "select * from DAT_TASKS";
        // An empty table yields an empty list.
        Cursor cursor = DB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("FK_TASK_TYPE", cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")));
            map.put("F_USER", cursor.getString(cursor.getColumnIndex("F_USER")));
            map.put("F_TIME_CREATE", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            map.put("F_TIME_UPDATE", cursor.getString(cursor.getColumnIndex("F_TIME_UPDATE")));
            map.put("F_OBJECTS_NUM", cursor.getInt(cursor.getColumnIndex("F_OBJECTS_NUM")));
            map.put("F_EDITED_NUM", cursor.getInt(cursor.getColumnIndex("F_EDITED_NUM")));
            map.put("F_PHOTO_NUM", cursor.getInt(cursor.getColumnIndex("F_PHOTO_NUM")));
            map.put("F_VERSION", cursor.getString(cursor.getColumnIndex("F_VERSION")));
            map.put("F_TASK_ID", cursor.getString(cursor.getColumnIndex("F_TASK_ID")));
            map.put("F_IS_DELETED", cursor.getInt(cursor.getColumnIndex("F_IS_DELETED")));
            map.put("F_TIME_FREQUENCY", cursor.getString(cursor.getColumnIndex("F_TIME_FREQUENCY")));
            map.put("F_TIME_UPLOAD", cursor.getString(cursor.getColumnIndex("F_TIME_UPLOAD")));
            map.put("F_YEAR", cursor.getString(cursor.getColumnIndex("F_YEAR")));
            map.put("F_SAMPLE_TYPE", cursor.getString(cursor.getColumnIndex("F_SAMPLE_TYPE")));
            map.put("F_VerifyNotPassNum", cursor.getString(cursor.getColumnIndex("F_VerifyNotPassNum")));
            map.put("F_ToUploadNum", cursor.getString(cursor.getColumnIndex("F_ToUploadNum")));
            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * Reinserts rows inside one transaction, each with the values that getAllTasks read. Numeric
     * fields are turned into text with String.valueOf, so a missing key becomes the text "null".
     * If a row fails, the whole list is rolled back and the exception goes on to the caller.
     */
    protected void insertAllTASK(List<Map<String, Object>> list) {
        _open();
        DB.beginTransaction();
        try {
            String sql = "insert into DAT_TASKS(PK_ID, F_NAME, FK_TASK_TYPE, F_USER,F_TIME_CREATE,F_TIME_UPDATE,F_TASK_ID,F_OBJECTS_NUM,F_EDITED_NUM,F_PHOTO_NUM,F_VERSION,F_IS_DELETED,F_TIME_FREQUENCY,F_TIME_UPLOAD,F_YEAR,F_SAMPLE_TYPE,F_VerifyNotPassNum,F_ToUploadNum) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            for (Map<String, Object> task : list) {
                // The array follows the column order of the SQL, not the key order of getAllTasks;
                // for example, F_TASK_ID is the seventh value here. Any added column must be
                // placed in both lists at the same position.
                DB.execSQL(sql, new String[]{
                        (String) task.get("PK_ID"),
                        (String) task.get("F_NAME"),
                        String.valueOf(task.get("FK_TASK_TYPE")),
                        (String) task.get("F_USER"),
                        (String) task.get("F_TIME_CREATE"),
                        (String) task.get("F_TIME_UPDATE"),
                        (String) task.get("F_TASK_ID"),
                        String.valueOf(task.get("F_OBJECTS_NUM")),
                        String.valueOf(task.get("F_EDITED_NUM")),
                        String.valueOf(task.get("F_PHOTO_NUM")),
                        (String) task.get("F_VERSION"),
                        String.valueOf(task.get("F_IS_DELETED")),
                        (String) task.get("F_TIME_FREQUENCY"),
                        (String) task.get("F_TIME_UPLOAD"),
                        (String) task.get("F_YEAR"),
                        (String) task.get("F_SAMPLE_TYPE"),
                        (String) task.get("F_VerifyNotPassNum"),
                        (String) task.get("F_ToUploadNum")
                });
            }
            // This is reached only if every row was inserted. An empty list commits nothing, and
            // endTransaction then commits or rolls back before _close runs.
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
            _close();
        }
    }

    /**
     * 获取所有任务信息
     *
     * @return 返回任务信息列表
     */
    protected List<Map<String, Object>> LoadAllTasks() {
        // Only rows with F_IS_DELETED=0 are returned, each with 9 columns; the version, time, year
        // and count-of-review columns are left out.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        _open();
        String sql = "select * from DAT_TASKS where F_IS_DELETED=0";
        Cursor cursor = DB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("FK_TASK_TYPE", cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")));
            map.put("F_USER", cursor.getString(cursor.getColumnIndex("F_USER")));
            map.put("F_TIME_CREATE", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            map.put("F_TIME_UPDATE", cursor.getString(cursor.getColumnIndex("F_TIME_UPDATE")));
            map.put("F_OBJECTS_NUM", cursor.getInt(cursor.getColumnIndex("F_OBJECTS_NUM")));
            map.put("F_EDITED_NUM", cursor.getInt(cursor.getColumnIndex("F_EDITED_NUM")));
            map.put("F_PHOTO_NUM", cursor.getInt(cursor.getColumnIndex("F_PHOTO_NUM")));
            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * 获取本地任务信息
     *
     * @return 返回本地任务信息列表
     */
    public List<Map<String, Object>> LoadLocalTasks() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        _open();
        // Type 0 marks local tasks, which NewLocalTask and UpdateDefaultTaskInfo insert. F_YEAR,
        // F_SAMPLE_TYPE and the two review counts are read with getInt here, so the maps hold
        // Integer values where getTasksByID holds Strings.
        String sql = "select * from DAT_TASKS where F_IS_DELETED=0 and FK_TASK_TYPE=0";
        Cursor cursor = DB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("FK_TASK_TYPE", cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")));
            map.put("F_TIME_CREATE", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            map.put("F_TIME_UPDATE", cursor.getString(cursor.getColumnIndex("F_TIME_UPDATE")));
            map.put("F_OBJECTS_NUM", cursor.getInt(cursor.getColumnIndex("F_OBJECTS_NUM")));
            map.put("F_EDITED_NUM", cursor.getInt(cursor.getColumnIndex("F_EDITED_NUM")));
            map.put("F_PHOTO_NUM", cursor.getInt(cursor.getColumnIndex("F_PHOTO_NUM")));
            map.put("F_YEAR", cursor.getInt(cursor.getColumnIndex("F_YEAR")));
            map.put("F_SAMPLE_TYPE", cursor.getInt(cursor.getColumnIndex("F_SAMPLE_TYPE")));
            map.put("F_VerifyNotPassNum", cursor.getInt(cursor.getColumnIndex("F_VerifyNotPassNum")));
            map.put("F_ToUploadNum", cursor.getInt(cursor.getColumnIndex("F_ToUploadNum")));

            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * 根据登录id获取所有任务信息
     *
     * @param user 登录id
     * @return 返回任务信息列表
     */
    public List<Map<String, Object>> LoadTasksByUser(String user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        _open();
        // Rows with F_USER null match every user; local tasks are inserted without F_USER, so they
        // show for anyone who asks.
        String sql = "select * from DAT_TASKS where F_IS_DELETED=0 and (F_USER=? or F_USER is null)";

        Cursor cursor = DB.rawQuery(sql, new String[]{user});
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();

            String pkid = cursor.getString(cursor.getColumnIndex("PK_ID"));
            map.put("PK_ID", pkid);
            // isUpdate is true exactly when this PK_ID appears in refreshIDList, which
            // setRefreshIDList supplies.
            map.put("isUpdate", refreshIDList.contains(pkid));

            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("FK_TASK_TYPE", cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")));
            map.put("F_TIME_CREATE", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            map.put("F_TIME_UPDATE", cursor.getString(cursor.getColumnIndex("F_TIME_UPDATE")));
            map.put("F_OBJECTS_NUM", cursor.getInt(cursor.getColumnIndex("F_OBJECTS_NUM")));
            map.put("F_EDITED_NUM", cursor.getInt(cursor.getColumnIndex("F_EDITED_NUM")));
            map.put("F_PHOTO_NUM", cursor.getInt(cursor.getColumnIndex("F_PHOTO_NUM")));
            map.put("F_YEAR", cursor.getInt(cursor.getColumnIndex("F_YEAR")));
            map.put("F_SAMPLE_TYPE", cursor.getInt(cursor.getColumnIndex("F_SAMPLE_TYPE")));
            map.put("F_VerifyNotPassNum", cursor.getInt(cursor.getColumnIndex("F_VerifyNotPassNum")));
            map.put("F_ToUploadNum", cursor.getInt(cursor.getColumnIndex("F_ToUploadNum")));
            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * 获取所有在线任务的ID
     *
     * @param user 当前登录id（若不为空，则排除该用户的任务）
     * @return 在线任务ID列表
     */
    public List<String> getOnLineTasks(String user) {
        List<String> list = new ArrayList<String>();
        _open();
        String sql = null;
        String[] args = null;
        // With a null user, every type-1 row is returned. Otherwise, rows where F_USER is NULL are
        // left out as well, because F_USER!=? is not true for NULL in SQL. Soft-deleted rows are
        // not filtered out.
        if (user == null) {
            sql = "select * from DAT_TASKS where FK_TASK_TYPE=1";
        } else {
            sql = "select * from DAT_TASKS where FK_TASK_TYPE=1 and F_USER!=?";
            args = new String[]{user};
        }
        Cursor cursor = DB.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // One entry is added per matching row, so a PK_ID shared by several user rows, as
            // addOnlineTaskUser creates, can appear more than once.
            String id = cursor.getString(cursor.getColumnIndex("PK_ID"));
            list.add(id);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * 获取所有任务id
     *
     * @return 返回包含所有任务id的列表
     */
    public List<Map<String, Object>> getTasks() {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        _open();
        String sql = "select * from DAT_TASKS";
        // Returns every row, soft-deleted ones included, as maps that hold only PK_ID.
        Cursor cursor = DB.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            String pkid = cursor.getString(cursor.getColumnIndex("PK_ID"));
            map.put("PK_ID", pkid);
            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }

    /**
     * 根据任务id获取任务数据
     *
     * @param taskID 任务的id
     */
    public Map<String, Object> getTasksByID(String taskID) {
        Map<String, Object> map = new HashMap<String, Object>();
        _open();
        String sql = "select * from DAT_TASKS where PK_ID=?  ";

        Cursor cursor = DB.rawQuery(sql, new String[]{taskID});
        // Only the first matching row is read, and an unknown ID gives an empty map. The count
        // columns are read as String here, which the casts in addOnlineTaskUser depend on.
        if (cursor.moveToNext()) {
            String pkid = cursor.getString(cursor.getColumnIndex("PK_ID"));
            map.put("PK_ID", pkid);
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_USER", cursor.getString(cursor.getColumnIndex("F_USER")));
            map.put("FK_TASK_TYPE", cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")));
            map.put("F_TIME_CREATE", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            map.put("F_TIME_UPDATE", cursor.getString(cursor.getColumnIndex("F_TIME_UPDATE")));
            map.put("F_OBJECTS_NUM", cursor.getString(cursor.getColumnIndex("F_OBJECTS_NUM")));
            map.put("F_EDITED_NUM", cursor.getString(cursor.getColumnIndex("F_EDITED_NUM")));
            map.put("F_PHOTO_NUM", cursor.getString(cursor.getColumnIndex("F_PHOTO_NUM")));
            map.put("F_TASK_ID", cursor.getString(cursor.getColumnIndex("F_TASK_ID")));
            map.put("F_TIME_UPLOAD", cursor.getString(cursor.getColumnIndex("F_TIME_UPLOAD")));
            map.put("F_YEAR", cursor.getString(cursor.getColumnIndex("F_YEAR")));
            map.put("F_SAMPLE_TYPE", cursor.getString(cursor.getColumnIndex("F_SAMPLE_TYPE")));

        }
        cursor.close();
        _close();
        return map;
    }

    /**
     * 根据用户id判断该任务是否是本地任务
     *
     * @param taskID 任务的id
     * @param user   用户的id
     * @return 如果是本地任务，返回true；否则返回false
     */
    public boolean isLocalTaskByID(String taskID, String user) {

        boolean result = false;
        _open();
        // True only when a row with this ID belongs to the user or has no user and its
        // F_IS_DELETED is 0; only the first matching row is checked.
        String sql = "select * from DAT_TASKS where PK_ID=? and (F_USER=? or F_USER is null) ";

        Cursor cursor = DB.rawQuery(sql, new String[]{taskID, user});
        if (cursor.moveToNext())
            if (cursor.getInt(cursor.getColumnIndex("F_IS_DELETED")) == 0)
                result = true;
        cursor.close();
        _close();
        return result;
    }

    /**
     * 根据id判断该任务是否是在线任务
     *
     * @param taskID 任务的id
     * @return 如果是在线任务，返回true；否则返回false
     */
    public boolean isOnLineTaskByID(String taskID) {
        boolean result = false;
        _open();
        String sql = "select * from DAT_TASKS where PK_ID=? ";

        Cursor cursor = DB.rawQuery(sql, new String[]{taskID});
        // Only the first row with this ID is checked; a missing row or a type other than 1 gives
        // false. Deleted rows still count.
        if (cursor.moveToNext())
            if (cursor.getInt(cursor.getColumnIndex("FK_TASK_TYPE")) == 1)
                result = true;
        cursor.close();
        _close();
        return result;
    }

    /**
     * 新建本地任务
     *
     * @param taskName 任务名称
     * @param type     导入数据类型（102为shp，103为Excel）
     * @param path     导入数据文件路径
     */
    public void NewLocalTask(String taskName, int type, String path) {
        // The new row gets a fresh UUID, type 0, version "1" and the current time from
        // Tools.getNowTime. This method creates no task folder.
        String taskID = Tools.getIdByUUID();
        _open();
        String sql = "insert into DAT_TASKS(PK_ID, F_NAME, FK_TASK_TYPE,F_VERSION,F_TIME_CREATE) values(?,?,?,?,?)";
        DB.execSQL(sql, new String[]{taskID, taskName, "0", "1", Tools.getNowTime()});
        // The handle is released before the import, which works through SDKTaskDataDBHelper.
        _close();
        // The current task is saved and the new one selected so that the import writes into the
        // new task, then the saved task is restored. A type other than 102 or 103 imports nothing
        // and leaves path unused.
        String curTaskID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        SDKTaskDataDBHelper.getInstance().setTask(taskID);
        if (type == 102) {
            SDKTaskDataDBHelper.getInstance().loadDataFromShp(path);
        } else if (type == 103) {
            SDKTaskDataDBHelper.getInstance().loadDataFromExcel(path);
        }
        SDKTaskDataDBHelper.getInstance().setTask(curTaskID);
    }

    /**
     * 新建在线任务
     *
     * @param taskID       任务id
     * @param taskName     任务名称
     * @param user         用户id
     * @param createTime   创建时间
     * @param version      版本
     * @param service_task_id 服务端id
     * @param year         年度
     * @param sampletype   样本类型
     */
    public void NewOnlineTask(String taskID, String taskName, String user, String createTime, String version, String service_task_id,String year,String sampletype) {
        // The hard delete removes every row with this PK_ID, for all users. It opens and closes
        // the database on its own before the _open below.
        DeleteTask(taskID, true);  // 硬删除，删除任务
        _open();
        String tempTaskPath = Constants.PATH_DIR_ROOT + File.separator + taskID;
        File oldTask = new File(tempTaskPath);
        FileManager.DeleteFile(oldTask); //删除本地的任务文件夹

        // Both F_TIME_UPDATE and F_TIME_UPLOAD get this time in "yyyy-MM-dd HH:mm:ss" form, while
        // F_TIME_CREATE takes the caller's createTime. F_VERSION is not set by this insert.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        Date curDate = new Date(System.currentTimeMillis());
        String strCurDate = df.format(curDate);//当前时间
        String sql = "insert into DAT_TASKS(PK_ID, F_NAME, FK_TASK_TYPE, F_USER,F_TIME_CREATE,F_TIME_UPDATE,F_TASK_ID,F_TIME_UPLOAD,F_YEAR,F_SAMPLE_TYPE) values(?,?,?,?,?,?,?,?,?,?)";
        DB.execSQL(sql, new String[]{taskID, taskName, "1", user, createTime, strCurDate, service_task_id, strCurDate,year,sampletype});
        _close();
        //创建文件夹
        try {
            // If folder creation fails, the error is only printed and the inserted row stays.
            CreateTask(taskID, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务列表添加当前用户的该在线任务
     *
     * @param taskID 在线任务ID
     * @param user 用户ID
     */
    public void addOnlineTaskUser(String taskID,String user){

        // Reads the existing row through its own open/close pair before _open below. If no row has
        // this ID, the map is empty and every copied field becomes null.
        Map<String, Object> map=getTasksByID(taskID);
        _open();
        String sql1="select count(*) from DAT_TASKS where F_USER=? and PK_ID=?";
        Cursor cursor = DB.rawQuery(sql1, new String[]{user,taskID});

        // select count(*) always returns one row, so this branch runs each time. A row is inserted
        // only when this user has no row for this task yet, so repeated calls add nothing.
        if (cursor.moveToNext()){
            int counts = cursor.getInt(0);
            if (counts <= 0) {
                String sql = "insert into DAT_TASKS(PK_ID, F_NAME, FK_TASK_TYPE, F_USER,F_TIME_CREATE,F_TIME_UPDATE,F_TASK_ID,F_OBJECTS_NUM,F_EDITED_NUM,F_PHOTO_NUM,F_TIME_UPLOAD,F_YEAR,F_SAMPLE_TYPE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // The count values are cast to String, which holds because getTasksByID reads them
                // with getString. FK_TASK_TYPE is fixed at "1" whatever the source row held.
                DB.execSQL(sql, new String[]{
                        taskID,
                        (String)map.get("F_NAME"),
                        "1",
                        user,
                        (String)map.get("F_TIME_CREATE"),
                        (String)map.get("F_TIME_UPDATE"),
                        (String)map.get("F_TASK_ID"),
                        (String) map.get("F_OBJECTS_NUM"),
                        (String) map.get("F_EDITED_NUM"),
                        (String) map.get("F_PHOTO_NUM"),
                        (String)map.get("F_TIME_UPLOAD"),
                        (String)map.get("F_YEAR"),
                        (String)map.get("F_SAMPLE_TYPE")
                });
            }
        }
        cursor.close();
        _close();
    }

    /**
     * 根据id获取服务端任务id
     *
     * @param taskID 数据库中的任务id
     * @return 服务端任务id，不存在时为null
     */
    public String getServiceTaskID(String taskID) {
        String result = null;
        _open();
        String sql = "select F_TASK_ID from DAT_TASKS where PK_ID=? ";

        // Returns the first matching row's F_TASK_ID, or null when no row has this ID.
        Cursor cursor = DB.rawQuery(sql, new String[]{taskID});
        if (cursor.moveToNext())
            result = cursor.getString(cursor.getColumnIndex("F_TASK_ID"));
        cursor.close();
        _close();
        return result;
    }

    /**
     * 更新默认任务信息
     */
    public void UpdateDefaultTaskInfo() {
        // Despite the name, nothing is updated: each call inserts another type-0 row with a fresh
        // UUID, the fixed default name and version "1".
        String taskID = Tools.getIdByUUID();
        _open();
        String sql = "insert into DAT_TASKS(PK_ID, F_NAME, FK_TASK_TYPE,F_VERSION,F_TIME_CREATE) values(?,?,?,?,?)";
        DB.execSQL(sql, new String[]{taskID, "默认任务", "0", "1", Tools.getNowTime()});
        _close();
    }

    /**
     * 更新任务信息
     *
     * @param taskID    任务id
     * @param objectsNUm 标注数目
     * @param editedNum 已编辑数目
     * @param photoNum  照片数目
     * @param toupdateNum  待上传数目
     * @param timeUpdate 更新时间
     */
    public void UpdateTaskInfo(String taskID, String objectsNUm, String editedNum, String photoNum,String toupdateNum, String timeUpdate) {
        // Updates every row with this PK_ID, so rows for the same task under several users all get
        // the same counts and time.
        _open();
        String sql = "update DAT_TASKS set F_OBJECTS_NUM=?,F_EDITED_NUM=?,F_PHOTO_NUM=?, F_ToUploadNum=?, F_TIME_UPDATE=?" +
                "where PK_ID=?";
        DB.execSQL(sql, new String[]{objectsNUm, editedNum, photoNum,toupdateNum, timeUpdate, taskID});
        _close();
    }

    public void UpdateTaskInfo(String taskID, String objectsNUm, String editedNum, String photoNum, String timeUpdate) {
        _open();
        String sql = "update DAT_TASKS set F_OBJECTS_NUM=?,F_EDITED_NUM=?,F_PHOTO_NUM=?,F_TIME_UPDATE=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{objectsNUm, editedNum, photoNum, timeUpdate, taskID});
        _close();
    }

    /**
     * The bound values follow the SQL order, not the parameter order: timeUpdate comes before
     * notPassNum, matching F_TIME_UPDATE before F_VerifyNotPassNum.
     */
    public void UpdateTaskInfo(String taskID, String f_NAME, String objectsNUm, String editedNum, String photoNum, String notPassNum, String timeUpdate) {
        _open();
        String sql = "update DAT_TASKS set F_NAME=?,F_OBJECTS_NUM=?,F_EDITED_NUM=?,F_PHOTO_NUM=?,F_TIME_UPDATE=?,F_VerifyNotPassNum=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{f_NAME, objectsNUm, editedNum, photoNum, timeUpdate, notPassNum, taskID});
        _close();
    }

    /**
     * Changes only F_ToUploadNum and leaves F_TIME_UPDATE as it was.
     */
    public void UpdateTaskInfo(String taskID, String toUploadNum) {
        _open();
        String sql = "update DAT_TASKS set F_ToUploadNum=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{toUploadNum, taskID});
        _close();
    }

    /**
     * Stores the raw frequency text, which getTimeFrequency later splits on semicolons.
     */
    public void updateTaskProid(String updateTime, String taskID) {
        _open();
        String sql = "update DAT_TASKS set F_TIME_FREQUENCY=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{updateTime, taskID});
        _close();
    }

    /**
     * 获取定期巡检时间频率
     *
     * @param taskID 任务ID
     * @return 时间数组
     */
    public String[] getTimeFrequency(String taskID) {
        _open();
        String sql = "select F_TIME_FREQUENCY from DAT_TASKS where PK_ID=?";
       Cursor cursor= DB.rawQuery(sql, new String[]{taskID});

        // If no row matches, timeF stays "" and the method returns null.
        String timeF = "";
        if(cursor.moveToNext()){
            timeF = cursor.getString(cursor.getColumnIndex("F_TIME_FREQUENCY"));
        }
        cursor.close();
        // A NULL column and the literal text "null" are both treated as no frequency, so the
        // caller gets null rather than an empty array.
        if (timeF == null || "null".equals(timeF)) {
            timeF = "";
        }
        _close();
        // The full-width semicolon is tried first; for example, "08:00；14:00" gives
        // {"08:00","14:00"}. A string holding both kinds is split only on the full-width one.
        if (!timeF.isEmpty()) {
            if(timeF.contains("；"))
                return timeF.split("；");
            else
                return timeF.split(";");
        } else
            return null;
    }

    /**
     * The timeUpdate argument is written to F_TIME_CREATE, not F_TIME_UPDATE, together with the
     * new task type.
     */
    public void UpdateTaskInfo(String taskID, String taskType, String timeUpdate) {
        _open();
        String sql = "update DAT_TASKS set F_TIME_CREATE=?,FK_TASK_TYPE=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{timeUpdate, taskType, taskID});
        _close();
    }

    /**
     * Besides setting the upload time and the type, this resets F_ToUploadNum to "0".
     */
    public void UpdateTaskInfoForUpload(String taskID, String taskType, String timeUpdate) {
        _open();
        String sql = "update DAT_TASKS set F_TIME_UPLOAD=?,FK_TASK_TYPE=? , F_ToUploadNum=?" +
                " where PK_ID=?";
        DB.execSQL(sql, new String[]{timeUpdate, taskType,"0", taskID});
        _close();
    }

    /**
     * 更新版本号
     *
     * @param taskID 任务id
     * @param newVersion 新版本号
     */
    public void UpdateVersion(String taskID, String newVersion) {
        _open();
        String sql = "update DAT_TASKS set F_VERSION=? where PK_ID=?";
        DB.execSQL(sql, new String[]{newVersion, taskID});
        _close();
    }

    /**
     * 删除任务
     *
     * @param taskID 任务id
     * @param hard    是否硬删除
     */
    public void DeleteTask(String taskID, Boolean hard) {
        // A soft delete only sets F_IS_DELETED to 1. That hides the row from LoadAllTasks,
        // LoadLocalTasks, LoadTasksByUser, OnLineTasksByUser and isLocalTaskByID, but getAllTasks,
        // getTasks, getOnLineTasks, getTasksByID, isOnLineTaskByID and getServiceTaskID still
        // return it.
        _open();
        if (hard) {
            String sql = "delete from DAT_TASKS where PK_ID=?";
            DB.execSQL(sql, new String[]{taskID});
        } else {
            String sql = "update DAT_TASKS set F_IS_DELETED=? where PK_ID=?";
            DB.execSQL(sql, new String[]{"1", taskID});
        }
        _close();
    }

    /**
     * 实现延迟加载的静态内部类，仅当第一次使用了TaskListDBHelper类的getInstance()方法
     * 才会加载内部类，这时才会返回实例
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes this holder class once, on first access, so the constructor runs
         * once even when several threads call getInstance at the same moment.
         */
        private static TaskListDBHelper instance = new TaskListDBHelper();
    }


    public List<Map<String, String>> OnLineTasksByUser(String user) {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        _open();
        // Uses the same filter as LoadTasksByUser, limited to online tasks. Unowned rows match any
        // user, and type is compared with the text '1'.
        String sql = "select * from DAT_TASKS where F_IS_DELETED=0 and (F_USER=? or F_USER is null) and FK_TASK_TYPE='1'" ;
        Cursor cursor = DB.rawQuery(sql, new String[]{user});

        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // The maps use the short keys "id" and "time", where "time" holds F_TIME_CREATE, not
            // the update time.
            map.put("id", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("time", cursor.getString(cursor.getColumnIndex("F_TIME_CREATE")));
            list.add(map);
        }
        cursor.close();
        _close();
        return list;
    }
}
