/*
 * Runs task-package requests on new background threads and hands the results to callbacks through
 * a main-looper Handler. Every request that reaches the server goes through call, which adds the
 * stored access token as a bearer header and turns a 401 into UnauthorizedException. The one
 * shared instance keeps the set of task IDs the server last reported as changed. Each refresh
 * query replaces that set, and resetIP empties it. The online-task request shows failures in a
 * toast, and on a 401 it calls UserLogin's loginWithUserName.
 */
package com.pritalio.soil.monitoring.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.web.RefreshTokenInterceptor;
import com.pritalio.soil.monitoring.statics.UserLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 任务相关的服务调用，回调都在主线程执行
 */
public class WebService {
    /**
     * Created eagerly, so every caller shares the same client, handler and update set.
     */
    private static final WebService instance = new WebService();

    /** 服务器上有更新的任务ID */
    private final Set<String> updateTasks = Collections.synchronizedSet(new HashSet<String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every request passes through the token interceptor, with a 20 s connect timeout and a 200 s
     * read timeout.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .addInterceptor(new RefreshTokenInterceptor())
            .build();

    public static WebService getInstance() {
        return instance;
    }

    /**
     * Returns the live synchronized set, not a copy; code that iterates over it must lock on the
     * set itself.
     */
    public Set<String> getUpdateTasks() {
        return updateTasks;
    }

    /** 服务地址修改后调用；地址每次请求时从 sysConfig 读取，旧服务器的更新标记作废 */
    public void resetIP() {
        updateTasks.clear();
    }

    /**
     * 查询服务器上已更新的任务
     * @param tasks    在线任务 {id, time}，time 为上次同步时间
     * @param callBack 可为 null
     */
    public void getIsRefreshTasks(final List<Map<String, String>> tasks, final WebInterfaces.GetRefreshListCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> ids = new ArrayList<>();
                try {
                    // With no tasks nothing is sent, and the update set ends up empty.
                    if (!tasks.isEmpty()) {
                        JSONArray data = new JSONArray();
                        for (Map<String, String> task : tasks) {
                            data.put(new JSONObject().put("id", task.get("id")).put("time", task.get("time")));
                        }
                        JSONObject json = call(new Request.Builder()
                                .url(WebConstants.getServiceURL("/api/TaskPackage/isRefresh"))
                                .post(new FormBody.Builder().add("data", data.toString()).build()));
                        if (json != null && json.getBoolean("success")) {
                            // The server sends the IDs as one comma-separated string; for example,
                            // "a, ,b" yields a and b, and the blank item is dropped.
                            for (String id : json.getString("data").split(",")) {
                                if (!id.trim().isEmpty()) {
                                    ids.add(id.trim());
                                }
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // The set is replaced even when the request failed. Every failure path leaves ids
                // empty, so the set ends up empty instead of keeping old IDs.
                // UnauthorizedException is an IOException, so here a 401 counts as an ordinary
                // failure.
                updateTasks.clear();
                updateTasks.addAll(ids);
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.refreshTaskList(ids);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 当前用户可下载的在线任务，每行为 OnlineListViewAdapter 所需的字段
     */
    public void getOnlineTasks(final Context context, final WebInterfaces.GetOnlineTasksCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, Object>> list = new ArrayList<>();
                // Null means success; otherwise it is the toast text shown before the callback
                // runs.
                String message = null;
                try {
                    JSONObject json = call(new Request.Builder().url(WebConstants.getServiceURL("/api/TaskPackage/list")).get());
                    if (json == null) {
                        message = "获取在线任务失败";
                    } else if (!json.getBoolean("success")) {
                        message = json.optString("msg", "获取在线任务失败");
                    } else {
                        JSONArray rows = json.getJSONArray("data");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            // Every key of a row is copied with its JSON-typed value, so a map can
                            // hold numbers, strings or JSONObject.NULL exactly as the server sent
                            // them.
                            Iterator<String> keys = row.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                map.put(key, row.get(key));
                            }
                            list.add(map);
                        }
                    }
                } catch (UnauthorizedException e) {
                    // This catch must come before the IOException one because it catches a
                    // subclass. A 401 posts the re-login first and leaves message null, so the
                    // callback still follows, with an empty list and no toast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            unauthorized(context);
                        }
                    });
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    message = "获取在线任务失败";
                }
                final String toast = message;
                // The callback is posted on success and on failure alike, so callBack must not be
                // null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                        }
                        callBack.onlineTaskList(list);
                    }
                });
            }
        }).start();
    }

    /**
     * 登录已失效(刷新令牌也无效)：清除登录时间并重新登录
     */
    public void unauthorized(Context context) {
        // Shows a toast and starts a login, so it has to run on the main thread; getOnlineTasks
        // posts it there.
        PropertyHelper.removeUserProperty("logintime");
        Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        UserLogin.getInstance().loginWithUserName(context);
    }

    /** 带令牌请求，返回 200 时的JSON，其它状态返回 null */
    private JSONObject call(Request.Builder builder) throws IOException, JSONException {
        // The token is read on every call, so a newly stored token is used at once. The call
        // blocks, so it runs only from the worker threads above.
        Request request = builder.header("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken")).build();
        Response response = client.newCall(request).execute();
        try {
            if (response.code() == 401) {
                throw new UnauthorizedException();
            }
            // The body is read before finally closes the response; any status other than 200 or
            // 401 yields null.
            return response.code() == 200 ? new JSONObject(response.body().string()) : null;
        } finally {
            response.close();
        }
    }

    /**
     * Extends IOException so that call can throw it under its IOException signature while callers
     * can still tell a 401 apart.
     */
    private static class UnauthorizedException extends IOException {
    }
}
