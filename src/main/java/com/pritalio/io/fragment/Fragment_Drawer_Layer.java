/*
 * Shows a radio group for choosing the map's base layer and keeps it in step with the shared
 * MapHelper singleton. Picking a button sends its id to MapHelper and redraws the map. When the
 * view is created, and on each resume, the group is re-checked from MapHelper's selectedBaseMap,
 * so a choice made elsewhere shows up here.
 */
package com.pritalio.io.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritalio.io.R;
import com.pritalio.io.map.MapHelper;

public class Fragment_Drawer_Layer extends Fragment {
    private RadioGroup baseMapRadioGroup;
    private String taskID;
    /**
     * The checked button's resource id itself is passed to setBaseMap, so the radio button ids act
     * as the base map keys; Refresh then redraws the map.
     */
    private RadioGroup.OnCheckedChangeListener baseMapCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MapHelper.getInstance().setBaseMap(group.getCheckedRadioButtonId());
            MapHelper.getInstance().getMapControl().Refresh();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_layer, container, false);
        baseMapRadioGroup = (RadioGroup) view.findViewById(R.id.rg_map_group);
        baseMapRadioGroup.setOnCheckedChangeListener(baseMapCheckedChangeListener);

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // check() fires the listener when the selection actually changes, so restoring the stored
        // value can call setBaseMap and Refresh once more.
        baseMapRadioGroup.check(MapHelper.getInstance().selectedBaseMap);
    }
    public void onResume() {
        super.onResume();
        baseMapRadioGroup.check(MapHelper.getInstance().selectedBaseMap);
    }
    public void onDestroy() {
        super.onDestroy();
    }
}
