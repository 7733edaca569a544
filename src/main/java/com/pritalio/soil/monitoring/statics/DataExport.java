/*
 * Exports the current task's survey data to files and builds a zipped photo package for upload.
 * init shows a multi-choice dialog, and confirming it passes the chosen keys to ShowProgress.
 * ShowProgress opens a horizontal progress dialog and runs the export on a worker thread. The
 * worker writes point, polyline and polygon shapefiles, a photo list text file and a track-log
 * shapefile under the task directory, and it reports progress from 0 to 100 through the static
 * mHandler. mHandler updates and finally dismisses the shared static progressDialog.
 * createUploadFile is separate: it watermarks or shrinks photo files in place, then zips them.
 */
package com.pritalio.soil.monitoring.statics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.LogManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.WatermarkingTool;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.utils.ZipUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import srs.CoordinateSystem.ICoordinateSystem;
import srs.DataSource.Table.Field;
import srs.DataSource.Table.Fields;
import srs.DataSource.Table.IFields;
import srs.DataSource.Table.IRecord;
import srs.DataSource.Table.Record;
import srs.DataSource.Vector.Feature;
import srs.DataSource.Vector.IFeature;
import srs.DataSource.Vector.ShapeFileClass;
import srs.Geometry.FormatConvert;
import srs.Geometry.IGeometry;
import srs.Geometry.srsGeometryType;

/**
 * All state is static, so only one progress dialog is tracked at a time; starting a second export
 * replaces progressDialog, and later messages from either worker update the newest dialog.
 */
public class DataExport {
    /**
     * Created by ShowProgress and read by mHandler; it is null until the first export, and
     * dismissing it does not reset the field.
     */
    private static ProgressDialog progressDialog=null;
    /**
     * Message codes understood only by mHandler; the two values only need to differ from each
     * other.
     */
    private static final int SET_PROGRESSVALUE=1081;
    private static final int HIDE_PROGRESSDIALOG=1082;

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that initialises this class. The worker thread sends every dialog change here instead of
     * touching the dialog itself.
     */
    private static Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SET_PROGRESSVALUE:
                    Integer progress=0;
                    // If obj is not an Integer, the cast fails and progress stays 0, so the bar
                    // resets instead of the handler stopping.
                    try{
                        progress= (Integer) msg.obj;
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // Relies on ShowProgress having set progressDialog; the only senders are
                    // workers that ShowProgress starts after creating it.
                    progressDialog.setProgress(progress);
                    break;
                case HIDE_PROGRESSDIALOG:
                    if(progressDialog!=null){progressDialog.dismiss();}
                    break;
                default:
            }
        }
    };
    /**
     * Nothing is exported until the positive button passes a non-empty selection to ShowProgress.
     */
    public static void init(final Context context, final String taskID){
        // array, key and checkStat are parallel: index 0 is shapefiles, 1 is photos, 2 is the
        // track log, and the worker tests the key strings with contains.
        final String[] array =new String[]{"Shapefile矢量数据（含属性）","照片","行动轨迹（Shapefile点文件）"};
        final String[] key={"shp","photo","log"};
        // Initial ticks are shapefiles and photos on, log off; the listener below keeps this array
        // in step with the ticks on screen.
        final boolean[] checkStat={true,true,false};
        DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener=new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkStat[which]=isChecked;
            }
        };
        // Buttons get null listeners here and real ones after show, because the default button
        // handling would close the dialog on any press.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_2_4)
                .setMultiChoiceItems(array,checkStat,multiChoiceClickListener)
                .setNeutralButton("全选",null)
                .setPositiveButton("确定",null)
                .setNegativeButton("取消",null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        View.OnClickListener neutralButtonClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks every row both in the visible list and in the backing array; the dialog
                // stays open.
                for(int i=0;i<checkStat.length;i++){
                    alertDialog.getListView().setItemChecked(i,true);
                    checkStat[i]=true;
                }
            }
        };
        View.OnClickListener positiveButtonClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用于保存当前选中的数据类型
                List<String> selected=new ArrayList<>();
                // Builds the key list in array order; for example, ticks {true,false,true} give
                // [shp, log].
                for(int i=0;i<checkStat.length;i++){
                    if(checkStat[i]){selected.add(key[i]);}
                }
                // An empty selection keeps the dialog open and only shows a toast.
                if(selected.size()==0){
                    Toast.makeText(context,"请至少选择一项",Toast.LENGTH_SHORT).show();
                }else{
                    alertDialog.dismiss();
                    ShowProgress(context,selected);//显示进度条
                }
            }
        };
        // The buttons can be fetched only after show, so these calls must stay below
        // alertDialog.show(). The negative button keeps its default close-on-press.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(neutralButtonClickListener);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);

    }

    /**
     * Shows a non-cancelable progress dialog with a maximum of 100, then runs the whole export on
     * a new thread. Each stage owns a fixed range: each shapefile takes 20 points for 0 to 60, the
     * photo list 60 to 75 and then 80, and the track log 80 to 100.
     */
    private static void ShowProgress(final Context context,final List<String> selected){
        progressDialog=new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("数据导出中，请等待...");
        progressDialog.setMax(100);
        progressDialog.setMessage("导出的数据可通过桌面工具软件拷贝至电脑");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The export starts two seconds after the dialog is shown.
                    Thread.sleep(2000);
                    // The coordinate system read from the map here is written into every shapefile
                    // created below.
                    ICoordinateSystem SR=MapHelper.getInstance().getCoordinateSystem();
                    if(selected.contains("shp")){
                        // Adds one text field of width 100 per configured survey field, named by
                        // its F_CAPTION. The point, line and polygon files all reuse this field
                        // list, so they share one attribute layout.
                        IFields newFields = new Fields();
                        //添加矢量数据表字段（与方案表字段对应）
                        List<Map<String, Object>> fields=FieldsManage.getFields();
                        for (Map<String, Object> fd: fields) {
                            Field field = new Field(fd.get("F_CAPTION").toString(), String.class, 100, 0);
                            newFields.AddField(field);
                        }

                        //添加照片字段
                        Field field_new = new Field("照片", String.class, 250, 0);
                        newFields.AddField(field_new);

                        String file;
                        ShapeFileClass newSFC;
                        //点文件
                        List<Map<String,Object>> dataPoint= ObjectsManage.getObjectsByGeoType(1,true);
                        if(dataPoint.size()>0){
                            file =SDKTaskDataDBHelper.getInstance().getDirTask()+File.separator+Constants.RELPATH_OUTFILE_SHP_POINT;
                            // CreateNewShapeFile receives the shared field list and coordinate
                            // system; no point file is created when there are no points.
                            newSFC = (ShapeFileClass) ShapeFileClass.CreateNewShapeFile(file,srsGeometryType.Point, newFields,SR, null);
                            newSFC.StartEdit();
                            newSFC.DBFChangeOngly = false;
                            // Deletes from the last index down, so removing one feature does not
                            // shift the indexes still to be removed. Together with clearing the
                            // base table, this empties the file before the new features go in.
                            for(int i =newSFC.getAllFeature().size()-1;i>-1;i--){newSFC.DeleteFeature(i);}
                            //如果当前如果将旧shp清空的话 屏蔽下面
                            newSFC.getBaseTable().clear();
                            // Features are built in an array and added in one AddFeature call
                            // after the loop; each feature and its record share FID i, counting
                            // from 0 in query order.
                            IFeature[] features=new IFeature[dataPoint.size()];
                            int i=0;
                            List<Object> attrs=new ArrayList<>();
                            for (Map<String,Object> data: dataPoint) {
                                features[i]=new Feature();
                                features[i].setFID(i);
                                features[i].setGeometry(FormatConvert.WKTToPoint(String.valueOf(data.get("F_GEOMETRY"))));
                                IRecord pRecord = new Record(newFields);
                                pRecord.setFID(i);
                                // attrs is reused for every object, so it is cleared before
                                // filling; toArray then hands setValue a new array.
                                attrs.clear();
                                for (Map<String, Object> fd: fields) {
                                    // Looks up each value by the field's F_NAME in the same order
                                    // the columns were created, so column k holds field k's value;
                                    // a missing key adds null.
                                    attrs.add(data.get(fd.get("F_NAME")));
                                }
                                //把对象对应的所有照片名写到该对象的矢量字段中
                                String photos="";
                                List<String> photoList= PhotoManage.getPhotoNameByID((String) data.get("PK_ID"));
                                // Each photo name is followed by a semicolon: a.jpg and b.jpg give
                                // "a.jpg;b.jpg;", and no photos give an empty string.
                                for(String s:photoList){photos+=(s+";");}
                                attrs.add(photos);

                                pRecord.setValue(attrs.toArray());
                                features[i].setRecord(pRecord);
                                Message msg=Message.obtain();
                                msg.what=SET_PROGRESSVALUE;
                                // Values are running totals: with 4 points it sends 0, 5, 10, 15,
                                // then 20.
                                msg.obj=i*20/dataPoint.size();//每个shp占总进度的1/5
                                mHandler.sendMessage(msg);
                                i++;
                            }
                            // Features are added, saved and the edit session ended only after the
                            // loop has built every feature.
                            newSFC.AddFeature(features);
                            //保存编辑
                            newSFC.SaveEdit();
                            newSFC.StopEdit();
                        }
                        Message msg = Message.obtain();
                        msg.what =SET_PROGRESSVALUE;
                        // Sent even when no points exist, so each shapefile stage always ends at
                        // its fixed value.
                        msg.obj = 20;
                        mHandler.sendMessage(msg);

                        //线文件
                        List<Map<String,Object>> dataPolyline= ObjectsManage.getObjectsByGeoType(3,true);
                        if(dataPolyline.size()>0){
                            file =SDKTaskDataDBHelper.getInstance().getDirTask()+File.separator+Constants.RELPATH_OUTFILE_SHP_POLYLINE;
                            newSFC = (ShapeFileClass) ShapeFileClass.CreateNewShapeFile(file,srsGeometryType.Polyline, newFields,SR, null);
                            newSFC.StartEdit();
                            newSFC.DBFChangeOngly = false;
                            for(int i =newSFC.getAllFeature().size()-1;i>-1;i--){newSFC.DeleteFeature(i);}
                            //如果当前如果将旧shp清空的话 屏蔽下面
                            newSFC.getBaseTable().clear();
                            IFeature[] features=new IFeature[dataPolyline.size()];
                            int i=0;
                            List<Object> attrs=new ArrayList<>();
                            for (Map<String,Object> data: dataPolyline) {
                                // Here attrs is cleared at the top of the loop, with the same
                                // effect as in the point stage.
                                attrs.clear();
                                features[i]=new Feature();
                                features[i].setFID(i);
                                features[i].setGeometry(FormatConvert.WKTToPolyline(String.valueOf(data.get("F_GEOMETRY"))));
                                IRecord pRecord = new Record(newFields);
                                pRecord.setFID(i);
                                for (Map<String, Object> fd: fields) {
                                    attrs.add(data.get(fd.get("F_NAME")));
                                }
                                //把对象对应的所有照片名写到该对象的矢量字段中
                                String photos="";
                                List<String> photoList= PhotoManage.getPhotoNameByID((String) data.get("PK_ID"));
                                for(String s:photoList){photos+=(s+";");}
                                Log.e("photos",photos);
                                attrs.add(photos);
                                pRecord.setValue(attrs.toArray());
                                features[i].setRecord(pRecord);
                                // A new Message is obtained for every report, because a Message
                                // that has been sent must not be changed or sent again.
                                msg=Message.obtain();
                                msg.what=SET_PROGRESSVALUE;
                                // Offset by 20 for this stage: 5 lines report 20, 24, 28, 32 and
                                // 36, then the fixed 40 below.
                                msg.obj=20+i*20/dataPolyline.size();//每个shp占总进度的1/5
                                mHandler.sendMessage(msg);
                                i++;
                            }
                            newSFC.AddFeature(features);
                            //保存编辑
                            newSFC.SaveEdit();
                            newSFC.StopEdit();
                        }
                        msg=Message.obtain();
                        msg.what=SET_PROGRESSVALUE;
                        msg.obj=40;//每个shp占总进度的1/5
                        mHandler.sendMessage(msg);

                        //面文件
                        List<Map<String,Object>> dataPolygon= ObjectsManage.getObjectsByGeoType(5,true);
                        if(dataPolygon.size()>0){
                            file=SDKTaskDataDBHelper.getInstance().getDirTask()+File.separator+Constants.RELPATH_OUTFILE_SHP_POLYGON;
                            newSFC = (ShapeFileClass) ShapeFileClass.CreateNewShapeFile(file,srsGeometryType.Polygon, newFields,SR, null);
                            newSFC.StartEdit();
                            newSFC.DBFChangeOngly = false;
                            for(int i =newSFC.getAllFeature().size()-1;i>-1;i--){newSFC.DeleteFeature(i);}
                            //如果当前如果将旧shp清空的话 屏蔽下面
                            newSFC.getBaseTable().clear();
                            IFeature[] features=new IFeature[dataPolygon.size()];
                            int i=0;
                            List<Object> attrs=new ArrayList<>();
                            for (Map<String,Object> data: dataPolygon) {
                                attrs.clear();
                                features[i]=new Feature();
                                features[i].setFID(i);
                                features[i].setGeometry(FormatConvert.WKTToPolygon(String.valueOf(data.get("F_GEOMETRY"))));
                                IRecord pRecord = new Record(newFields);
                                pRecord.setFID(i);
                                for (Map<String, Object> fd: fields) {
                                    attrs.add(data.get(fd.get("F_NAME")));
                                }
                                //把对象对应的所有照片名写到该对象的矢量字段中
                                String photos="";
                                List<String> photoList= PhotoManage.getPhotoNameByID((String) data.get("PK_ID"));
                                for(String s:photoList){photos+=(s+";");}
                                attrs.add(photos);

                                pRecord.setValue(attrs.toArray());
                                features[i].setRecord(pRecord);
                                msg=Message.obtain();
                                msg.what=SET_PROGRESSVALUE;
                                msg.obj=40+i*20/dataPolygon.size();//每个shp占总进度的1/5
                                mHandler.sendMessage(msg);
                                i++;
                            }
                            newSFC.AddFeature(features);
                            //保存编辑
                            newSFC.SaveEdit();
                            newSFC.StopEdit();
                        }
                        msg=Message.obtain();
                        msg.what=SET_PROGRESSVALUE;
                        msg.obj=60;//每个shp占总进度的1/5
                        mHandler.sendMessage(msg);
                    }
                    // The photo list is written whenever photos are selected; if the query returns
                    // none, the file is created empty.
                    if(selected.contains("photo")){
                        List<String[]> photos= PhotoManage.getPhotoForExort();
                        String content="";
                        int i=0;
                        for (String[] ptoto:photos) {
                            // The separator (semicolon, tab, newline) comes before each entry, so
                            // names p1 and p2 give the separator, p1, the separator, p2, with
                            // nothing after the last name. Only the second element of each record
                            // is written.
                            content+=";\t\n";
                            content+=ptoto[1];
                            Message msg=Message.obtain();
                            msg.what=SET_PROGRESSVALUE;
                            // Covers 60 to 75: 3 photos report 60, 65 and 70, and the jump to 80
                            // comes after the file is written.
                            msg.obj=60+i * 15 / photos.size();
                            mHandler.sendMessage(msg);
                            i++;
                        }
                        File phototxt = new File(SDKTaskDataDBHelper.getInstance().getDirTask()+File.separator+Constants.RELPATH_OUTFILE_PHOTO);
                        // Creates missing parent folders; createNewFile does nothing if the file
                        // exists, and the stream below then overwrites its contents.
                        phototxt.getParentFile().mkdirs();
                        phototxt.createNewFile();
                        FileOutputStream fos= new FileOutputStream(phototxt);
                        // OutputStreamWriter without a charset uses the platform default encoding.
                        BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(fos));
                        bw.write(content);
                        bw.close();
                    }
                    // Sent even when photos were not selected; it marks the start of the log
                    // stage.
                    Message msg=Message.obtain();
                    msg.what=SET_PROGRESSVALUE;
                    msg.obj=80;//每个txt占总进度的1/5
                    mHandler.sendMessage(msg);
                    if(selected.contains("log")){
                        //log.shp的p属性结构
                        IFields pFields = new Fields();
                        Field field_p_lon = new Field("lon", double.class, 20, 8);
                        pFields.AddField(field_p_lon);
                        Field field_p_lat = new Field("lat", double.class, 20, 8);
                        pFields.AddField(field_p_lat);
                        Field field_p_time = new Field("time", String.class, 20, 0);
                        pFields.AddField(field_p_time);
                        Field field_p_op = new Field("operation", String.class, 20, 8);
                        pFields.AddField(field_p_op);
                        Field field_p_oid = new Field("oid", String.class, 10, 8);
                        pFields.AddField(field_p_oid);

                        //以下为log.shp
                        List<Map<String,Object>> logs=LogManage.getLog(null);
                        // Each log entry becomes one point; no log file is created when the list
                        // is empty.
                        if(logs.size()>0){
                            String file =SDKTaskDataDBHelper.getInstance().getDirTask()+File.separator+Constants.RELPATH_OUTFILE_SHP_LOG;
                            ShapeFileClass retSFC=(ShapeFileClass) ShapeFileClass.CreateNewShapeFile(file, srsGeometryType.Point ,pFields,SR, null);
                            retSFC.StartEdit();
                            retSFC.DBFChangeOngly = false;
                            for(int i =retSFC.getAllFeature().size()-1;i>-1;i--){retSFC.DeleteFeature(i);}
                            //如果当前如果将旧shp清空的话 屏蔽下面
                            retSFC.getBaseTable().clear();
                            IFeature[] pFeatures=new IFeature[logs.size()];
                            int i=0;
                            for (Map<String,Object> map:logs) {
                                pFeatures[i]=new Feature();
                                pFeatures[i].setFID(i);
                                // Unlike the survey stages, the map already holds a geometry
                                // object here, so it is cast rather than parsed from WKT.
                                pFeatures[i].setGeometry((IGeometry) map.get("F_GEOMETRY"));
                                IRecord pRecord = new Record(pFields);
                                pRecord.setFID(i);
                                 // Values must follow the pFields order: lon, lat, time,
                                 // operation, object id.
                                 pRecord.setValue(new Object[]{map.get("F_LON"), map.get("F_LAT"), map.get("F_TIME"), map.get("FK_OPERATION"), map.get("FK_OBJECT")});
                                pFeatures[i].setRecord(pRecord);

                                msg=Message.obtain();
                                msg.what=SET_PROGRESSVALUE;
                                msg.obj=80+i*20/logs.size();//每个shp占总进度的1/5
                                mHandler.sendMessage(msg);
                                i++;
                            }
                            retSFC.AddFeature(pFeatures);
                            //保存编辑
                            retSFC.SaveEdit();
                            retSFC.StopEdit();
                        }
                    }
                    // 100 is sent after success whatever was selected; on failure the bar stays
                    // where the last report left it.
                    msg=Message.obtain();
                    msg.what=SET_PROGRESSVALUE;
                    msg.obj=100;
                    mHandler.sendMessage(msg);
                }catch(final Exception ex){
                    ex.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"导出失败："+ex.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after both success and failure, so the progress dialog is always dismissed;
                // the failure toast was posted first.
                mHandler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
            }
        }).start();
    }
    /**
     * Prepares photos.zip in the task's Media folder. Each listed photo that still exists is
     * decoded, possibly shrunk and watermarked, and saved back over its own file; afterwards all
     * existing photo files are zipped. Returns false when the photo list is empty or anything
     * throws, and true once zipFiles returns.
     */
    public static boolean createUploadFile(){
        //压缩文件夹
        String photoFolderPath=SDKTaskDataDBHelper.getInstance().getDirTask()+ File.separator+"Media";
        String photoZipName="photos.zip";//导出前会删除该文件
        File photoZip=new File(photoFolderPath+File.separator+photoZipName);
        try{
            // The old archive is removed first, so a false return for an empty photo list leaves
            // no archive behind.
            if(photoZip.exists()){photoZip.delete();}
            //导出照片文件
            List<Map<String,Object>> photos = PhotoManage.getPhotoForUpload(null);
            if(photos.size()>0){
                for(int i=0;i<photos.size();i++){
                    Map<String,Object> photo=photos.get(i);
                    String path=(String)photo.get("F_PATH");
                    File img=new File(path);
                    if(img.exists()){
                        //上传前进行压缩 如果属性COMPRESS_IMG为真 直接生成水印
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // With COMPRESS_IMG equal to "1", every photo is watermarked without
                        // resizing. Otherwise, photos over 2 MiB (2 × 1024 × 1024 = 2,097,152
                        // bytes) are scaled and then watermarked, photos whose path contains DJI_
                        // are only watermarked, and the rest are left unchanged on disk.
                        if(PropertyHelper.getProperty("COMPRESS_IMG").equals("1")){
                            //拆分水印内容
                            String[] strContent = ((String) photo.get("F_TAG")).split(",");
                            WatermarkingTool worker = new WatermarkingTool();
                            worker.setWaterTextContent(strContent);
                            bitmap = worker.drawTextMark(bitmap);
                            //生成照片
                            FileManager.saveBitmap(bitmap,path, Bitmap.CompressFormat.JPEG);
                        }else {//根据照片大小判断
                            if (img.length() > 2 * 1024 * 1024) {
                                //第一次压缩
                                bitmap = FileManager.compressScale(bitmap);
                                //水印
                                //拆分水印内容
                                String[] strContent = ((String) photo.get("F_TAG")).split(",");
                                WatermarkingTool worker = new WatermarkingTool();
                                worker.setWaterTextContent(strContent);
                                bitmap = worker.drawTextMark(bitmap);
                                //生成照片
                                FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                            }else if (path.contains("DJI_")) {
                                //拆分水印内容
                                String[] strContent = ((String) photo.get("F_TAG")).split(",");
                                WatermarkingTool worker = new WatermarkingTool();
                                worker.setWaterTextContent(strContent);
                                bitmap = worker.drawTextMark(bitmap);
                                //生成照片
                                FileManager.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                            }
                        }
                        // Frees the bitmap's pixel memory before the next photo is decoded;
                        // System.gc only requests a collection.
                        if (bitmap!=null&&!bitmap.isRecycled()) { bitmap.recycle(); }
                        System.gc();
                    }
                    Log.e("photo","i="+i);
                }
            }else{
                return false;//无照片 不生成下面的压缩文件
            }
            // A second pass over the same records: only files that still exist go into the
            // archive, and missing ones are skipped without error.
            List<File> ps=new ArrayList<>();
            for(Map<String,Object> p:photos){
                File f=new File((String)p.get("F_PATH"));
                if(f.exists()){ps.add(f);}
            }
            // The archive is written inside the Media folder that holds the photos.
            ZipUtils.zipFiles(ps, photoZip);
        }catch (Exception e){
            return false;
        }
        return true;
    }

}
