/*
 * Maintains the DAT_MAP table of map services through single inserts and updates by PK_ID, a full
 * replace from a list of maps, and reads that return rows as maps keyed by column name. Every
 * method opens and closes the shared SDKTaskDataDBHelper around its own statements, so calls can
 * be made in any order. Reads also return F_CAPTION and F_ENABLE, which none of these writers set.
 */
package com.pritalio.io.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapServiceManage {
	//插入地图服务
	public static void addMapService(String PK_ID,String F_NAME,String F_PATH,String F_MAP_TYPE) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "insert into DAT_MAP(PK_ID,F_NAME,F_PATH,F_MAP_TYPE)" +
				" values(?,?,?,?)";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] { PK_ID,F_NAME,F_PATH,
				F_MAP_TYPE});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * A PK_ID with no row leaves the table unchanged; the key is bound last to match the where
	 * clause.
	 */
	public static void updateMapService(String PK_ID,String F_NAME,String F_PATH,String F_MAP_TYPE) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "update DAT_MAP set F_NAME=?,F_PATH=?,F_MAP_TYPE=? " +
				" where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] { F_NAME,F_PATH,
				F_MAP_TYPE,PK_ID});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * Clears DAT_MAP first. A key that is missing or null is stored as NULL.
	 */
	public static void setMapService(List<Map<String, Object>> list) {
		SDKTaskDataDBHelper.getInstance()._open();
		SDKTaskDataDBHelper.getInstance().DB.execSQL("delete from DAT_MAP");
		String sp = "insert into DAT_MAP(PK_ID,F_NAME,F_PATH,F_MAP_TYPE) values(?,?,?,?)";
		// Values are bound as Objects rather than Strings, so entries that are not strings are
		// passed as they are.
		for (Map<String, Object> map : list) {
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new Object[] { 
				map.get("PK_ID"), map.get("F_NAME"),map.get("F_PATH"),map.get("F_MAP_TYPE")});
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	public static List<Map<String,Object>> getMapServices(int limit){
		List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "select * from DAT_MAP ";
		// A zero or negative limit means no limit; with limit 5 the query ends in limit '5'.
		if(limit>0) {
			sp=sp+" limit '"+limit+"'";
		}
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, null);
		while (cursor.moveToNext()) {
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
			map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
			map.put("F_PATH", cursor.getString(cursor.getColumnIndex("F_PATH")));
			map.put("F_MAP_TYPE", cursor.getString(cursor.getColumnIndex("F_MAP_TYPE")));
			map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
			map.put("F_ENABLE", cursor.getString(cursor.getColumnIndex("F_ENABLE")));
			result.add(map);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return result;
	}
	
	public static Map<String,Object> getMapService(String pk_id){
		Map<String,Object> map=null;
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "select * from DAT_MAP where PK_ID=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, new String[]{pk_id});
		// Returns null when no row matches; if several rows match, the map from the last one read
		// is kept.
		while (cursor.moveToNext()) {
			 map=new HashMap<String,Object>();
			map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
			map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
			map.put("F_PATH", cursor.getString(cursor.getColumnIndex("F_PATH")));
			map.put("F_MAP_TYPE", cursor.getString(cursor.getColumnIndex("F_MAP_TYPE")));
			map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
			map.put("F_ENABLE", cursor.getString(cursor.getColumnIndex("F_ENABLE")));
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return map;
	}
}
