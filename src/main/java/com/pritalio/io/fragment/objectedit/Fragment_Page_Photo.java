/*
 * Shows one object's photo attributes in a grid, lets the user tick photos, and deletes the ticked
 * ones from storage. refreshList turns ObjectsManage rows into plain maps that the grid adapter
 * reads: image path, caption, description, CAREMA or SELECT kind, checked flag and field name. The
 * adapter and this class share that list, so every rebuild is followed by notifyDataSetChanged.
 * Tick changes come back through a listener that shows or hides the delete menu item, using the
 * menu saved in onPrepareOptionsMenu. An optional camera click listener is passed through to the
 * adapter.
 */
package com.pritalio.io.fragment.objectedit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pritalio.io.R;
import com.pritalio.io.adapter.objectedit.CheckboxClickedListener;
import com.pritalio.io.adapter.objectedit.PhotoGridViewAdpter;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.interfaces.EditSave;
import com.pritalio.io.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Page_Photo extends Fragment {
    private String oid="";
    /**
     * Shared with the adapter by reference; refreshList clears and refills this same instance
     * rather than replacing it, so the adapter always sees the current rows.
     */
    private List<Map<String, Object>> list;
    private PhotoGridViewAdpter photoGridViewAdpter;
    private Menu menu;
    private EditSave editSaveCallback;

    public View.OnClickListener caremaViewClickListener=null;
    public Fragment_Page_Photo(){
    }

    public Fragment_Page_Photo(String id){
        this.oid=id;
        setArguments(new Bundle());
        getArguments().putString("oid", id);
    }

    public Fragment_Page_Photo(String id, View.OnClickListener clickListener){
        this(id);
        caremaViewClickListener=clickListener;
    }

    public void setEditSaveCallback(EditSave em_callback){
        editSaveCallback=em_callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_addnew_photo, container, false);
        oid = getArguments().getString("oid");
        setHasOptionsMenu(true);
        // The list must exist before refreshList runs, because refreshList calls size() on it.
        list = new ArrayList<Map<String, Object>>();
        refreshList();

        GridView mGridView = (GridView) parentView.findViewById(R.id.gridview);
        photoGridViewAdpter = new PhotoGridViewAdpter(getActivity(), oid, list ,caremaViewClickListener);
        mGridView.setAdapter(photoGridViewAdpter);

        photoGridViewAdpter.setCheckboxClickedListener(new CheckboxClickedListener() {
            @Override
            public void onClickedListenerCheckbox(boolean checked) {
                // The delete item shows while any photo is checked. menu is only set in
                // onPrepareOptionsMenu; before that it is null.
                if (checkedNum() > 0) {
                    menu.findItem(R.id.navigation_addnew_photo_delete).setVisible(true);
                } else {
                    menu.findItem(R.id.navigation_addnew_photo_delete).setVisible(false);
                }
            }
        });
        return parentView;
    }

    /**
     * Counts the maps whose checked flag is true, treating a missing flag as unchecked; for
     * example, flags true, false and missing give 1.
     */
    private int checkedNum(){
        Map<String, Object> item;
        int num = 0;
        for(int i =0;i<list.size();i++){
            item = list.get(i);
            if(item.get("checked") != null) {
                if ((Boolean) item.get("checked")) {
                    num++;
                }
            }
        }
        return num;
    }

    private void refreshList(){
        if(list.size()>0)list.clear();
        // Both photo attribute types are queried together, passed as strings because the query
        // takes a string array.
        String [] arrayType={String.valueOf(Constants.ATTR_TYPE_PICKUP_PHOTO),String.valueOf(Constants.ATTR_TYPE_TAKE_PHOTO)};


        List<Map<String, Object>> listAttr = ObjectsManage.getAttributeByIDAndType(oid,arrayType,1);
        for(Map<String,Object> attr: listAttr){
            Map<String, Object> map = new HashMap<String, Object>();
            String value=(String) attr.get("F_VALUE");
            // A null F_VALUE becomes an empty image path, while F_CAPTION and F_NAME have no such
            // guard and must be non-null in every row.
            map.put("image", value!=null?attr.get("F_VALUE").toString():"");
            map.put("text",attr.get("F_CAPTION").toString());
            map.put("desc",attr.get("F_DESC")!=null?attr.get("F_DESC").toString():"");
            // F_EDIT_TYPE must parse as an int; the take-photo type maps to CAREMA and every other
            // type maps to SELECT.
            map.put("Type",Integer.parseInt(attr.get("F_EDIT_TYPE").toString())==Constants.ATTR_TYPE_TAKE_PHOTO?"CAREMA":"SELECT");
            // Each rebuild resets every tick to false.
            map.put("checked", false);
            map.put("F_NAME", attr.get("F_NAME").toString());

            list.add(map);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from storage and sets every check to isChecked; does nothing before the
     * view exists.
     */
    public void CheckAll(boolean isChecked) {
        if (photoGridViewAdpter != null) {
            refreshList();
            for (Map<String, Object> item : list) item.put("checked", isChecked);
            photoGridViewAdpter.notifyDataSetChanged();
        }
    }

    private void Delete(){
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("提示")
                .setMessage("确定删除选中照片？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", null)
                .show();
        // The listener is attached after show() because the dialog's buttons exist only once it is
        // shown. Setting it replaces the builder's auto-dismiss, so the handler dismisses the
        // dialog itself.
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath;
                for (Map<String, Object> item : list) {
                    // Every item needs a checked flag, which refreshList always sets; an absent
                    // flag would throw when it is unboxed.
                    if ((Boolean) item.get("checked")) {
                        imagePath = String.valueOf(item.get("image"));
                        PhotoManage.deletePhotoByPath(imagePath, oid);
                    }
                }
                if (photoGridViewAdpter != null) {
                    // Rows are re-read after deleting, so the removed photos drop out of the grid
                    // and all ticks reset.
                    refreshList();
                    photoGridViewAdpter.notifyDataSetChanged();
                }
                alertDialog.dismiss();
            }
        };

        (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)).setOnClickListener(positiveButtonClickListener);
    }

}
