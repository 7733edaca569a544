/*
 * Shows the server's task packages that the logged-in user has not downloaded yet. onCreateView
 * builds the list view around an adapter that shares the fragment's list, then starts the
 * online-task request. WebService delivers the result on the main thread, where the list is
 * refilled and the adapter is told to redraw.
 */
package com.pritalio.soil.monitoring.fragment.taskmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.tasks.OnlineListViewAdapter;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在线任务页：服务器上当前用户尚未下载的任务包
 */
public class Fragment_Page_Online extends Fragment {
    private List<Map<String, Object>> list = new ArrayList<>();
    private OnlineListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_online, container, false);
        adapter = new OnlineListViewAdapter(getActivity(), list);
        ((ListView) root.findViewById(R.id.lv_tasks_online)).setAdapter(adapter);
        WebService.getInstance().getOnlineTasks(getActivity(), new WebInterfaces.GetOnlineTasksCallBack() {
            @Override
            public void onlineTaskList(List<Map<String, Object>> tasks) {
                // Each row's "id" is looked up in the local task database for this user, so only
                // packages not stored locally stay in the list; every row must carry an "id".
                String user = PropertyHelper.getUserProperty("user");
                list.clear();
                for (Map<String, Object> task : tasks) {
                    if (!TaskListDBHelper.getInstance().isLocalTaskByID(task.get("id").toString(), user))
                        list.add(task);
                }
                adapter.notifyDataSetChanged();
            }
        });
        return root;
    }
}
