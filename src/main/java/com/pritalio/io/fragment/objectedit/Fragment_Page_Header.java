/*
 * Lists, in a vertical list, the attributes that getAttributeByIDWithoutType returns for its
 * object id with the take-photo type, and forwards the save menu action to a host callback. The id
 * travels in the arguments and is read back in onCreateView, so a fragment re-created through the
 * empty constructor still finds it. The host must call setEditSaveCallback for saving to reach it.
 */
package com.pritalio.io.fragment.objectedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalio.io.R;
import com.pritalio.io.adapter.objectedit.AttrGridViewAdapter;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.interfaces.EditSave;
import com.pritalio.io.utils.Constants;

public class Fragment_Page_Header extends Fragment {
    private RecyclerView mRecyclerView;
    private String oid="";
    private EditSave editSaveCallback;

    /**
     * The object id is kept in the arguments too, so the system can re-create the fragment with the
     * no-argument constructor.
     */
    public Fragment_Page_Header(String id) {
        this.oid=id;
        setArguments(new Bundle());
        getArguments().putString("oid", id);
    }

    public Fragment_Page_Header() {
    }

    public void setEditSaveCallback(EditSave em_callback){
        editSaveCallback=em_callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_addnew_head, container, false);
        // This overwrites the field set by the constructor; after the system re-creates the
        // fragment, only the arguments still carry the id.
        oid = getArguments().getString("oid");
        setHasOptionsMenu(true);

        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new AttrGridViewAdapter(getContext(), oid, ObjectsManage.getAttributeByIDWithoutType(oid,Constants.ATTR_TYPE_TAKE_PHOTO,1)));

        return parentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever items the activity or earlier fragments put into the menu, so this page
        // adds none of its own.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // With no callback set, the save item does nothing here; the event still goes to
            // super, which returns false.
            case R.id.navigation_object_save:
                if(editSaveCallback!=null)
                    editSaveCallback.onSaveObject();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
