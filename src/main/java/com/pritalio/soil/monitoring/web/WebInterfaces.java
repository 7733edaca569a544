/*
 * Groups the single-method callbacks through which background web requests hand back their
 * results; WebService posts the refresh and online-task callbacks to the main thread.
 */
package com.pritalio.soil.monitoring.web;

import java.util.List;
import java.util.Map;

public class WebInterfaces {

    /** 需要更新的任务ID列表 */
    public interface GetRefreshListCallBack {
        void refreshTaskList(List<String> taskIDList);
    }

    /** 在线任务列表，失败时为空列表 */
    public interface GetOnlineTasksCallBack {
        void onlineTaskList(List<Map<String, Object>> tasks);
    }

    public interface DownLoadTaskCallBack {
        void downloadSuccess();
    }

    public interface UploadTaskCallback {
        void uploadSuccess();
    }
}
