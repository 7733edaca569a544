/*
 * Binds a list of object attribute maps to list rows, each showing a numbered label, a status
 * icon, a text colour for the finish state and an attachment icon, and keeps one selected object
 * in step with the map. The constructor registers two listeners. Task data changes refill the list
 * from ObjectsManage, and map selections set selectedOID from MapHelper's selected objects.
 * Tapping a row toggles its PK_ID as the selection and passes it to MapHelper; the selected row is
 * drawn with a blue background.
 */
package com.pritalio.soil.monitoring.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pritalio.io.data.ObjectChangedListener;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.ObjectContainerSelectedListener;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;

import java.util.List;
import java.util.Map;

import srs.Element.IElement;

public class ObjectListViewAdapter extends BaseAdapter {
    /**
     * The list is held by reference, and the data-change listener clears and refills this same
     * list in place.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * PK_ID of the highlighted row as a string; an empty string means nothing is selected.
     */
    private String selectedOID;

    public ObjectListViewAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedOID = "";

        // Field initialisers run before the constructor body, so both listener fields are already
        // set when they are registered here.
        SDKTaskDataDBHelper.getInstance().setObjectOnChangedListener(objectChangedListener);
        MapHelper.getInstance().setObjectContainerSelectedListener(objectContainerSelectedListener);
    }

    public int getCount() {
        return list.size();
    }

    public Map<String, Object> getItem(int position) {
        // Positions past the end return null instead of throwing; negative positions still go to
        // list.get.
        if (position >= getCount()) {
            return null;
        } else {
            return list.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns off the list's own item clicks and highlighting; taps are handled by the click
        // listener each row gets in getView.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so each bind
        // starts from the layout's default state.
        convertView = inflater.inflate(R.layout.item_listview_object, null);

        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        ImageView imageView_affi = (ImageView) convertView.findViewById(R.id.image_view_affi);
        final Map map = list.get(position);

        String renderAttr = PropertyHelper.getTaskProperty("defaultLabelField");
        // The label comes from the task's configured field; when it is missing or blank after
        // trimming, PK_ID is shown instead.
        String pName = map.get(renderAttr) == null ? "" : String.valueOf(map.get(renderAttr)).trim();
        pName = pName.isEmpty() ? String.valueOf(map.get("PK_ID")) : pName;

        textView.setText((position + 1) + ". " + pName + " ");

        Resources resources = context.getResources();

        String renderStatus = PropertyHelper.getTaskProperty("defaultStatusField");
        imageView.setVisibility(View.GONE);
        // The status key defaults to F_Status. The value "0" shows a red cancel icon, "1" shows a
        // green check, and any other value leaves the icon hidden.
        renderStatus = renderStatus.isEmpty() ? "F_Status" : renderStatus;
        if (map.get(renderStatus).equals("0")) {
            imageView.setVisibility(View.VISIBLE);
            VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, R.drawable.ic_cancel_black_24dp, context.getTheme());
            drawable.setTint(resources.getColor(R.color.vw_color_Red_Light));
            imageView.setImageDrawable(drawable);
        } else if (map.get(renderStatus).equals("1")) {
            imageView.setVisibility(View.VISIBLE);
            VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_circle_black_24dp, context.getTheme());
            drawable.setTint(resources.getColor(R.color.vw_color_Green_Light));
            imageView.setImageDrawable(drawable);
        }

        // F_IS_FINISH and F_PHOTONUM are cast to Integer, so the map must hold Integer values
        // under both keys; a finish value other than 1 or 2 keeps the layout's default text
        // colour.
        if ((Integer) map.get("F_IS_FINISH") == 2) {  //2(已采样)
            textView.setTextColor(resources.getColor(R.color.vw_color_Green_Normal));
        } else if ((Integer) map.get("F_IS_FINISH") == 1) {  //1(编辑中)
            textView.setTextColor(resources.getColor(R.color.vw_color_Yellow_Normal));
        }

        if ((Integer) map.get("F_PHOTONUM") != 0) {
            imageView_affi.setVisibility(View.VISIBLE);
            VectorDrawableCompat drawable_affi = VectorDrawableCompat.create(resources, R.drawable.ic_paperclip, context.getTheme());
            drawable_affi.setTint(resources.getColor(R.color.vw_color_Gray));
            imageView_affi.setImageDrawable(drawable_affi);
        } else {
            imageView_affi.setVisibility(View.GONE);
        }


        // PK_ID is compared through toString, so it matches selectedOID whatever type the map
        // stores it as.
        if (map.get("PK_ID").toString().equals(selectedOID)) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.vw_color_Blue_Light));
        } else {
            convertView.setBackground(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears the selection both here and on the map; tapping
                // any other row selects that row in both places.
                if (map.get("PK_ID").toString().equals(selectedOID)) {
                    selectedOID = "";
                    MapHelper.getInstance().SelectObject("");
                } else {
                    selectedOID = map.get("PK_ID").toString();
                    MapHelper.getInstance().SelectObject(map.get("PK_ID").toString());
                }

                // A full redraw is needed so the previously highlighted row loses its background.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setList(List<Map<String, Object>> list) {
        // Only the reference changes, so later data-change events clear and refill the list passed
        // in here.
        this.list = list;
        notifyDataSetChanged();
    }

    // Reload the objects when the task data changes
    private ObjectChangedListener objectChangedListener = new ObjectChangedListener() {
        @Override
        public void objectChenged(String taskName) {
            list.clear();
            list.addAll(ObjectsManage.getObjects(true));
            notifyDataSetChanged();
        }
    };

    // Track the object selected on the map
    private ObjectContainerSelectedListener objectContainerSelectedListener = new ObjectContainerSelectedListener() {
        @Override
        public void onObjectContainerSelected(int selectedCount, List<String> selectedID) {
            // The selection is read back from MapHelper rather than from the callback arguments.
            // With several objects selected, the loop keeps the last key iterated, so only one row
            // is highlighted; with none, selectedOID stays empty.
            selectedOID = "";
            Map<String, IElement> selectedMap = MapHelper.getInstance().getSelectedObjects();
            for (Map.Entry<String, IElement> objectFeature : selectedMap.entrySet()) {
                selectedOID = objectFeature.getKey();
            }
            notifyDataSetChanged();
        }
    };

}
