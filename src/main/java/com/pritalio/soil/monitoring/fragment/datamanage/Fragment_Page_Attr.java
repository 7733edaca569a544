/*
 * Shows every object with its attribute values as a scrollable table and keeps the table selection
 * and the map selection in step through the shared MapHelper. refreshData rebuilds three parallel
 * lists: one row header per object, one column header per shown attribute after a leading geometry
 * type column, and one list of cell strings per object. It hands these lists to the adapter and
 * then reapplies the map selection. Clicking a row selects the object on the map, and editing a
 * row moves the map to its geometry and opens the object editor.
 */
package com.pritalio.soil.monitoring.fragment.datamanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.pritalio.io.data.DataManageListener;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.ObjectContainerSelectedListener;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.activity.ObjectEditActivity;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.adapter.datamanage.AttrPanelAdapter;
import com.pritalio.soil.monitoring.adapter.datamanage.AttrPanelAdapterListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import srs.Element.IElement;
import srs.Geometry.FormatConvert;
import srs.Geometry.IGeometry;

public class Fragment_Page_Attr extends Fragment {
    private ScrollablePanel scrollablePanel;
    private AttrPanelAdapter attrPanelAdapter;
    /**
     * Per-object header data copied from the query result; PK_ID is used to match map selections
     * to rows.
     */
    private List<Map<String, Object>> rowHeaderList = new ArrayList<>();
    /**
     * Column captions and widths, built only while the first object is processed, so an empty
     * object list leaves it empty.
     */
    private List<Map<String, Object>> columnHeaderList = new ArrayList<>();
    /**
     * Cell strings per object, in the same order as columnHeaderList: the geometry label first,
     * then one entry per field.
     */
    private List<List<String>> valueList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_datamanage_attr, container, false);

        setHasOptionsMenu(true);

        // The adapter reports deletions through dataManageListener and row clicks or edits through
        // attrPanelAdapterListener.
        attrPanelAdapter = new AttrPanelAdapter(getContext(), dataManageListener);
        attrPanelAdapter.setAttrPanelAdapterListener(attrPanelAdapterListener);
        scrollablePanel = root.findViewById(R.id.scrollable_panel);
        scrollablePanel.setPanelAdapter(attrPanelAdapter);

        MapHelper.getInstance().setObjectContainerSelectedListener(objectContainerSelectedListener);


        return root;
    }

    private ObjectContainerSelectedListener objectContainerSelectedListener = new ObjectContainerSelectedListener() {
        @Override
        public void onObjectContainerSelected(int selectedSize, List<String> ids) {
            // Walks rowHeaderList counting from 0 and passes each row whose PK_ID is among the
            // selected ids to selectRow, then redraws the panel once.
            int row = 0;
            for( Map<String,Object> headerMap:rowHeaderList){
                if(ids.contains(headerMap.get("PK_ID"))){
                    attrPanelAdapter.selectRow(row);
                }
                row++;
            }
            scrollablePanel.notifyDataSetChanged();
        }
    };

    private DataManageListener dataManageListener = new DataManageListener() {

        @Override
        public void objectDeleted() {
            refreshData();
        }
    };

    private AttrPanelAdapterListener attrPanelAdapterListener = new AttrPanelAdapterListener() {
        @Override
        public void rowClick(int row) {
            attrPanelAdapter.selectRow(row);
            scrollablePanel.notifyDataSetChanged();

            // The row argument is one past the rowHeaderList index; for example, row 1 reads
            // rowHeaderList.get(0) and selects that object's id on the map.
            MapHelper.getInstance().SelectObject(String.valueOf(rowHeaderList.get(row - 1).get("PK_ID")));
        }

        @Override
        public void rowEdit(int row) {
            // Reads the id, type code and WKT geometry from the clicked row's header map, with the
            // same row - 1 offset as rowClick.
            String oid = (String) rowHeaderList.get(row - 1).get("PK_ID");
            int geoType = (int) rowHeaderList.get(row - 1).get("F_GEOMETRY_TYPE");
            String geo = (String) rowHeaderList.get(row - 1).get("F_GEOMETRY");
            startIntent(geoType,oid,geo);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume rebuilds the table after returning from another screen, such as
        // the editor started by startIntent.
        refreshData();
    }

    public void refreshData() {
        rowHeaderList.clear();
        columnHeaderList.clear();
        valueList.clear();

        List<Map<String, Object>> objects = ObjectsManage.getObjectsWithAttrVaule();
        // Fields of the take-photo attribute type are excluded, so photo fields get no column.
        List<Map<String, Object>> fields = FieldsManage.getFieldsWithoutType(Constants.ATTR_TYPE_TAKE_PHOTO);

        // isFirst makes the column headers come from the first object only; later objects add
        // cells but no headers.
        boolean isFirst = true;
        for (Map<String, Object> obj : objects) {
            Map<String, Object> rowMap = new HashMap<String, Object>();
            rowMap.put("PK_ID", obj.get("PK_ID"));
            rowMap.put("F_NAME", obj.get("F_NAME"));
            rowMap.put("F_GEOMETRY_TYPE", obj.get("F_GEOMETRY_TYPE"));
            rowMap.put("F_PHOTONUM", obj.get("F_PHOTONUM"));
            rowMap.put("F_ATTR_NUM", obj.get("F_ATTR_NUM"));
            rowMap.put("F_GEOMETRY", obj.get("F_GEOMETRY"));
            rowMap.put("F_SampleCode", obj.get("F_SampleCode"));
            rowHeaderList.add(rowMap);

            List<String> valueMap = new ArrayList<>();
            if (isFirst) {
                Map<String, Object> fieldMap_C0 = new HashMap<String, Object>();
                // Column 0 is a fixed geometry type column 150 wide, matching the geometry label
                // that each row puts first.
                fieldMap_C0.put("F_NAME", "几何类型");
                fieldMap_C0.put("F_WIDTH", 150);
                columnHeaderList.add(fieldMap_C0);
            }

            // Maps the type code to a label (1 point, 3 polyline, 5 polygon); any other code
            // yields an empty cell, so the row keeps the same column count.
            int geometryType = (int) obj.get("F_GEOMETRY_TYPE");
            switch (geometryType) {
                case 1:
                    valueMap.add(getResources().getString(R.string.fab_point));
                    break;
                case 3:
                    valueMap.add(getResources().getString(R.string.fab_polyline));
                    break;
                case 5:
                    valueMap.add(getResources().getString(R.string.fab_polygon));
                    break;
                default:
                    valueMap.add("");
            }

            for (Map<String, Object> field : fields) {
                // Each cell is read from the object map under the field's F_NAME and turned into a
                // string, while its header uses the field's F_CAPTION and F_WIDTH.
                Object attrValue = obj.get(field.get("F_NAME"));
                valueMap.add(attrValue.toString());

                if (isFirst) {
                    Map<String, Object> fieldMap = new HashMap<String, Object>();
                    fieldMap.put("F_NAME", field.get("F_CAPTION"));
                    fieldMap.put("F_WIDTH", field.get("F_WIDTH"));
                    columnHeaderList.add(fieldMap);
                }

            }

            valueList.add(valueMap);

            isFirst = false;
        }
        attrPanelAdapter.setRowHeaderList(rowHeaderList);
        attrPanelAdapter.setColumnHeaderList(columnHeaderList);
        attrPanelAdapter.setValueList(valueList);

        // Selected rows are reapplied after reload because clearing the lists drops row positions;
        // the old selection is dropped first, so reapplying the same row does not turn it off.
        // This check is O(selected × rows).
        attrPanelAdapter.selectRow(-1);
        for (Map.Entry<String, IElement> obj : MapHelper.getInstance().getSelectedObjects().entrySet()) {
            int row = 0;
            for( Map<String,Object> headerMap:rowHeaderList){
                if(obj.getKey().equals(headerMap.get("PK_ID"))){
                    attrPanelAdapter.selectRow(row);
                }
                row++;
            }
        }

        scrollablePanel.notifyDataSetChanged();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments, inflates the data manage toolbar and hides its
        // track item on this page.
        menu.clear();
        inflater.inflate(R.menu.menu_datamanage_toolbar, menu);
        menu.findItem(R.id.navigation_datanamage_track).setVisible(false);
    }

    /**
     * 根据类型，跳转到指定的页面，编辑对象
     *
     * @param geomertyType
     * @param oid
     */
    private void startIntent(int geomertyType, String oid, String geo) {
        // Besides launching the editor, parses the row's WKT geometry so the map can be moved to
        // the object before the editor opens.
        String bundleMsg = "";
        Intent intent = null;
        IGeometry geo_envelope = null;
        switch (geomertyType) {
            case 1:
                bundleMsg = getResources().getString(R.string.fab_point) + getResources().getString(R.string.object_edit);
                try {
                    // A point has no area, so its envelope is expanded by 0.001 to give a usable
                    // extent; lines and polygons use their own extent.
                    geo_envelope = FormatConvert.WKTToPoint(geo).ExpandEnvelope(0.001);
                } catch (IOException e) {
                    // A parse failure only prints the stack trace, so geo_envelope stays null, the
                    // map extent is left as it is and the editor still opens.
                    e.printStackTrace();
                }
                break;
            case 3:
                bundleMsg = getResources().getString(R.string.fab_polyline) + getResources().getString(R.string.object_edit);
                try {
                    geo_envelope = FormatConvert.WKTToPolyline(geo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                bundleMsg = getResources().getString(R.string.fab_polygon) + getResources().getString(R.string.object_edit);
                try {
                    geo_envelope = FormatConvert.WKTToPolygon(geo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        //启动活动，并获得结果
        intent = new Intent(getActivity(), ObjectEditActivity.class);
        //参数需要写到bundle中
        Bundle bundle = new Bundle();
        bundle.putInt("pritalio.geometry.type", geomertyType);
        bundle.putString("pritalio.object.id", oid);
        bundle.putString("pritalio.page.title", bundleMsg);
        intent.putExtras(bundle);
        if(geo_envelope!=null){
            // Zooms the shared map to the object's extent; unknown type codes and failed parses
            // skip this step.
            MapHelper.getInstance().getMapControl().getMap().setExtent(geo_envelope.Extent());
        }
        getActivity().startActivityForResult(intent, Constants.ObjectEditActivity_CODE);

    }

}
