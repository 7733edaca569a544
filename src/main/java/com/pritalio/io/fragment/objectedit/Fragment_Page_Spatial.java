/*
 * Hosts a map with three floating buttons and one IMapEditTool chosen from geoType. The buttons
 * drive the tool's Finish, Undo and Delete, and the tool reports node changes through the
 * EditToolsCallBack set before the view is created. After the first layout the map is initialised
 * again, an existing geometry is loaded when editing, and the tool is installed on the map. A save
 * chosen from the options menu goes to the EditSave callback.
 */
package com.pritalio.io.fragment.objectedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.R;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.interfaces.EditSave;
import com.pritalio.io.interfaces.EditToolsCallBack;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.edittool.IMapEditTool;
import com.pritalio.io.map.edittool.PointEditTool;
import com.pritalio.io.map.edittool.PolygonEditTool;
import com.pritalio.io.map.edittool.PolylineEditTool;

import srs.tools.MapControl;

/**
 * 对象编辑的空间页：按几何类型(1点 3线 5面)在地图上绘制对象，editType 为1时在原有几何上编辑
 */
public class Fragment_Page_Spatial extends Fragment {
    private String oid;
    private int editType;
    private int geoType;
    private IMapEditTool editTool;
    private EditToolsCallBack editToolsCallBack;
    private EditSave editSaveCallback;

    public Fragment_Page_Spatial() {
    }

    public Fragment_Page_Spatial(String oid, int editType, int geoType) {
        this.oid = oid;
        this.editType = editType;
        this.geoType = geoType;
        // Stored in the arguments as well as in the fields, because only the arguments survive
        // when the system recreates the fragment through the empty constructor. onCreateView reads
        // them back from there.
        setArguments(new Bundle());
        getArguments().putString("oid", oid);
        getArguments().putInt("editType", editType);
        getArguments().putInt("geoType", geoType);
    }

    public void setEditToolsCallBack(EditToolsCallBack callBack) {
        editToolsCallBack = callBack;
    }

    public void setEditSaveCallback(EditSave em_callback) {
        editSaveCallback = em_callback;
    }

    public IMapEditTool getEditTool() {
        return editTool;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_addnew_spatial, container, false);
        oid = getArguments().getString("oid");
        editType = getArguments().getInt("editType");
        geoType = getArguments().getInt("geoType");
        setHasOptionsMenu(true);

        final MapControl mapControl = root.findViewById(R.id.map_control);
        FloatingActionButton fab_add_finish = root.findViewById(R.id.fab_add_finish);
        FloatingActionButton fab_add_undo = root.findViewById(R.id.fab_add_undo);
        FloatingActionButton fab_add_delete = root.findViewById(R.id.fab_add_delete);
        MapHelper.getInstance().initMapControl(mapControl, false, 1);
        // 3 gives a line tool and 5 a polygon tool; every other value, 1 included, gives a point
        // tool.
        switch (geoType) {
            case 3:
                editTool = new PolylineEditTool(getContext(), mapControl, fab_add_finish, fab_add_undo, fab_add_delete);
                break;
            case 5:
                editTool = new PolygonEditTool(getContext(), mapControl, fab_add_finish, fab_add_undo, fab_add_delete);
                break;
            default:
                editTool = new PointEditTool(getContext(), mapControl, fab_add_finish, fab_add_undo, fab_add_delete);
                break;
        }
        // The callback has to be set before the view is created. A later setEditToolsCallBack only
        // changes the field, not the tool that is already built.
        editTool.setEditToolsCallBack(editToolsCallBack);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fab_add_finish) {
                    editTool.Finish();
                } else if (v.getId() == R.id.fab_add_undo) {
                    editTool.Undo();
                } else {
                    // Any other click is a Delete; only the three fab buttons use this listener.
                    editTool.Delete();
                }
            }
        };
        fab_add_finish.setOnClickListener(clickListener);
        fab_add_undo.setOnClickListener(clickListener);
        fab_add_delete.setOnClickListener(clickListener);

        // 布局完成后按实际尺寸初始化地图，再载入要编辑的几何（初始化会清除绘制的要素）
        mapControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs once. Later layout passes would otherwise initialise
                // the map again and wipe what was drawn.
                mapControl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                MapHelper.getInstance().initMapControl(mapControl, false, 2);
                // editType 1 edits an existing object: that object's F_GEOMETRY value, as text, is
                // loaded into the tool together with oid.
                if (editType == 1) {
                    editTool.SetGeometry(oid, String.valueOf(ObjectsManage.getObjectByID(oid, false).get("F_GEOMETRY")));
                }
                // Installed last, so the tool goes on the map after the map's final initialisation
                // and after any existing geometry is loaded.
                mapControl.setDrawTool(editTool);
            }
        });
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item fires the callback, and only if one is set; every item still goes on
        // to the default handling.
        if (item.getItemId() == R.id.navigation_object_save && editSaveCallback != null) {
            editSaveCallback.onSaveObject();
        }
        return super.onOptionsItemSelected(item);
    }
}
