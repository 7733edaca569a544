/*
 * Floating action buttons over the map that act on the objects selected in the shared MapHelper.
 * One button opens an object list in the host activity's drawer, one clears the selected objects'
 * attributes after confirmation, and one opens the editor for a single selected object.
 * onViewCreated finds the buttons, tints their icons and sets delete and edit visibility from the
 * current selection size. It then registers a listener so later selection changes update the same
 * buttons. onActivityCreated attaches one shared click handler, so it relies on onViewCreated
 * having already found the buttons.
 */
package com.pritalio.soil.monitoring.fragment.datamanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.ObjectContainerSelectedListener;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.activity.ObjectEditActivity;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.fragment.Fragment_Drawer_Object;

import java.util.List;
import java.util.Map;

import srs.Element.IElement;

public class Fragment_MapTools_DataManage extends Fragment {
    private FloatingActionButton fab_object;
    private FloatingActionButton fab_delete_object;
    private FloatingActionButton fab_edit_object;
    private DrawerLayout drawerLayout;
    private Fragment_Drawer_Object fragment_Drawer_Object;
    /**
     * Selection count quoted in the delete dialog; it is set in onViewCreated, and the selection
     * listener updates it only when the new count is above zero.
     */
    private int num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maptools_datamanage, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drawer belongs to the host activity's layout, so it is looked up there rather than
        // in this fragment's view.
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);

        // One drawer fragment is built per view and reused each time the list button is pressed.
        fragment_Drawer_Object = new Fragment_Drawer_Object();

        fab_object = view.findViewById(R.id.fab_object);
        // Each icon is loaded as a vector drawable and tinted white before it is set on its
        // button; the same three steps repeat for the other two buttons.
        VectorDrawableCompat vectorDrawable_object = VectorDrawableCompat.create(getResources(), R.drawable.ic_format_list_bulleted, getActivity().getTheme());
        vectorDrawable_object.setTint(getResources().getColor(R.color.vw_color_White));
        fab_object.setImageDrawable(vectorDrawable_object);

        fab_delete_object = view.findViewById(R.id.fab_delete_object);
        VectorDrawableCompat vectorDrawable_deleteobject = VectorDrawableCompat.create(getResources(), R.drawable.ic_trash_can_outline, getActivity().getTheme());
        vectorDrawable_deleteobject.setTint(getResources().getColor(R.color.vw_color_White));
        fab_delete_object.setImageDrawable(vectorDrawable_deleteobject);

        fab_edit_object = view.findViewById(R.id.fab_edit_object);
        VectorDrawableCompat vectorDrawable_edit_object = VectorDrawableCompat.create(getResources(), R.drawable.ic_pencil, getActivity().getTheme());
        vectorDrawable_edit_object.setTint(getResources().getColor(R.color.vw_color_White));
        fab_edit_object.setImageDrawable(vectorDrawable_edit_object);

        // Delete shows for one or more selected objects and edit only for exactly one; for
        // example, a selection of 2 shows delete and hides edit, and an empty one hides both.
        num = MapHelper.getInstance().getSelectedObjects().size();
        if (num > 0) {
            fab_delete_object.setVisibility(View.VISIBLE);
        } else {
            fab_delete_object.setVisibility(View.GONE);
        }

        if (num == 1) {
            fab_edit_object.setVisibility(View.VISIBLE);
        } else {
            fab_edit_object.setVisibility(View.GONE);
        }

        MapHelper.getInstance().setObjectContainerSelectedListener(objectContainerSelectedListener);
    }

    /**
     * Applies the same visibility rules as onViewCreated to later selection changes, using the
     * size reported in the event.
     */
    private ObjectContainerSelectedListener objectContainerSelectedListener = new ObjectContainerSelectedListener() {
        @Override
        public void onObjectContainerSelected(int selectedSize, List<String> ids) {
            if (selectedSize > 0) {
                num = selectedSize;
                fab_delete_object.setVisibility(View.VISIBLE);
            } else {
                fab_delete_object.setVisibility(View.GONE);
            }

            if (selectedSize == 1) {
                fab_edit_object.setVisibility(View.VISIBLE);
            } else {
                fab_edit_object.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All three buttons share one handler that branches on the clicked view's id.
        fab_object.setOnClickListener(clickListener);
        fab_delete_object.setOnClickListener(clickListener);
        fab_edit_object.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //编辑对象
                case R.id.fab_edit_object:
                    // The edit button is visible only with exactly one selected object, so the
                    // loop reads the first entry of the selection map and stops at the break.
                    for (Map.Entry<String, IElement> obj : MapHelper.getInstance().getSelectedObjects().entrySet()) {
                        String oid = obj.getKey();
                        // The selected element's geometry type code picks the editor title, and
                        // the map key is passed as the object id.
                        startIntent(obj.getValue().getGeometry().GeometryType().getValue(), oid);
                        break;
                    }
                    break;

                //删除对象
                case R.id.fab_delete_object:
                    // Both buttons get null listeners here; the positive button's real listener is
                    // attached after show().
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("您选中了" + num + "个对象，是否清除内容？注意：将删除对象附带的属性和照片记录。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null)
                            .show();
                    // AlertDialog.getButton returns the button only once the dialog has been
                    // shown, and a listener set this way replaces the default dismissing one,
                    // which is why dismiss is called explicitly below.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the editable attributes of each selected object id through
                            // ObjectsManage; the object layer is refreshed once after the loop
                            // rather than once per object.
                            for (Map.Entry<String, IElement> obj : MapHelper.getInstance().getSelectedObjects().entrySet()) {
                                ObjectsManage.isRemoteObject(obj.getKey());
                                ObjectsManage.clearEditableAttr(obj.getKey());
                            }
                            MapHelper.getInstance().refreshObjectLayer();
                            alertDialog.dismiss();
                        }
                    });
                    break;

                //对象列表
                case R.id.fab_object:
                    // Puts the reused object list fragment into the drawer content container, then
                    // opens the drawer whose child view has id drawer_content.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_drawer_content, fragment_Drawer_Object);
                    ft.commit();
                    drawerLayout.openDrawer(drawerLayout.findViewById(R.id.drawer_content));
                    break;
            }
        }
    };

    /**
     * 根据类型，跳转到指定的页面
     *
     * @param geomertyType
     * @param oid
     */
    private void startIntent(int geomertyType, String oid) {
        // The title is a geometry label plus the edit suffix: code 1 pairs with the point label, 3
        // with polyline and 5 with polygon, while any other code leaves the title empty and the
        // editor still opens.
        String bundleMsg = "";
        Intent intent = null;
        switch (geomertyType) {
            case 1:
                bundleMsg = getResources().getString(R.string.fab_point) + getResources().getString(R.string.object_edit);
                break;
            case 3:
                bundleMsg = getResources().getString(R.string.fab_polyline) + getResources().getString(R.string.object_edit);
                break;
            case 5:
                bundleMsg = getResources().getString(R.string.fab_polygon) + getResources().getString(R.string.object_edit);
                break;
        }
        //启动活动，并获得结果
        intent = new Intent(getActivity(), ObjectEditActivity.class);
        //参数需要写到bundle中
        Bundle bundle = new Bundle();
        // The editor gets the geometry type, object id and title as extras in one bundle.
        bundle.putInt("pritalio.geometry.type", geomertyType);
        bundle.putString("pritalio.object.id", oid);
        bundle.putString("pritalio.page.title", bundleMsg);
        intent.putExtras(bundle);
        // The request is started from the activity, not the fragment, so the result goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, Constants.ObjectEditActivity_CODE);

    }
}
