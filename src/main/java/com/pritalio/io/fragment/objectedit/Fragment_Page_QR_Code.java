/*
 * Builds sample label rows for one object and can send them to a label printer. On creation it
 * loads the object's attributes and replaces the crop type code with its dictionary text. Each
 * button click re-reads the attributes, QR codes and sample type, blanks null values, translates
 * the crop and soil type codes, and refills the list the adapter displays. Sample type 1 gives a
 * crop row, 2 gives a soil row, and any other value gives both. The print button builds the same
 * rows and passes the list to the printer manager, and the save menu item goes to the host
 * callback.
 */
package com.pritalio.io.fragment.objectedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cc.fenlabex.tscprint.PrinterManager;

import com.pritalio.io.R;
import com.pritalio.io.adapter.objectedit.CYQRAdapter;
import com.pritalio.io.data.DICManage;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.interfaces.EditSave;
import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Page_QR_Code extends Fragment implements View.OnClickListener {
    private PrinterManager printerManager=null;

    private String oid="";

    private Button btnCreateQR;
    private Button btnPrintQR;
    /**
     * Filled from ObjectsManage.getQrCode; index 0 feeds the crop row and index 1 the soil row, so
     * a soil row needs at least two codes.
     */
    private List<String> qrCodes;
    CYQRAdapter cyqrAdapter;
    /**
     * The adapter's backing list; it is cleared and refilled in place and never reassigned, so the
     * adapter keeps the same reference.
     */
    private List<Map<String, String>> list;
    private ListView listView;

    /**
     * Attribute values keyed by field name; after loading, the crop and soil type entries hold
     * dictionary text instead of codes.
     */
    private Map<String, Object> objectsAndAttr;
    private EditSave editSaveCallback;

    public Fragment_Page_QR_Code(){
    }

    public Fragment_Page_QR_Code(String id){
        this.oid=id;
        setArguments(new Bundle());
        getArguments().putString("oid", id);
    }

    public void setEditSaveCallback(EditSave em_callback){
        editSaveCallback=em_callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addnew_qr_code, container, false);
        oid = getArguments().getString("oid");
        setHasOptionsMenu(true);

        btnCreateQR = (Button)view.findViewById(R.id.create_sample_qr);
        btnCreateQR.setOnClickListener(this);
        btnPrintQR = (Button)view.findViewById(R.id.print_sample_qr);
        btnPrintQR.setOnClickListener(this);
        list = new ArrayList<Map<String, String>>();
        listView = (ListView)view.findViewById(R.id.sample_list);

        cyqrAdapter = new CYQRAdapter(getActivity(), list);
        listView.setAdapter(cyqrAdapter);
        // Field F_FactCropType must be defined and must carry F_DIC, or toString() throws; a null
        // crop value is looked up as an empty string.
        objectsAndAttr = ObjectsManage.getAttributeByIDMap(oid, 1, 1);
        Map<String, Object> mapField = FieldsManage.getFieldByName("F_FactCropType");
        String F_DIC = mapField.get("F_DIC").toString();
        String strFactCropType = objectsAndAttr.get("F_FactCropType") != null ? objectsAndAttr.get("F_FactCropType").toString() : "";
        String descFactCropType = DICManage.getValues(F_DIC,strFactCropType);
        objectsAndAttr.put("F_FactCropType",descFactCropType);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id=menuItem.getItemId();
        switch (id){
            // Save reaches the host only when a callback has been set; the item is passed to super
            // either way.
            case R.id.navigation_object_save:
                if(editSaveCallback!=null)
                    editSaveCallback.onSaveObject();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Everything is re-read on each click, so the rows reflect attribute values saved since
        // the page was created.
        qrCodes = ObjectsManage.getQrCode(oid);
        objectsAndAttr = ObjectsManage.getAttributeByIDMap(oid, 1, 1);
        // Null values become empty strings so the toString() calls below do not throw on blank
        // attributes; a key that is missing from the map still returns null.
        for (Map.Entry<String, Object> entry : objectsAndAttr.entrySet()) {
            if (entry.getValue() == null) entry.setValue("");
        }
        Map<String, Object> mapField = FieldsManage.getFieldByName("F_FactCropType");
        String F_DIC = mapField.get("F_DIC").toString();
        String strFactCropType = objectsAndAttr.get("F_FactCropType").toString();
        String descFactCropType = DICManage.getValues(F_DIC,strFactCropType);
        objectsAndAttr.put("F_FactCropType",descFactCropType);

        // Soil type is translated the same way as crop type; both fields must be defined or
        // toString() throws.
        Map<String, Object> mapFieldSoilType = FieldsManage.getFieldByName("F_FactSoilType");
        String F_DICSoilType = mapFieldSoilType.get("F_DIC").toString();
        String strFactSoilType = objectsAndAttr.get("F_FactSoilType").toString();
        String descFactSoilType = DICManage.getValues(F_DICSoilType,strFactSoilType);
        objectsAndAttr.put("F_FactSoilType",descFactSoilType);

        // The value is compared with equals, so getSampleType must not return null.
        String F_SampleType = FieldsManage.getSampleType(oid);

        switch(id){
            case R.id.create_sample_qr:
                list.clear();
                Map<String, String> map = new HashMap<String, String>();
                if (F_SampleType.equals("1")) {
                    // qr_id joins oid, a QR code and a fixed suffix with underscores: oid A7 with
                    // code 0012 gives A7_0012_1_1. Crop rows end in _1_1 and soil rows in _2_1.
                    map.put("qr_id", oid + "_" + qrCodes.get(0) + "_1_1");
                    map.put("sample_code", objectsAndAttr.get("F_AgricultureCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactCropType").toString());
                    map.put("print_time", Tools.getNowTime());
                    // The position is the four place values joined with no separator; for example,
                    // city X, county Y, town Z and village W give XYZW.
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                    // notifyDataSetInvalidated makes the list view rebuild its rows from the
                    // refilled list.
                    cyqrAdapter.notifyDataSetInvalidated();
                } else if (F_SampleType.equals("2")) {
                    map.put("qr_id", oid + "_" + qrCodes.get(1) + "_2_1");
                    map.put("sample_code", objectsAndAttr.get("F_SoilCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactSoilType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                    cyqrAdapter.notifyDataSetInvalidated();
                } else {
                    map.put("qr_id", oid + "_" + qrCodes.get(0) + "_1_1");
                    map.put("sample_code", objectsAndAttr.get("F_AgricultureCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactCropType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                    // A new map is needed because the list already holds the first one; reusing it
                    // would overwrite the crop row.
                    map = new HashMap<String, String>();
                    map.put("qr_id", oid + "_" + qrCodes.get(1) + "_2_1");
                    map.put("sample_code", objectsAndAttr.get("F_SoilCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactSoilType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                    cyqrAdapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.print_sample_qr:
                // Printing rebuilds the rows itself, so it works even if create was never pressed,
                // and each print_time is taken fresh.
                list.clear();
                if (F_SampleType.equals("1")) {
                    map = new HashMap<String, String>();
                    map.put("qr_id", oid + "_" + qrCodes.get(0) + "_1_1");
                    map.put("sample_code", objectsAndAttr.get("F_AgricultureCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactCropType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                } else if (F_SampleType.equals("2")) {
                    map = new HashMap<String, String>();
                    map.put("qr_id", oid + "_" + qrCodes.get(1) + "_2_1");
                    map.put("sample_code", objectsAndAttr.get("F_SoilCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactSoilType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                } else {
                    map = new HashMap<String, String>();
                    map.put("qr_id", oid + "_" + qrCodes.get(0) + "_1_1");
                    map.put("sample_code", objectsAndAttr.get("F_AgricultureCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactCropType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                    map = new HashMap<String, String>();
                    map.put("qr_id", oid + "_" + qrCodes.get(1) + "_2_1");
                    map.put("sample_code", objectsAndAttr.get("F_SoilCode").toString());
                    map.put("sample_type", objectsAndAttr.get("F_FactSoilType").toString());
                    map.put("print_time", Tools.getNowTime());
                    map.put("sample_position", objectsAndAttr.get("F_City").toString() + objectsAndAttr.get("F_County").toString() + objectsAndAttr.get("F_Town").toString() + objectsAndAttr.get("F_Village").toString());
                    list.add(map);
                }
                // The screen is refreshed first, and the printer call then receives the same list
                // object the adapter shows.
                cyqrAdapter.notifyDataSetInvalidated();
                PrinterManager.btnLabelPrintCY(this.list);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
