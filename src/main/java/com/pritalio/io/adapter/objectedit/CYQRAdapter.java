/*
 * Feeds a list view with one row per sample: each row is a map of strings whose "qr_id" value is
 * drawn as a QR code image and whose type, code, print time and position fill four text views.
 * getView reads the shared list by position on every call, so changes to that list appear once the
 * adapter is told to refresh. A RecyclerView view holder for the same four text views is nested
 * here as well.
 */
package com.pritalio.io.adapter.objectedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.king.zxing.util.CodeUtils;
import com.pritalio.io.R;

import java.util.List;
import java.util.Map;

/**
 * 创建标本二维码
 */
public class CYQRAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller rather than copied; each map is one sample row keyed by the strings
     * read in getView.
     */
    private List<Map<String, String>> list;
    private String oid;
    public CYQRAdapter(Context context, List<Map<String, String>> list) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map, so callers that need the data must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled convertView is discarded, so no
        // view state carries over between rows.
        convertView = inflater.inflate(R.layout.item_cyry_qr_demo, null);

        Map<String,String> sample = list.get(position);

        ImageView imgQR = convertView.findViewById(R.id.img_qr);
        TextView tv_sample_type = convertView.findViewById(R.id.tv_sample_type);
        TextView tv_sample_code = convertView.findViewById(R.id.tv_sample_id);
        TextView tv_print_time = convertView.findViewById(R.id.tv_print_time);
        TextView tv_sample_position = convertView.findViewById(R.id.tv_sample_position);

        // Encodes the qr_id text as a 300 by 300 pixel bitmap with no logo overlay; the code is
        // regenerated each time the row is drawn.
        Bitmap qrCode = CodeUtils.createQRCode(sample.get("qr_id"), 300, null);
        imgQR.setImageBitmap(qrCode);
        tv_sample_type.setText(sample.get("sample_type"));
        // The "sample_code" value is shown in the view whose id is tv_sample_id.
        tv_sample_code.setText(sample.get("sample_code"));
        tv_print_time.setText(sample.get("print_time"));
        tv_sample_position.setText(sample.get("sample_position"));

        return convertView;
    }

    public static class AttrViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_sample_type;
        public TextView tv_sample_id;
        public TextView tv_print_time;
        public TextView tv_sample_position;

        public AttrViewHolder(View itemView) {
            super(itemView);
            tv_sample_type = itemView.findViewById(R.id.tv_sample_type);
            tv_sample_id = itemView.findViewById(R.id.tv_sample_id);
            tv_print_time = itemView.findViewById(R.id.tv_print_time);
            tv_sample_position = itemView.findViewById(R.id.tv_sample_position);
        }
    }
}
