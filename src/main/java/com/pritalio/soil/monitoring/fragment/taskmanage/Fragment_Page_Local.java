package com.pritalio.soil.monitoring.fragment.taskmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.tasks.LocalListViewAdapter;
import com.pritalio.soil.monitoring.statics.UserLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地任务页：当前用户的任务，点击切换当前任务后返回调用页面
 */
public class Fragment_Page_Local extends Fragment {
    private List<Map<String, Object>> list = new ArrayList<>();
    private LocalListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_local, container, false);
        adapter = new LocalListViewAdapter(getActivity(), list);
        adapter.setCallback(new LocalListViewAdapter.Callback() {
            @Override
            public void changeTask() {
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            }
        });
        ((ListView) root.findViewById(R.id.lv_tasks_local)).setAdapter(adapter);
        refreshAdapter();
        return root;
    }

    public void refreshAdapter() {
        String user = UserLogin.getInstance().currentUser;
        list.clear();
        if (user == null || user.isEmpty())
            list.addAll(TaskListDBHelper.getInstance().LoadLocalTasks());
        else
            list.addAll(TaskListDBHelper.getInstance().LoadTasksByUser(user));
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
