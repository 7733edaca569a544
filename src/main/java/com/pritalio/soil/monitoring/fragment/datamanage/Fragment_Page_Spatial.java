/*
 * Hosts the data management map: it inflates a MapControl and initializes it through the shared
 * MapHelper. Once the view has been laid out, it initializes the map a second time and loads the
 * common map tools and the data management tools into their containers.
 */
package com.pritalio.soil.monitoring.fragment.datamanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritalio.io.fragment.Fragment_MapTools_Common;
import com.pritalio.io.map.MapHelper;
import com.pritalio.soil.monitoring.R;

import srs.tools.MapControl;

public class Fragment_Page_Spatial extends Fragment {
    private boolean isShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_datamanage_spatial, container, false);

        setHasOptionsMenu(true);

        //地图视图
        final MapControl mapControl = root.findViewById(R.id.map_control);
        // The first initialization, with argument 1, runs before any layout; the second, with 2,
        // runs inside the layout listener.
        MapHelper.getInstance().initMapControl(mapControl, true, 1);

        //首次布局完成后再次初始化地图并加载工具栏，随后移除监听
        ViewTreeObserver vto = mapControl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MapHelper.getInstance().initMapControl(mapControl, true, 2);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment_MapTools_Common mapToolsCommonFragment = new Fragment_MapTools_Common();
                Bundle bundle = new Bundle();
                // The common tools fragment receives the drawer layout id and the drawer content
                // container id as arguments instead of looking them up itself.
                bundle.putInt("DrawerLayoutID", R.id.drawer_layout);
                bundle.putInt("fragment_drawer_content_ID", R.id.fragment_drawer_content);
                mapToolsCommonFragment.setArguments(bundle);
                ft.replace(R.id.fragment_maptools_common, mapToolsCommonFragment);

                Fragment_MapTools_DataManage mapToolsDataManageFragment = new Fragment_MapTools_DataManage();
                ft.replace(R.id.fragment_maptools_datamanage, mapToolsDataManageFragment);

                // Both tool fragments are swapped in by a single commit, and the listener removes
                // itself so later layout passes do not create them again.
                ft.commit();
                mapControl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu hides toolbar items added by other pages while the map page is shown.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
