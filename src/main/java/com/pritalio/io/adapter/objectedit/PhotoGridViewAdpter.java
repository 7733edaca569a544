/*
 * Backs a photo grid in which each row is a map whose "Type" chooses the layout. IMAGE rows show a
 * stored photo with a checkbox. SELECT and CAREMA rows show a field's current photo with buttons
 * to take or pick a new one. Tapping a photo opens PhotoShowDialog, and checkbox taps flip the
 * row's "checked" value in the shared list before notifying an optional CheckboxClickedListener.
 * Before the camera or gallery is started, the row's "F_NAME" and photo path are written to static
 * Variable fields. The host Activity then receives the result under Constants.USE_CAMARA or
 * Constants.PICK_PHOTO, so the context must be an Activity.
 */
package com.pritalio.io.adapter.objectedit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalio.io.R;
import com.pritalio.io.controls.CheckView;
import com.pritalio.io.controls.PhotoShowDialog;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.PhotoHelper;
import com.pritalio.io.utils.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 照片GridView适配器
 */
public class PhotoGridViewAdpter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;
    /**
     * Object id used by the photo tap handler to load every photo of that object.
     */
    private String oid;

    /**
     * When set, replaces the built-in camera launch on the take-photo button; the pick-photo
     * button always uses the built-in gallery flow.
     */
    View.OnClickListener customCaremaViewClickListener = null;

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, Object> map = list.get(position);
        final String imagePath;
        // Here "image" is a photo key: a non-empty key is resolved through
        // PhotoManage.getPhotoByPKID and that record's "image" entry becomes the file path, while
        // an empty key yields an empty path.
        if (!map.get("image").toString().isEmpty()) {
            Map<String, String> photo = PhotoManage.getPhotoByPKID(map.get("image").toString());
            imagePath = photo.get("image");
        } else {
            imagePath = "";
        }

        String type = map.get("Type").toString();
        switch (type){
            case "IMAGE": {
                convertView = inflater.inflate(R.layout.item_gridview_photo, null);
                ImageView imageview = (ImageView) convertView.findViewById(R.id.image_view);
                // IMAGE rows pass the raw "image" value straight to the loader as a path, scaled
                // to fit 400 by 400, unlike the looked-up imagePath used by camera rows.
                imageview.setImageBitmap(PhotoHelper.getFitSampleBitmap(map.get("image").toString(),400,400));
                imageview.setOnClickListener(imageViewClickListener);
                imageview.setTag(position);

                CheckView checkview = (CheckView) convertView.findViewById(R.id.check_view);
                // For IMAGE rows the "checked" entry must hold a Boolean; the cast fails on null
                // or on any other type.
                checkview.setChecked((boolean) map.get("checked"));
                // The position tag lets checkViewClickListener write the toggled state back to
                // this row's map.
                checkview.setTag(position);
                checkview.setOnClickListener(checkViewClickListener);
                break;
            }
            case "SELECT":
            case "CAREMA":{
                convertView = inflater.inflate(R.layout.item_gridview_carema, null);
                ImageView camera_view = (ImageView) convertView.findViewById(R.id.camera_view);
                // An empty key shows a placeholder icon; otherwise the resolved photo is loaded at
                // up to 400 by 400.
                if(map.get("image").toString().isEmpty()){
                    camera_view.setBackgroundColor(Color.WHITE);
                    camera_view.setImageResource(R.drawable.ic_no_img);
                }else{
                    camera_view.setBackgroundColor(Color.WHITE);
                    camera_view.setImageBitmap(PhotoHelper.getFitSampleBitmap(imagePath,400,400));
                }

                ImageView camera_takePhoto = (ImageView) convertView.findViewById(R.id.camera_takePhoto);
                ImageView camera_pickPhoto = (ImageView) convertView.findViewById(R.id.camera_pickPhoto);
                if(customCaremaViewClickListener == null ){
                    camera_takePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //拍照
                            Variable.IMAGE_FIELD_NAME = map.get("F_NAME").toString();
                            // These static fields are shared by every row, so only the most recent
                            // launch's field name and path are kept; they are set before the
                            // intent is sent.
                            Variable.IMAGE_FIELD_PATH = imagePath;
                            // 启动系统相机
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT asks the camera to save the full-size picture at this
                            // URI, and the write-grant flag lets the camera app write to it.
                            Uri imageUri = PhotoHelper.getOutputMediaFileUri(context);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ((Activity) context).startActivityForResult(openCameraIntent, Constants.USE_CAMARA);
                        }
                    });
                }else{
                    camera_takePhoto.setOnClickListener(customCaremaViewClickListener);
                }
                camera_pickPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The same static fields are set here, on the new thread, just
                                // before the gallery request is sent.
                                Variable.IMAGE_FIELD_NAME = map.get("F_NAME").toString();
                                Variable.IMAGE_FIELD_PATH = imagePath;
                                Intent openAblumIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                openAblumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                                openAblumIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                ((Activity) context).startActivityForResult(openAblumIntent, Constants.PICK_PHOTO);
                            }
                        }).start();
                    }
                });
                camera_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // list_data holds this row's photo alone, so the dialog opens at index 0.
                        int index = 0;
                        List<String> list_data = new ArrayList<>();
                        list_data.add(imagePath);
                        PhotoShowDialog pd = new PhotoShowDialog(v.getContext(),list_data,index);
                        pd.show();
                    }
                });
                camera_view.setTag(position);
                break;
            }
        }
        // Both layouts must contain item_attr_title and item_attr_desc; a missing "text" entry
        // shows as blank, while "desc" is read without a null check, so every row needs it.
        TextView text = (TextView) convertView.findViewById(R.id.item_attr_title);
        text.setText(map.get("text") != null ? map.get("text").toString() : "");
        TextView desc = (TextView) convertView.findViewById(R.id.item_attr_desc);
        desc.setText(map.get("desc").toString());

        return convertView;
    }

    public PhotoGridViewAdpter(Context context, String oid, List<Map<String, Object>> list,View.OnClickListener customCaremaViewClickListener) {
        this.context = context;
        this.oid = oid;
        this.list = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.customCaremaViewClickListener = customCaremaViewClickListener;
    }

     @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position as the item for any index below the count, and null at or beyond
        // it.
        if (position >= getCount()){
            return null;
        }else{
            return position;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 照片点击监听器
     * */
    public View.OnClickListener imageViewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Worked case: a photo at position 3 has tag 3, so index is 2, which selects the third
            // photo returned by PhotoManage.getPhotoByID(oid, true).
            Object tag = v.getTag();
            // The tag is the row position: tag 1 opens the dialog at index 0 of the object's
            // photos.
            int index = (int)tag - 1;
            List<String> list_data = new ArrayList<>();
            List<Map<String,Object>> list_photo = PhotoManage.getPhotoByID(oid,true);
            // When the object has no photos, nothing is shown.
            if(list_photo.size()>0){
                for(Map<String,Object> photo :list_photo)
                {
                    list_data.add(photo.get("image").toString());
                }
                PhotoShowDialog pd = new PhotoShowDialog(v.getContext(),list_data,index);
                pd.show();
            }
         }
    };

    /**
     * 选框点击监听器
     * */
    public View.OnClickListener checkViewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            //改变状态
            CheckView checkview = (CheckView) v;
            // The view is flipped first, so getChecked below already returns the new state that is
            // stored and reported.
            checkview.setChecked(!checkview.getChecked());
            Object tag = v.getTag();
            if(tag != null){
                int index = (int)tag;
                // Storing the state in the row map keeps it when the row is redrawn, because
                // getView rebuilds each checkbox from "checked".
                list.get(index).put("checked", checkview.getChecked());
                // The listener is optional; when it is unset, only the list is updated.
                if(checkboxClickedListener != null){
                    checkboxClickedListener.onClickedListenerCheckbox(checkview.getChecked());
                }
            }
        }
    };

    private CheckboxClickedListener checkboxClickedListener;

    public void setCheckboxClickedListener(CheckboxClickedListener checkboxClickedListener) {
        this.checkboxClickedListener = checkboxClickedListener;
    }
}
