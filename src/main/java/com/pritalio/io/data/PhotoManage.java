/*
 * Reads and writes photo records through the shared SDKTaskDataDBHelper singleton, querying the
 * VW_PHOTOS view and writing to the DAT_PHOTOS table. Most public methods open the helper, use its
 * DB handle for one query or statement, close their cursor and then close the helper.
 * _deletePhotoByObject never opens or closes the helper, so its caller must already have it open.
 * The insert methods and deletePhotoByPath call _updateTaskInfo after closing. Query results come
 * back as lists of maps, keyed either by column names or by display keys such as "image", "text"
 * and "checked".
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.util.Log;

import com.pritalio.io.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoManage {
    /***
     * 得到指定对象的全部对象照片
     * @param oid 对象ID
     * @param flag 是否选中该照片项
     * @return
     */
    public static List<Map<String, Object>> getPhotoByID(String oid, boolean flag) {
        List<Map<String, Object>> lstPhotos = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = "select * from VW_PHOTOS where FK_OBJECT=?";
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{oid});
        Map<String, Object> listItem;
        // k gives each photo a 1-based sequence number in cursor order, so three matching rows are
        // labelled 1, 2 and 3 under "text".
        int k = 1;

        while (rs.moveToNext()) {
            listItem = new HashMap<>();
            listItem.put("image", rs.getString(rs.getColumnIndex("F_PATH")));
            listItem.put("text", k);
            listItem.put("Type", "IMAGE");
            // Every item gets the same checked state from flag, so the list starts either all
            // selected or all unselected.
            listItem.put("checked", flag);
            lstPhotos.add(listItem);
            k = k + 1;
        }
        // The cursor is closed before the helper is closed.
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstPhotos;
    }

    /***
     * 得到指定ID的照片路径
     * @param strPKID
     * @return
     */
    public static Map<String, String> getPhotoByPKID(String strPKID) {
        Map<String, String> param = new HashMap<>();
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = " select * from DAT_PHOTOS where PK_ID=?";
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{strPKID});
        // Only the first matching row is read; when nothing matches, the returned map is empty and
        // has no "image" key.
        if (rs.moveToNext()) {
            param.put("image", rs.getString(rs.getColumnIndex("F_PATH")));
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return param;
    }

    /***
     * 得到指定对象的全部对象照片名称
     * @param oid 对象ID
     * @return
     */
    public static List<String> getPhotoNameByID(String oid) {
        List<String> lstPhotoName = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = "select * from VW_PHOTOS where FK_OBJECT=?";
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{oid});
        // One name is added per row, in cursor order, so an object with no photos gives an empty
        // list.
        while (rs.moveToNext()) {
            lstPhotoName.add(rs.getString(rs.getColumnIndex("PK_NAME")));
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstPhotoName;
    }

    /***
     * 得到指定名称照片的标签
     * @param strPhotoName
     * @return
     */
    public static String getPhotoTagByName(String strPhotoName) {
        // Starts as an empty string, which is what callers get when no row has this name; a
        // matching row whose F_TAG is null makes the result null.
        String strPhotoTag = "";
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = "select * from VW_PHOTOS where PK_NAME=?";
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{strPhotoName});
        // If several rows share the name, only the first one the cursor returns supplies the tag.
        if (rs.moveToNext()) {
            strPhotoTag = rs.getString(rs.getColumnIndex("F_TAG"));
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return strPhotoTag;
    }

    /**
     * 得到照片信息，用于照片的转储
     *
     * @return
     */
    public static List<String[]> getPhotoForExort() {
        List<String[]> lstItems = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = "select * from VW_PHOTOS";
        // The query has no filter, so every photo in the view yields one two-element array, name
        // first and path second.
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, null);
        while (rs.moveToNext()) {
            String[] arrValues = new String[]{
                    rs.getString(rs.getColumnIndex("PK_NAME")),
                    rs.getString(rs.getColumnIndex("F_PATH"))
            };
            lstItems.add(arrValues);
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstItems;

    }

    /***
     * 向指定的对象添加一个照片
     * @param oid        所属的对象ID
     * @param photoName  照片的名称
     * @param photoPath  照片的存储位置
     * @param captureTime   照片的拍摄时间
     * @param lon   照片拍摄地的经度
     * @param lat   照片拍摄地的纬度
     * @param tag 照片的标签
     */
    public static String addPhoto(
            String oid, String photoName, String photoPath, String captureTime,
            String lon, String lat, String tag, int deviceType,String UavInfo) {
        // ObjectsManage._testCreateNewObjectByID runs with the owning object ID before this method
        // opens the helper.
        ObjectsManage._testCreateNewObjectByID(oid);
        SDKTaskDataDBHelper.getInstance()._open();
        // The new record's key comes from Tools.getIdByUUID and is returned so the caller can find
        // or update the record later.
        String PK_ID = Tools.getIdByUUID();
        String strInsertSql = "insert into DAT_PHOTOS(PK_NAME,PK_ID, F_PATH, FK_OBJECT, F_TIME, F_LON, F_LAT, F_TAG,F_DEVICE,F_EXTENT) "
                + "values(?,?,?,?,?,?,?,?,?,?)";

        // The values bind by position to the ten columns listed above, so their order must match
        // the column list. A null tag throws NullPointerException at tag.isEmpty() before anything
        // is written. deviceType is stored as its decimal text, for example 2 becomes "2", and the
        // upload queries read F_DEVICE back with getInt.
        SDKTaskDataDBHelper.getInstance().DB.execSQL(strInsertSql, new String[]{
                photoName,
                PK_ID,
                photoPath,
                oid, captureTime,
                lon, lat,
                (tag.isEmpty() ? "" : tag),
                String.valueOf(deviceType),
                UavInfo
        });

        SDKTaskDataDBHelper.getInstance()._close();
        // _updateTaskInfo is called after the helper is closed.
        SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
        return PK_ID;
    }
    /***
     * 向指定的对象添加一个照片
     * @param PK_ID      照片记录的ID
     * @param oid        所属的对象ID
     * @param photoName  照片的名称
     * @param photoPath  照片的存储位置
     * @param captureTime   照片的拍摄时间
     * @param lon   照片拍摄地的经度
     * @param lat   照片拍摄地的纬度
     * @param tag 照片的标签
     */
    public static void addPhoto(
            String PK_ID ,String oid, String photoName, String photoPath, String captureTime,
            String lon, String lat, String tag, int deviceType,String UavInfo) {
        // Unlike the overload above, the caller supplies PK_ID and no ObjectsManage call is made
        // before the insert; the binding order and null-tag behaviour are the same.
        SDKTaskDataDBHelper.getInstance()._open();
        String strInsertSql = "insert into DAT_PHOTOS(PK_NAME,PK_ID, F_PATH, FK_OBJECT, F_TIME, F_LON, F_LAT, F_TAG,F_DEVICE,F_EXTENT) "
                + "values(?,?,?,?,?,?,?,?,?,?)";

        SDKTaskDataDBHelper.getInstance().DB.execSQL(strInsertSql, new String[]{
                photoName,
                PK_ID,
                photoPath,
                oid, captureTime,
                lon, lat,
                (tag.isEmpty() ? "" : tag),
                String.valueOf(deviceType),
                UavInfo
        });

        SDKTaskDataDBHelper.getInstance()._close();
        SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
    }

    /**
     * 删除指定的对象的所有对象照片--删除照片记录和照片文件
     *
     * @param oid
     */
    protected static void _deletePhotoByObject(String oid) {
        // Photo files are deleted first and the rows afterwards. If any existing file fails to
        // delete, the IOException jumps straight to the catch, so no rows are deleted and no log
        // entry is written.
        try {
            File file;
            String strQuerySql = "select PK_NAME,F_PATH from DAT_PHOTOS where FK_OBJECT=?";
            int nRecordNum = 0;
            // Uses the helper's DB without opening it, so the caller must hold the helper open
            // around this call.
            Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{oid});
            while (rs.moveToNext()) {
                file = new File(rs.getString(rs.getColumnIndex("F_PATH")));
                if (file.exists()) {//清除照片
                    if (!file.delete()) throw new IOException();
                }
            }
            rs.close();
            // delete returns the number of rows it removed, and that count goes into the operation
            // log text.
            nRecordNum = SDKTaskDataDBHelper.getInstance().DB.delete("DAT_PHOTOS", "FK_OBJECT=?", new String[]{oid});
            LogManage.writeOperate("0.0", "0.0", oid, "清空对象照片" + nRecordNum + "条");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 删除指定文件名的照片记录
     * @param strPhotoPath
     */
    public static void deletePhotoByPath(String strPhotoPath, String strOID) {
        try {
            SDKTaskDataDBHelper.getInstance()._open();
            File file = new File(strPhotoPath);
            if (file.exists()) {
                // A failed file delete throws and lands in the catch below, so the record is then
                // left in place.
                if (!file.delete()) throw new IOException();
            }
            // The record name is the text after the last "/": "/sdcard/p/A1.jpg" gives "A1.jpg". A
            // path with no slash gives lastIndexOf -1, plus 1 is 0, so the whole path is used.
            String strPhotoName = strPhotoPath.substring(strPhotoPath.lastIndexOf("/") + 1);
            // Rows are matched by name alone, so every record with that name goes, whatever object
            // it belongs to; strOID is used only in the log entry.
            int nRecordNum = SDKTaskDataDBHelper.getInstance().DB.delete("DAT_PHOTOS", " PK_NAME=?", new String[]{strPhotoName});
            SDKTaskDataDBHelper.getInstance()._close();
            LogManage.writeOperate("0.0", "0.0",
                    strOID, "删除照片记录:" + strPhotoName + "," + nRecordNum + "条");
            SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新指定的ID的照片信息
     * @param PK_ID
     * @param oid
     * @param photoName
     * @param photoPath
     * @param captureTime
     * @param lon
     * @param lat
     * @param strCategory
     */
    public static void updatePhoto(
            String PK_ID, String oid, String photoName, String photoPath,
            String captureTime, String lon, String lat, String strCategory,
            String uavInfo) {
        SDKTaskDataDBHelper.getInstance()._open();
        // Overwrites every listed column except F_DEVICE, which keeps its stored value; PK_ID
        // binds last because it fills the where clause.
        String strUpdateSql = "update DAT_PHOTOS set "
                + " PK_NAME=?," +
                "F_PATH=?," +
                "FK_OBJECT=?," +
                "F_TIME=? ," +
                "F_LON=?," +
                "F_LAT=?," +
                "F_TAG=?," +
                "F_EXTENT=? " +
                "where PK_ID=?";
        // The array order must follow the placeholders: the eight set values first, then PK_ID.
        SDKTaskDataDBHelper.getInstance().DB.execSQL(strUpdateSql,
                new String[]{
                        photoName,
                        photoPath,
                        oid,
                        captureTime,
                        lon,
                        lat,
                        strCategory,
                        uavInfo,
                        PK_ID
                });
        // Unlike the add and delete methods, no _updateTaskInfo call follows this update.
        SDKTaskDataDBHelper.getInstance()._close();
    }

    /***
     * 判断指定PK_ID的照片信息是否存在
     *
     * @param PK_ID
     * @return
     */
    public static boolean isHasPhtoto(String PK_ID) {
        SDKTaskDataDBHelper.getInstance()._open();
        boolean bHasRecord = false;
        // Existence is checked against the VW_PHOTOS view, not the DAT_PHOTOS table, so the result
        // depends on which rows the view exposes.
        String strQuerySql = "select * from VW_PHOTOS where PK_ID=?";
        Cursor rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{PK_ID});
        if (rs.moveToNext()) {
            bHasRecord = true;
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return bHasRecord;
    }

    /**
     * 得到照片信息,用于照片的上传
     *
     * @return
     */
    public static List<Map<String, Object>> getPhotoForUpload(String strUploadTime) {
        List<Map<String, Object>> lstItems = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        Cursor rs;
        // A null time selects every photo; otherwise only rows whose F_TIME is strictly greater
        // than strUploadTime are returned.
        if (strUploadTime == null) {
            String strQuerySql = "select * from VW_PHOTOS ";
            rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{
            });
        } else {
            String strQuerySql = "select * from VW_PHOTOS where F_TIME>?";
            rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{
                    strUploadTime
            });
        }
        Map<String, Object> item;
        while (rs.moveToNext()) {
            item = new HashMap<>();
            item.put("PK_ID", rs.getString(rs.getColumnIndex("PK_ID")));
            item.put("PK_NAME", rs.getString(rs.getColumnIndex("PK_NAME")));
            item.put("F_TAG", rs.getString(rs.getColumnIndex("F_TAG")));
            item.put("F_PATH", rs.getString(rs.getColumnIndex("F_PATH")));
            item.put("F_LON", rs.getString(rs.getColumnIndex("F_LON")));
            item.put("F_LAT", rs.getString(rs.getColumnIndex("F_LAT")));
            item.put("F_TIME", rs.getString(rs.getColumnIndex("F_TIME")));
            item.put("FK_OBJECT", rs.getString(rs.getColumnIndex("FK_OBJECT")));
            // F_DEVICE is stored in the map as an Integer from getInt, while every other value is
            // a String.
            item.put("F_DEVICE",rs.getInt(rs.getColumnIndex("F_DEVICE")));
            item.put("F_EXTENT",rs.getString(rs.getColumnIndex("F_EXTENT")));
            lstItems.add(item);
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstItems;
    }

    /**
     * 得到指定时间之前的照片信息,用于照片的上传
     *
     * @return
     */
    public static List<Map<String, Object>> getPhotoForUploadRFIXED(String strUploadTime) {
        List<Map<String, Object>> lstItems = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        Cursor rs;
        if (strUploadTime == null) {
            String strQuerySql = "select * from VW_PHOTOS ";
            rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{
            });
        } else {
            // The reverse filter from getPhotoForUpload: only rows whose F_TIME is strictly less
            // than strUploadTime, and a null time again selects every photo. The maps have the
            // same ten keys.
            String strQuerySql = "select * from VW_PHOTOS where F_TIME<?";
            rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{
                    strUploadTime
            });
        }
        Map<String, Object> item;
        while (rs.moveToNext()) {
            item = new HashMap<>();
            item.put("PK_ID", rs.getString(rs.getColumnIndex("PK_ID")));
            item.put("PK_NAME", rs.getString(rs.getColumnIndex("PK_NAME")));
            item.put("F_TAG", rs.getString(rs.getColumnIndex("F_TAG")));
            item.put("F_PATH", rs.getString(rs.getColumnIndex("F_PATH")));
            item.put("F_LON", rs.getString(rs.getColumnIndex("F_LON")));
            item.put("F_LAT", rs.getString(rs.getColumnIndex("F_LAT")));
            item.put("F_TIME", rs.getString(rs.getColumnIndex("F_TIME")));
            item.put("FK_OBJECT", rs.getString(rs.getColumnIndex("FK_OBJECT")));
            item.put("F_DEVICE",rs.getInt(rs.getColumnIndex("F_DEVICE")));
            item.put("F_EXTENT",rs.getString(rs.getColumnIndex("F_EXTENT")));
            lstItems.add(item);
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstItems;
    }

    /***
     * 得到照片信息
     * @param oid 对象ID
     * @return
     */
    public static List<Map<String, Object>> getPhotoByOID(String oid){
        List<Map<String, Object>> lstItems = new ArrayList<>();
        SDKTaskDataDBHelper.getInstance()._open();
        String strQuerySql = "select * from VW_PHOTOS where FK_OBJECT=?";
        Cursor rs;
        rs = SDKTaskDataDBHelper.getInstance().DB.rawQuery(strQuerySql, new String[]{
            oid
        });
        Map<String, Object> item;
        // Each map has the same keys as the upload queries except F_EXTENT, which is not included.
        while (rs.moveToNext()) {
            item = new HashMap<>();
            item.put("PK_ID", rs.getString(rs.getColumnIndex("PK_ID")));
            item.put("PK_NAME", rs.getString(rs.getColumnIndex("PK_NAME")));
            item.put("F_TAG", rs.getString(rs.getColumnIndex("F_TAG")));
            item.put("F_PATH", rs.getString(rs.getColumnIndex("F_PATH")));
            item.put("F_LON", rs.getString(rs.getColumnIndex("F_LON")));
            item.put("F_LAT", rs.getString(rs.getColumnIndex("F_LAT")));
            item.put("F_TIME", rs.getString(rs.getColumnIndex("F_TIME")));
            item.put("FK_OBJECT", rs.getString(rs.getColumnIndex("FK_OBJECT")));
            item.put("F_DEVICE",rs.getInt(rs.getColumnIndex("F_DEVICE")));
            lstItems.add(item);
        }
        rs.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return lstItems;
    }

    /**
     * 获取影像数据库 标记照片
     *
     * @return 标记照片数据
     */
    public static List<Map<String, String>> getAnnexToDownLoad() {
        List<Map<String, String>> annexList = new ArrayList<>();
        Cursor cursor;
        String photoName;
        try {
            SDKTaskDataDBHelper.getInstance()._open();
            String sql = "select * from VW_PHOTOS ";
            cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{});
            // moveToFirst followed by do/while skips the loop when there are no rows; the cursor
            // is closed only inside this branch.
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> col = new HashMap<>();
                    photoName = cursor.getString(cursor.getColumnIndex("PK_NAME"));
                    // Only names containing "DJI" fill the map. Other rows still add an empty map,
                    // so the list has one entry per row and callers must skip the empty ones.
                    if (photoName != null && photoName.contains("DJI")) {
                        col.put("photoName", cursor.getString(cursor.getColumnIndex("PK_NAME")));
                        // Longitude and latitude are read as doubles, so they appear in the mark
                        // in Java's double format, for example 116.3 rather than the stored text.
                        String mark = "经度：" + cursor.getDouble(cursor.getColumnIndex("F_LON")) +
                                ",纬度：" + cursor.getDouble(cursor.getColumnIndex("F_LAT")) +
                                ",时间：" + cursor.getString(cursor.getColumnIndex("F_TIME"));
                        col.put("mark", mark);
                    }
                    annexList.add(col);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception is logged and the rows gathered so far are returned; the finally block
            // still closes the helper.
            Log.e("sql", "getSHPFileData: 字段名查询失败！" + e);
        } finally {
            SDKTaskDataDBHelper.getInstance()._close();
        }
        return annexList;
    }
}
