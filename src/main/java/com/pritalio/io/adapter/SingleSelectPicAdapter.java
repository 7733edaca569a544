/*
 * Shows a list of base64-encoded images, each with a radio button, and keeps one item chosen.
 * selects[0] holds the item keys and selects[1] holds the matching image entries. getView decodes
 * the part after the first colon of an entry into a bitmap. Clicking a row or its radio button
 * stores that position in selectedIndex and redraws the list, so only that row stays checked.
 * getSelectedKey maps the choice back to its key.
 */
package com.pritalio.io.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pritalio.io.R;

import java.util.HashMap;

public class SingleSelectPicAdapter extends BaseAdapter {

    private String[][] selects; //数据组
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private Context context;
    /**
     * Starts at 0, so the first item is checked until another is chosen.
     */
    int selectedIndex = 0;

    public SingleSelectPicAdapter(Context context, String[][] selectsString) {
        selects = selectsString;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes from the key row, so selects[1] needs at least this many entries.
        return selects[0].length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_single_select_photo, null);
        }
        ImageView radioImg = (ImageView) convertView.findViewById(R.id.select_img);
        final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rb_radio_button);
        // Example: "name:QUJD" splits into ["name", "QUJD"], and "QUJD" is the text that gets
        // decoded.
        String base64 = selects[1][position].split(":")[1];
        try {
// 解码，然后将字节转换为图片
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);// 将字符串转换为byte数组
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            radioImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //重置，确保最多只有一项被选中
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        // Runs on every bind, so a recycled view takes its checked state from selectedIndex and
        // not from the item it showed before.
        radioButton.setChecked(position == selectedIndex);
        return convertView;
    }

    /*得到选中项的key*/
    public String getSelectedKey() {
        return selects[0][selectedIndex];
    }

    /**
     * Does not call notifyDataSetChanged; visible rows change only when the list is next redrawn.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
