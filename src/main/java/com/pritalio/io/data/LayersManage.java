/*
 * Reads and writes the DAT_LAYERS table through the shared SDKTaskDataDBHelper instance, turning
 * rows into BeanLayerFile objects and beans back into rows. Each public method opens and closes
 * that helper around its own work, so no call order is needed between them. Reads check the stored
 * F_PATH on disk, so the exists flag reflects the file system at read time rather than anything
 * stored. Writes take either single values keyed by PK_ID or whole lists of beans, which setLayers
 * and updateLayer filter by getHasInDB.
 */
package com.pritalio.io.data;

import android.database.Cursor;

import com.pritalio.io.bean.BeanLayerFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LayersManage {
	/**that method to operate layers of database. getLayers···get layers from db
	 * */
	public static List<BeanLayerFile> getLayers() {
		List<BeanLayerFile> result=new ArrayList<BeanLayerFile>();
		SDKTaskDataDBHelper.getInstance()._open();
		// Rows with the higher F_ORDER come first, so the list is the reverse of the counting
		// order that setLayers assigns.
		String sp = "select * from DAT_LAYERS order by F_ORDER desc";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, null);
		while (cursor.moveToNext()) {
			String pk_id = cursor.getString(cursor.getColumnIndex("PK_ID"));
			String f_name = cursor.getString(cursor.getColumnIndex("F_NAME"));
			String f_path = cursor.getString(cursor.getColumnIndex("F_PATH"));
			int f_type = cursor.getInt(cursor.getColumnIndex("FK_TYPE"));
			String f_style = cursor.getString(cursor.getColumnIndex("F_STYLE"));
			int f_order=cursor.getInt(cursor.getColumnIndex("F_ORDER"));
			// The exists flag is computed now from F_PATH, while hasInDB is always passed as true
			// because every row came from the table.
			File file=new File(f_path);
			result.add(new BeanLayerFile(String.valueOf(pk_id),f_name,f_path,f_type,file.exists(),true,f_style,f_order));
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return result;
	}
	public static BeanLayerFile getLayerByID(String pk_id) {
		BeanLayerFile layer=null;
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "select * from DAT_LAYERS where PK_ID=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, new String[]{String.valueOf(pk_id)});
		// If several rows share the PK_ID, the last one read wins; with no match, null is
		// returned.
		while (cursor.moveToNext()) {
			String pk_id1 = cursor.getString(cursor.getColumnIndex("PK_ID"));
			String f_name = cursor.getString(cursor.getColumnIndex("F_NAME"));
			String f_path = cursor.getString(cursor.getColumnIndex("F_PATH"));
			int f_type = cursor.getInt(cursor.getColumnIndex("FK_TYPE"));
			String f_style = cursor.getString(cursor.getColumnIndex("F_STYLE"));
			int f_order=cursor.getInt(cursor.getColumnIndex("F_ORDER"));
			File file=new File(f_path);
			layer=new BeanLayerFile(String.valueOf(pk_id1),f_name,f_path,f_type,file.exists(),true,f_style,f_order);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return layer;
	}
	public static void updateLayerStyle(String pk_id,String f_style) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "update DAT_LAYERS set F_STYLE=? where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] {f_style,String.valueOf(pk_id)});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * Replaces the whole table: all rows are deleted first, then only beans whose getHasInDB is
	 * true are inserted again, so beans without that flag drop out.
	 */
	public static void setLayers(List<BeanLayerFile> list) {
		SDKTaskDataDBHelper.getInstance()._open();
		SDKTaskDataDBHelper.getInstance().DB.execSQL("delete from DAT_LAYERS");
		
		String sp = "insert into DAT_LAYERS(PK_ID,F_NAME,FK_TYPE,F_PATH,F_STYLE,F_ORDER) values(?,?,?,?,?,?)";
		// i counts every bean, skipped or not, and becomes F_ORDER, and the bean's own order is
		// ignored; for a list A, B, C where B is not in the DB, A gets 1 and C gets 3, leaving a
		// gap.
		int i=0;
		for (BeanLayerFile bean : list) {
			++i;
			if(bean.getHasInDB()) {
				SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] { bean.getPK_ID(),bean.getF_NAME(),
						String.valueOf(bean.getF_TYPE()),bean.getF_PATH(),bean.getF_STYLE(),String.valueOf(i)});
			}
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/*
	 * 删除记录
	 * */
	public static void deleteLayers(String pk_id){
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "delete from DAT_LAYERS where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] {pk_id});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	public static void deleteAllLayers() {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "delete from DAT_LAYERS";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] {});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	
	/*
	 * 检查文件是否存在数据库
	 * */
	public static boolean checkIsInDB(String f_path){
		boolean isInDB=false;
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "select * from  DAT_LAYERS where F_PATH=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sp, new String[] {f_path});
		// Any matching row sets the flag, and with no match it stays false.
		if(cursor!=null) {
			while (cursor.moveToNext()) {
				isInDB=true;
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return isInDB;
	}
	
	/**
	 * Updates rows in place by PK_ID, only for beans flagged getHasInDB, and unlike setLayers
	 * keeps each bean's own getOrder value as F_ORDER; a PK_ID with no row changes nothing.
	 */
	public static void updateLayer(List<BeanLayerFile> list) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "update DAT_LAYERS set  " +
				" F_NAME=?,FK_TYPE=?,F_PATH=?,F_STYLE=?,F_ORDER=? where PK_ID=?";
		for (BeanLayerFile bean : list) {
			if(bean.getHasInDB()) {
				SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] {bean.getF_NAME(),
									String.valueOf(bean.getF_TYPE()),bean.getF_PATH(),bean.getF_STYLE(),String.valueOf(bean.getOrder()),bean.getPK_ID()});
			}
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * fk_type arrives as text and is bound as it is, unlike the list writers, which convert an int
	 * F_TYPE with String.valueOf.
	 */
	public static void updateLayerPath(String pk_id,String f_path,String fk_type) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "update DAT_LAYERS set F_PATH=?,FK_TYPE=?" +
				"where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] {f_path,fk_type,pk_id});
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * add list of bean to DAT_LAYERS
	 * */
	public static void addLayers(List<BeanLayerFile> list) {
		// Inserts every bean whatever its getHasInDB flag, without clearing the table first, and
		// takes F_ORDER from the bean.
		SDKTaskDataDBHelper.getInstance()._open();
		String sp = "insert into DAT_LAYERS(PK_ID,F_NAME,FK_TYPE,F_PATH,F_STYLE,F_ORDER) values(?,?,?,?,?,?)";
		for (BeanLayerFile bean : list) {
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sp, new String[] { bean.getPK_ID(),bean.getF_NAME(),
					String.valueOf(bean.getF_TYPE()),bean.getF_PATH(), bean.getF_STYLE(),
					String.valueOf(bean.getOrder())});
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	
}
