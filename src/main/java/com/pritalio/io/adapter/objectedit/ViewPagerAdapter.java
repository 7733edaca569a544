/*
 * Supplies a fixed set of object-edit pages to a ViewPager; they are built once in the constructor
 * and returned by index. The EditToolsCallBack constructor makes three pages (spatial, header and
 * photo) and hands the callback to the spatial page only. The EditSave constructor wires its
 * callback into those same three pages and appends a fourth page for the QR code.
 */
package com.pritalio.io.adapter.objectedit;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritalio.io.fragment.objectedit.Fragment_Page_Header;
import com.pritalio.io.fragment.objectedit.Fragment_Page_Photo;
import com.pritalio.io.fragment.objectedit.Fragment_Page_QR_Code;
import com.pritalio.io.fragment.objectedit.Fragment_Page_Spatial;
import com.pritalio.io.interfaces.EditSave;
import com.pritalio.io.interfaces.EditToolsCallBack;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order here is tab order; getItem returns the same instances every time, so this adapter
     * creates each page only in its constructor.
     */
    private Fragment[] mFragments  = null;

    public ViewPagerAdapter( FragmentManager fm, String objectId, int geoType, int editType, View.OnClickListener customCaremaViewClickListener,EditToolsCallBack editToolsCallBack) {
        super(fm);
        // All pages share the same object id, and the custom camera listener goes only to the
        // photo page.
        Fragment_Page_Photo fragmentPhoto = new Fragment_Page_Photo(objectId,customCaremaViewClickListener);
        Fragment_Page_Spatial fragmentSpatital = new Fragment_Page_Spatial(objectId, editType, geoType);
        fragmentSpatital.setEditToolsCallBack(editToolsCallBack);
        Fragment_Page_Header fragmentAttr = new Fragment_Page_Header(objectId);
        mFragments = new Fragment[]{
                fragmentSpatital,
                fragmentAttr,
                fragmentPhoto,
        };
    }

    public ViewPagerAdapter( FragmentManager fm, String objectId, int geoType, int editType, View.OnClickListener customCaremaViewClickListener, EditSave callback) {
        super(fm);
        Fragment_Page_Photo fragmentPhoto = new Fragment_Page_Photo(objectId,customCaremaViewClickListener);
        fragmentPhoto.setEditSaveCallback(callback);
        Fragment_Page_Spatial fragmentSpatital = new Fragment_Page_Spatial(objectId, editType, geoType);
        fragmentSpatital.setEditSaveCallback(callback);
        Fragment_Page_Header fragmentAttr = new Fragment_Page_Header(objectId);
        fragmentAttr.setEditSaveCallback(callback);
        Fragment_Page_QR_Code fragmentPageQRCode = new Fragment_Page_QR_Code(objectId);
        mFragments = new Fragment[]{
                fragmentSpatital,
                fragmentAttr,
                fragmentPhoto,
                fragmentPageQRCode
        };
    }
    @Override
    public Fragment getItem(int position) {
        // Position must lie from 0 to getCount() - 1: 0 to 2 for the first constructor, and 0 to 3
        // for the second.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
