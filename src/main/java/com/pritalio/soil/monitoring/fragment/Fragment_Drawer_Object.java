/*
 * Drawer fragment that lists the objects from ObjectsManage.getObjects(true) with a count and lets
 * a radio group choose the object layer's colour mode in MapHelper. On view creation and on
 * resume, MapHelper's current mode is pushed back into the radio group. Loading runs through
 * NewThread.run(View, Context), which is called directly on the creating thread. start() only runs
 * Thread's inherited no-argument run, which has no Runnable to execute. onObjectReset reloads the
 * list once an adapter exists.
 */
package com.pritalio.soil.monitoring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.map.MapHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.ObjectListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 业务列表窗
 */
public class Fragment_Drawer_Object extends Fragment {

    private RadioGroup objectRadioGroup;
    /**
     * Replaced as a whole on load and on reset rather than changed in place.
     */
    public List<Map<String, Object>> list = new ArrayList<>();
    private ObjectListViewAdapter adapter;
    /**
     * Null until NewThread.run finds it, which is why onObjectReset checks it.
     */
    TextView text_object_num = null;

    private RadioGroup.OnCheckedChangeListener objectCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Radio ids map to modes normal 1, task 2, no 3, matching the cases in onViewCreated;
            // an unmatched id, such as -1 when nothing is checked, falls back to 1.
            int objectColorMode = 1;
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.object_normal:
                    objectColorMode = 1;
                    break;
                case R.id.object_task:
                    objectColorMode = 2;
                    break;
                case R.id.object_no:
                    objectColorMode = 3;
                    break;
                default:
                    break;
            }
            // This also runs when check() in onViewCreated or onResume changes the selection,
            // which re-applies the mode to the map.
            MapHelper.getInstance().setObjectLayerRender(objectColorMode);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drawer_object, container, false);

        objectRadioGroup = view.findViewById(R.id.rg_object_group);
        objectRadioGroup.setOnCheckedChangeListener(objectCheckedChangeListener);

        NewThread newThread = new NewThread();
        newThread.start();
        // the loading in run(View, Context) executes on the calling thread
        newThread.run(view, getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Modes other than 1 to 3 leave the radio group as it was inflated.
        switch (MapHelper.getInstance().selectedObjectRenderMode) {
            case 1:
                objectRadioGroup.check(R.id.object_normal);
                break;
            case 2:
                objectRadioGroup.check(R.id.object_task);
                break;
            case 3:
                objectRadioGroup.check(R.id.object_no);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (MapHelper.getInstance().selectedObjectRenderMode) {
            case 1:
                objectRadioGroup.check(R.id.object_normal);
                break;
            case 2:
                objectRadioGroup.check(R.id.object_task);
                break;
            case 3:
                objectRadioGroup.check(R.id.object_no);
                break;
            default:
                break;
        }


        // adapter stays null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    public void onObjectReset() {
        if (adapter != null) {
            // Before the view is created, adapter is null, so the reset does nothing and the old
            // list stays.
            list = ObjectsManage.getObjects(true);
            if (text_object_num != null) {
                text_object_num.setText(String.valueOf(list.size()));
            }
            adapter.setList(list);
        }

    }

    /**
     * run(View, Context) is an overload, not an override of Thread.run, so it runs only when
     * called directly.
     */
    class NewThread extends Thread {
        public void run(final View view, final Context context) {
            list = ObjectsManage.getObjects(true);

            // Stored on the fragment so that onObjectReset can update the count later.
            text_object_num = view.findViewById(R.id.object_num);
            text_object_num.setText(String.valueOf(list.size()));

            ListView listView = view.findViewById(R.id.list_view_object);
            adapter = new ObjectListViewAdapter(context, list);

            listView.setAdapter(adapter);

        }
    }

}
