package com.pritalio.soil.monitoring.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.ObjectContainerSelectedListener;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.activity.ObjectEditActivity;
import com.pritalio.soil.monitoring.statics.Constants;

import java.util.List;
import java.util.Map;

import srs.Element.IElement;

/**
 * 主地图的采集工具：新增点、线、面对象；只选中一个对象时可编辑该对象
 */
public class Fragment_MapTools_Main extends Fragment {
    private FloatingActionButton fab_edit_object;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maptools_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fab_add_point).setOnClickListener(clickListener);
        view.findViewById(R.id.fab_add_polyline).setOnClickListener(clickListener);
        view.findViewById(R.id.fab_add_polygon).setOnClickListener(clickListener);
        fab_edit_object = view.findViewById(R.id.fab_edit_object);
        fab_edit_object.setOnClickListener(clickListener);
        objectContainerSelectedListener.onObjectContainerSelected(MapHelper.getInstance().getSelectedObjects().size(), null);
        MapHelper.getInstance().setObjectContainerSelectedListener(objectContainerSelectedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapHelper.getInstance().removeObjectContainerSelectedListener(objectContainerSelectedListener);
    }

    private ObjectContainerSelectedListener objectContainerSelectedListener = new ObjectContainerSelectedListener() {
        @Override
        public void onObjectContainerSelected(int selectedSize, List<String> ids) {
            fab_edit_object.setVisibility(selectedSize == 1 ? View.VISIBLE : View.GONE);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_add_point:
                    startIntent(1, Tools.getIdByUUID(), "新增" + getString(R.string.fab_point));
                    break;
                case R.id.fab_add_polyline:
                    startIntent(3, Tools.getIdByUUID(), "新增" + getString(R.string.fab_polyline));
                    break;
                case R.id.fab_add_polygon:
                    startIntent(5, Tools.getIdByUUID(), "新增" + getString(R.string.fab_polygon));
                    break;
                case R.id.fab_edit_object:
                    for (Map.Entry<String, IElement> obj : MapHelper.getInstance().getSelectedObjects().entrySet()) {
                        startIntent(obj.getValue().getGeometry().GeometryType().getValue(), obj.getKey(), getString(R.string.object_edit));
                        break;
                    }
                    break;
            }
        }
    };

    /**
     * 打开对象编辑页，结果(10014)返回到主界面
     */
    private void startIntent(int geomertyType, String oid, String title) {
        Intent intent = new Intent(getActivity(), ObjectEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXTRA_MESSAGE_GEOMETRY_TYPE, geomertyType);
        bundle.putString(Constants.EXTRA_MESSAGE_OBJECT_ID, oid);
        bundle.putString(Constants.EXTRA_MESSAGE_PAGE_TITLE, title);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, Constants.ObjectEditActivity_CODE);
    }
}
