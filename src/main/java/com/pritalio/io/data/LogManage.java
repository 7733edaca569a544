/*
 * Writes position and operation entries into DAT_LOG, reads them back as maps, and logs recording
 * events into DAT_RECORD_LOG. The string codes declared at the top are the values stored in
 * FK_OPERATION. getLog turns each stored code into a readable name by looking it up in
 * DIC_OPERATION_TYPE through _getLogTypes. Each public method opens and closes the shared
 * SDKTaskDataDBHelper itself, while _getLogTypes does neither and must run between an open and a
 * close.
 */
package com.pritalio.io.data;

import android.database.Cursor;

import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import srs.Geometry.Point;

/**
 * 
 * 轨迹管理类
 * */
public class LogManage {
	
	/**
	 * FK_OPERATION codes written into DAT_LOG.
	 */
	public static String UPDATE_LOG="4";
	public static String DELTE_R_LOG="31";//正常删除
	public static String DELETE_NEW_LOG="32";//新增的删除
	public static String CREATE_LOG="2";
	public static String TRACK_LOG="1";
	
	
	//插入轨迹
	public static void writeTrack(String F_LON,String F_LAT,int F_DEVICE) {
		// Track entries carry a device number but no FK_OBJECT; writeOperate below does the
		// opposite and stores the caller's operation code and object key without a device.
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "insert into DAT_LOG (F_LON,F_LAT,FK_OPERATION," +
				"F_DEVICE) values (?,?,?,?)";
		SDKTaskDataDBHelper.getInstance().DB .execSQL(sp,
				new String[] {F_LON,F_LAT,TRACK_LOG,String.valueOf(F_DEVICE)});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	public static void writeOperate(String F_LON,String F_LAT,String FK_OBJECT,String F_OPERATE_TYPE) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "insert into DAT_LOG (F_LON,F_LAT,FK_OPERATION," +
				"FK_OBJECT) values (?,?,?,?)";
		SDKTaskDataDBHelper.getInstance().DB .execSQL(sp,
				new String[] {F_LON,F_LAT,F_OPERATE_TYPE,FK_OBJECT});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	//获取日志类型列表
	private static Map<Integer,String> _getLogTypes() {
		// Keyed by the integer PK_ID so getLog can look up an FK_OPERATION code read as an int;
		// insertion order follows PK_ID.
		Map<Integer,String> result = new LinkedHashMap<Integer,String>();
		String sp = "select * from DIC_OPERATION_TYPE order by PK_ID";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, null);
		while (cursor.moveToNext()) {
			int pk_id = cursor.getInt(cursor.getColumnIndex("PK_ID"));
			String f_name = cursor.getString(cursor.getColumnIndex("F_NAME"));
			result.put(pk_id, f_name);
		}
		cursor.close();
		return result;
	}
	
	//获取轨迹
	public static List<Map<String, Object>> getLog(String last_time) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		SDKTaskDataDBHelper.getInstance()._open();
		Map<Integer,String> types = _getLogTypes();
		String sp;
		Cursor cursor;
		// A null last_time returns every row; otherwise only rows whose F_TIME compares greater
		// than it are returned, so a caller can fetch just the entries after its last read.
		if (last_time == null) {
			sp = "select * from DAT_LOG";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, null);
		} else {
			sp = "select * from DAT_LOG where F_TIME>?";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp,
					new String[] { last_time });
		}
		while (cursor.moveToNext()) {
			Map<String,Object> row=new HashMap<String,Object>();
			double lon=cursor.getDouble(cursor.getColumnIndex("F_LON"));
			double lat=cursor.getDouble(cursor.getColumnIndex("F_LAT"));
			// Each row carries the coordinates twice: as a Point built from lon and lat, and as
			// separate numbers.
			row.put("F_GEOMETRY", new Point(lon,lat));
			row.put("F_LON", lon);
			row.put("F_LAT", lat);
			String f_time=cursor.getString(cursor.getColumnIndex("F_TIME"));
			row.put("F_TIME", f_time);
			// FK_OPERATION is read twice: the raw code goes under FK_OPERATION_TYPE and its name
			// under FK_OPERATION, so a code with no DIC_OPERATION_TYPE row gives a null name.
			String fk_operate_type=cursor.getString(cursor.getColumnIndex("FK_OPERATION"));
			row.put("FK_OPERATION_TYPE", fk_operate_type);
			String fk_operation=types.get(cursor.getInt(cursor.getColumnIndex("FK_OPERATION")));
			row.put("FK_OPERATION", fk_operation);
			String fk_object=cursor.getString(cursor.getColumnIndex("FK_OBJECT"));
			row.put("FK_OBJECT", fk_object);
			int device=cursor.getInt(cursor.getColumnIndex("F_DEVICE"));
			row.put("F_DEVICE", device);
			result.add(row);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return result;
	}
	
	//写入录像日志
	public static void insertRecordLog(String video_id,String info,String vaue_sn) {
		// Unlike the DAT_LOG writers, this one stamps F_TIME itself from Tools.getNowTime.
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "insert into DAT_RECORD_LOG(VIDEO_ID,F_INFO,VAU_SN," +
				"F_TIME) values(?,?,?,?) ";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] { video_id,info,
				vaue_sn,Tools.getNowTime()});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
}
