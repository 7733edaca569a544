/*
 * Static data-access helpers for survey objects and their attribute rows, kept in a SQLite
 * database reached through the SDKTaskDataDBHelper singleton. Objects are read from the VW_OBJECTS
 * view or the DAT_OBJECTS table and written to DAT_OBJECTS; each object owns DAT_ATTRIBUTES rows
 * keyed by FK_OBJECT and numbered by F_INDEX, where row 1 carries the header fields. FieldsManage
 * supplies the field lists that decide which attribute columns are read, checked or serialized,
 * and DICManage turns dictionary codes into display values or JSON. Most methods bracket their own
 * work with _open and _close, while hasAttrRecord and hasObject use DB directly and rely on an
 * open connection. Writes restamp F_TIME and F_IS_FINISH, and several mutators call
 * _updateTaskInfo once the connection is closed.
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pritalio.io.CommonModule;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.JSONConstants;
import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import srs.Geometry.FormatConvert;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.Point;
import srs.Utility.MapMath;
import srs.gps.GPSControl;

/**
 * Every method is static, so callers use the class without creating an instance; the two instance
 * fields below are not touched by those methods, which declare locals of the same names.
 */
public class ObjectsManage {
	
	/**
	 * Log tag used by the Log.e calls in gerAttrJson and insertOnLineObject.
	 */
	private static String TAG = "ObjectsManage";
    private Cursor cursorCode;
    private IPoint centerPoint;
    
	/**
	 * 获取地物数量
	 * @return
	 */
	public static int getObjectNum() {
		// Stays 0 when the count query yields no row; otherwise the loop leaves the single
		// count(*) value here.
		int num = 0;
		SDKTaskDataDBHelper.getInstance()._open();
		SDKTaskDataDBHelper.getInstance().getPeriod();
		String sql = "select count(*) from VW_OBJECTS ";
		// The count runs against the VW_OBJECTS view, so it counts whatever rows that view
		// exposes, with no deleted-flag or geometry filter applied here.
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{});
		while(cursor.moveToNext()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return num;
	}

	/**
	 * Runs a fixed join and hands it to _getObjects, so withAttr only decides whether header
	 * attribute values are merged into each row.
	 */
	public static List<Map<String, Object>> getObjects(boolean withAttr) {
		
		SDKTaskDataDBHelper.getInstance().getPeriod();
		// DAT_OBJECTS is inner-joined to DAT_ATTRIBUTES through the WHERE clause, so an object
		// with three attribute rows yields three result rows and an object with none is left out;
		// photo and attribute counts come from grouped subqueries through LEFT JOIN, and coalesce
		// turns a missing count into 0. Soft-deleted objects (F_IS_DELETED other than 0) are
		// filtered out and rows sort by F_SampleCode.
		String sql=	"SELECT DAT_OBJECTS.*, DAT_ATTRIBUTES.F_SampleCode AS F_SampleCode,\n" +
				"       coalesce(photo_table.F_PHOTONUM, 0) AS F_PHOTONUM,\n" +
				"        coalesce(attr_table.F_ATTR_NUM, 0) AS F_ATTR_NUM \n" +
				"        \n" +
				"  FROM DAT_OBJECTS, DAT_ATTRIBUTES  \n" +
				"       LEFT JOIN\n" +
				"       (\n" +
				"           SELECT DAT_PHOTOS.FK_OBJECT AS FK_OBJECT,\n" +
				"                  count( * ) AS F_PHOTONUM\n" +
				"             FROM DAT_PHOTOS\n" +
				"            GROUP BY DAT_PHOTOS.FK_OBJECT\n" +
				"       )\n" +
				"       AS photo_table ON photo_table.FK_OBJECT = DAT_OBJECTS.PK_ID \n" +
				"       LEFT JOIN\n" +
				"       (\n" +
				"           SELECT DAT_ATTRIBUTES.FK_OBJECT AS FK_OBJECT,\n" +
				"           DAT_ATTRIBUTES.F_SampleCode AS F_SampleCode,\n" +
				"                  count( * ) AS F_ATTR_NUM\n" +
				"             FROM DAT_ATTRIBUTES\n" +
				"            GROUP BY DAT_ATTRIBUTES.FK_OBJECT\n" +
				"       )\n" +
				"       AS attr_table ON attr_table.FK_OBJECT = DAT_OBJECTS.PK_ID\n" +
				" WHERE DAT_OBJECTS.F_IS_DELETED = 0  and  DAT_ATTRIBUTES.FK_OBJECT = DAT_OBJECTS.PK_ID  order by F_SampleCode asc";
	    return _getObjects(sql, new String[]{}, withAttr);
	}


	/**
	 * Same query as getObjects, but every row is passed through _getObjectsWithAttrValue so
	 * dictionary-coded fields come back as display values.
	 */
	public static List<Map<String, Object>> getObjectsWithAttrVaule() {
		SDKTaskDataDBHelper.getInstance().getPeriod();
		String sql=	
				"SELECT DAT_OBJECTS.*, DAT_ATTRIBUTES.F_SampleCode AS F_SampleCode,\n" +
				"       coalesce(photo_table.F_PHOTONUM, 0) AS F_PHOTONUM,\n" +
				"        coalesce(attr_table.F_ATTR_NUM, 0) AS F_ATTR_NUM \n" +
				"        \n" +
				"  FROM DAT_OBJECTS, DAT_ATTRIBUTES  \n" +
				"       LEFT JOIN\n" +
				"       (\n" +
				"           SELECT DAT_PHOTOS.FK_OBJECT AS FK_OBJECT,\n" +
				"                  count( * ) AS F_PHOTONUM\n" +
				"             FROM DAT_PHOTOS\n" +
				"            GROUP BY DAT_PHOTOS.FK_OBJECT\n" +
				"       )\n" +
				"       AS photo_table ON photo_table.FK_OBJECT = DAT_OBJECTS.PK_ID \n" +
				"       LEFT JOIN\n" +
				"       (\n" +
				"           SELECT DAT_ATTRIBUTES.FK_OBJECT AS FK_OBJECT,\n" +
				"           DAT_ATTRIBUTES.F_SampleCode AS F_SampleCode,\n" +
				"                  count( * ) AS F_ATTR_NUM\n" +
				"             FROM DAT_ATTRIBUTES\n" +
				"            GROUP BY DAT_ATTRIBUTES.FK_OBJECT\n" +
				"       )\n" +
				"       AS attr_table ON attr_table.FK_OBJECT = DAT_OBJECTS.PK_ID\n" +
				" WHERE DAT_OBJECTS.F_IS_DELETED = 0  and  DAT_ATTRIBUTES.FK_OBJECT = DAT_OBJECTS.PK_ID  order by F_SampleCode asc";
		// An empty argument array is passed because the statement has no placeholders.
		return _getObjectsWithAttrValue(sql, new String[]{});

	}

	/**
	 * 获取所有地物，包括删除的
	 *
	 * @return
	 */
	public static List<Map<String, Object>> getALLObjects(boolean withAttr) {
		// Newest first, ordered by F_TIME text; no deleted-flag filter is applied, unlike
		// getObjects.
		String sql = "select * from VW_OBJECTS order by F_TIME desc";
		return _getObjects(sql, null, withAttr);
	}
	
	/**
	 * 更新前获取数据
	 * @param updateTime
	 * @return
	 */
	public static List<Map<String, Object>> getObjectsForUpdate(boolean withAttr,String updateTime) {
		// With no updateTime every object that has a geometry is returned, whatever its
		// F_IS_FINISH value.
		if (updateTime == null) {
				return _getObjects("select * from VW_OBJECTS where  F_GEOMETRY NOT NUll ", null, withAttr);
		}
		else {
				String[] args = new String[] {updateTime};
				// With an updateTime only objects stamped after it and marked F_IS_FINISH '2' are
				// returned; F_TIME values are compared as stored text.
				String sql = "select * from VW_OBJECTS where F_TIME>? and F_IS_FINISH='2' and F_GEOMETRY NOT NUll";
				return _getObjects(sql, args, withAttr);
		}
	}

	/**
	 * Counts the same population as getObjectsForUpdate except that the timed branch has no
	 * F_IS_FINISH filter, so this count can be larger than the list that method returns for the
	 * same updateTime.
	 */
	public static int getObjectsNumForUpdate(String updateTime) {
		String sql = null;
		int numObj = 0;
		SDKTaskDataDBHelper.getInstance()._open();
		String[] args = null;
		if (updateTime == null) {
				sql = "select count(*)  from VW_OBJECTS where  F_GEOMETRY NOT NUll ";
		}
		else {
				 // args stays null in the untimed branch because that statement has no
				 // placeholder.
				 args = new String[] {updateTime};
				sql = "select count(*) from VW_OBJECTS where F_TIME>? and F_GEOMETRY NOT NUll";
		}
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			numObj = cursor.getInt(0);
		}
		SDKTaskDataDBHelper.getInstance()._close();
		return numObj;
	}

	
	/**
	 * 根据几何类型获取地物列表
	 * @param geometryType
	 * @return
	 */
	public static List<Map<String, Object>> getObjectsByGeoType(int geometryType, boolean withAttr) {
		// The integer type is bound as text; SQLite's column affinity decides how it compares with
		// F_GEOMETRY_TYPE.
		String sql = "select * from VW_OBJECTS where F_GEOMETRY_TYPE=?";
		String[] args = new String[] {String.valueOf(geometryType)};
		return _getObjects(sql, args, withAttr);
	}

	/**
	 * 根据几何类型获取地物列表
	 * @param geometryType
	 * @return
	 */
	public static List<Map<String, Object>> getObjectsByGeoTypeFitter(int geometryType, boolean withAttr) {
		// Identical statement and arguments to getObjectsByGeoType, so both methods return the
		// same rows.
		String sql = "select * from VW_OBJECTS where F_GEOMETRY_TYPE=?";
		String[] args = new String[] {String.valueOf(geometryType)};
		return _getObjects(sql, args, withAttr);
	}

	/**
	 * 根据ID获取地物
	 * @param oid
	 * @return
	 */
	public static Map<String, Object> getObjectByID(String oid, boolean withAttr) {
		// PK_ID is the primary key lookup; the method returns the first row or null when the list
		// is empty.
		String sql = "select * from VW_OBJECTS where PK_ID=?";
		String[] args = new String[] {String.valueOf(oid)};
		List<Map<String, Object>> ret = _getObjects(sql, args, withAttr);
		return ret.size() > 0 ? ret.get(0) : null;
	}
	
	/**
	 * 获取地物列表
	 * @param sql
	 * @param args
	 * @return
	 */
	private static List<Map<String, Object>> _getObjects(String sql, String[] args, boolean withAttr) {
		// Every query given here must return all the columns read below, or getColumnIndex yields
		// -1 and the read fails; VW_OBJECTS and the join in getObjects supply them.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SDKTaskDataDBHelper.getInstance()._open();
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PK_ID", 			cursor.getString(cursor.getColumnIndex("PK_ID")));
			map.put("F_NAME", 			cursor.getString(cursor.getColumnIndex("F_NAME")));
			map.put("F_GEOMETRY", 		cursor.getString(cursor.getColumnIndex("F_GEOMETRY")));
			// Numeric columns go in as boxed Integer or Double, text columns as String, so
			// consumers must cast according to the key.
			map.put("F_GEOMETRY_TYPE",	cursor.getInt(cursor.getColumnIndex("F_GEOMETRY_TYPE")));	
			map.put("F_CENTER_LON", 	cursor.getDouble(cursor.getColumnIndex("F_CENTER_LON")));
			map.put("F_CENTER_LAT", 	cursor.getDouble(cursor.getColumnIndex("F_CENTER_LAT")));
			map.put("F_CENTER_ALTITUDE",cursor.getDouble(cursor.getColumnIndex("F_CENTER_ALTITUDE")));
			map.put("F_PHOTONUM",		cursor.getInt(cursor.getColumnIndex("F_PHOTONUM")));
			map.put("F_ATTR_NUM",		cursor.getInt(cursor.getColumnIndex("F_ATTR_NUM")));
			map.put("F_IS_FINISH",		cursor.getInt(cursor.getColumnIndex("F_IS_FINISH")));
			map.put("F_IS_NEW",		    cursor.getInt(cursor.getColumnIndex("F_IS_NEW")));
			map.put("F_TIME",		    cursor.getString(cursor.getColumnIndex("F_TIME")));
			map.put("F_IS_DELETED",		cursor.getInt(cursor.getColumnIndex("F_IS_DELETED")));
			map.put("F_PERIOD",		    cursor.getString(cursor.getColumnIndex("F_PERIOD")));
			map.put("F_TEMPERATURE",	cursor.getString(cursor.getColumnIndex("F_TEMPERATURE")));
			map.put("Soil_QR_Time",	    cursor.getString(cursor.getColumnIndex("Soil_QR_Time")));
			map.put("Agriculture_QR_Time",	cursor.getString(cursor.getColumnIndex("Agriculture_QR_Time")));
			// Header values are read from the first attribute row of the object (isHeader 1, index
			// 1) and merged flat into the object map, so a field name equal to an object key would
			// overwrite it.
			if (withAttr) {
				Map<String, Object> attr = getAttributeByIDMap(cursor.getString(cursor.getColumnIndex("PK_ID")), 1, 1);
                map.putAll(attr);
			}
			list.add(map);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}

	private static List<Map<String, Object>> _getObjectsWithAttrValue(String sql, String[] args) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Field definitions are loaded once, before the connection is opened, and reused for every
		// object row.
		List<Map<String, Object>> fields = FieldsManage.getFieldsWithoutType(Constants.ATTR_TYPE_TAKE_PHOTO);
		SDKTaskDataDBHelper.getInstance()._open();
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PK_ID", 			cursor.getString(cursor.getColumnIndex("PK_ID")));
			map.put("F_NAME", 			cursor.getString(cursor.getColumnIndex("F_NAME")));
			map.put("F_GEOMETRY", 		cursor.getString(cursor.getColumnIndex("F_GEOMETRY")));
			map.put("F_GEOMETRY_TYPE",	cursor.getInt(cursor.getColumnIndex("F_GEOMETRY_TYPE")));	
			map.put("F_CENTER_LON", 	cursor.getDouble(cursor.getColumnIndex("F_CENTER_LON")));
			map.put("F_CENTER_LAT", 	cursor.getDouble(cursor.getColumnIndex("F_CENTER_LAT")));
			map.put("F_CENTER_ALTITUDE",cursor.getDouble(cursor.getColumnIndex("F_CENTER_ALTITUDE")));
			map.put("F_PHOTONUM",		cursor.getInt(cursor.getColumnIndex("F_PHOTONUM")));
			map.put("F_ATTR_NUM",		cursor.getInt(cursor.getColumnIndex("F_ATTR_NUM")));
			map.put("F_IS_FINISH",		cursor.getInt(cursor.getColumnIndex("F_IS_FINISH")));
			map.put("F_IS_NEW",		    cursor.getInt(cursor.getColumnIndex("F_IS_NEW")));
			map.put("F_TIME",		    cursor.getString(cursor.getColumnIndex("F_TIME")));
			map.put("F_IS_DELETED",		cursor.getInt(cursor.getColumnIndex("F_IS_DELETED")));
			map.put("F_PERIOD",		    cursor.getString(cursor.getColumnIndex("F_PERIOD")));
			map.put("F_TEMPERATURE",	cursor.getString(cursor.getColumnIndex("F_TEMPERATURE")));
			
			// Attribute values for all rows of the object are merged into the object map;
			// dictionary-coded select fields arrive already translated.
			Map<String, Object> attr = getAttrValueByID(fields, cursor.getString(cursor.getColumnIndex("PK_ID")),1);
            map.putAll(attr);
			list.add(map);
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}

	/**
	 * 筛选类型
	 * @param oid
	 * @param types
	 * @param index
	 * @return
	 */
	public static List<Map<String,Object>> getAttributeByIDAndType(String oid,String[] types, int index){
		// The object's sample type widens the field filter: type "3" admits fields tagged "1", "2"
		// or "3", any other type admits fields of its own type plus "3".
		String F_SampleType = FieldsManage.getSampleType(oid);
		String[] sampleTypes;
		if (F_SampleType.equals("3")){
			sampleTypes = new String[]{"1","2","3"};
		}else{
			sampleTypes = new String[]{F_SampleType,"3"};
		}
		List<Map<String, Object>> list = FieldsManage.getFieldsByTypes(types, sampleTypes);
		SDKTaskDataDBHelper.getInstance()._open();
		// LIMIT offset,count picks by position in F_INDEX order, not by F_INDEX value: index 2
		// gives offset 1 and returns the second row.
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc limit ?,? ";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid,  String.valueOf(index-1),"1"});
		// When the query finds no row the cursor is still non-null, so the field maps come back
		// with no F_VALUE key at all rather than an empty string.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : list) {
					String field = map.get("F_NAME").toString();
					// getString on a NULL column yields null, so F_VALUE can be null for an
					// unfilled field.
					map.put("F_VALUE", cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		} else {
			for (Map<String, Object> map : list) {
				map.put("F_VALUE", "");
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;

	}

	/**
	 * 暂无样品
	 */
	public static List<Map<String, Object>> getAttributeByIDWithoutType(String oid, int type, int index) {
		// Sample type is read before opening the connection here, since FieldsManage does its own
		// lookup.
		String F_SampleType = FieldsManage.getSampleType(oid);
		//获取到点是否能记录样品的位置信息
		SDKTaskDataDBHelper.getInstance()._open();
		// The current GPS fix is used to prefill the measured coordinates; with no fix this step
		// is skipped and stored values stay as they are.
		IPoint location = GPSControl.getInstance().getCurrentLocation(CommonModule.getAppContext());
		if (location != null) {
			// CASE keeps any F_FactLat/F_FactLon already present and writes the fix only into
			// empty or NULL ones, rounded to four decimals; Y is written as latitude and X as
			// longitude. The numbers are formatted into the SQL text while the object id is bound.
			String sqlSetLatLon = "update DAT_ATTRIBUTES set F_FactLat= (CASE when (F_FactLat IS NULL OR F_FactLat='') then '" +
					String.format("%.4f", location.Y()) +"' else F_FactLat end), F_FactLon= (CASE when (F_FactLon IS NULL OR F_FactLon='') then '" +
					String.format("%.4f", location.X()) +"' else F_FactLon end)   where FK_OBJECT=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sqlSetLatLon, new String[]{oid});
		}
		SDKTaskDataDBHelper.getInstance()._close();
		SDKTaskDataDBHelper.getInstance()._open();
		boolean isAbandoned = false;
		// Only the first attribute row's F_IsAbandoned decides the flag; any non-empty value other
		// than "0" counts as abandoned.
		String sqlStr = "select F_IsAbandoned from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursorAbandon = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sqlStr, new String[]{oid});
		if (cursorAbandon != null) {
			if (cursorAbandon.moveToNext()) {
				String abandonedValue = cursorAbandon.getString(0);
				if (abandonedValue != null && !abandonedValue.isEmpty() && !abandonedValue.equals("0")) {
					isAbandoned = true;
				} else {
					isAbandoned = false;
				}
			}
		}
		SDKTaskDataDBHelper.getInstance()._close();
		String[] types;
		if (F_SampleType.equals("3")) {
			types = new String[]{"1", "2", "3"};
		} else {
			types = new String[]{F_SampleType, "3"};
		}
		String[] ABTypes;
		// Abandoned objects get fields tagged "2" or "3", others fields tagged "1" or "3", passed
		// to FieldsManage as a third filter beside edit type and sample type.
		if (isAbandoned) {
			ABTypes = new String[]{"2", "3"};
		} else {
			ABTypes = new String[]{"1", "3"};
		}
		// The int type is wrapped in a one-element array to fit the multi-type filter of
		// getFields.
		List<Map<String, Object>> list = FieldsManage.getFields(new String[]{String.valueOf(type)}, types, ABTypes);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc limit ?,? ";
		// As in getAttributeByIDAndType, index is a 1-based position in F_INDEX order, so index 1
		// reads the first row.
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{oid, String.valueOf(index - 1), "1"});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : list) {
					String field = map.get("F_NAME").toString();
					map.put("F_VALUE", cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		} else {
			for (Map<String, Object> map : list) {
				map.put("F_VALUE", "");
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}

	/**
	 * 以当前位置填写实际坐标并计算位置偏移
	 * @param oid
	 */
	public static void insertDefaultAttr(String oid){
		SDKTaskDataDBHelper.getInstance()._open();
		// Columns come back as F_Lon, F_Lat, F_FactLon and a fourth one aliased F_PositionOffset;
		// only positions 0 to 2 are read below.
		String selectSQL = "select F_Lon,F_Lat, F_FactLon,F_FactLat F_PositionOffset from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(selectSQL, new String[]{oid});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A row counts as unfilled when its F_FactLon (position 2) is NULL or empty; rows
				// already holding a value are left alone.
				if (cursor.getString(2)==null || cursor.getString(2).equals("")) {
					// The location is fetched per unfilled row; if it is null nothing is written
					// for that row.
					IPoint location = GPSControl.getInstance().getCurrentLocation(CommonModule.getAppContext());
					if (location != null) {

						// The update targets every row of the object, not just the current one, so
						// all rows receive the same coordinates.
						String sqlSetLatLon = "update DAT_ATTRIBUTES set F_FactLat=?, F_FactLon=? where FK_OBJECT=?";
						SDKTaskDataDBHelper.getInstance().DB.execSQL(sqlSetLatLon, new String[]{
								String.format("%.4f", location.Y()),
								String.format("%.4f", location.X()),
								oid
						});

						// The planned point is built from F_Lon and F_Lat as x and y; a NULL or
						// non-numeric value makes parseDouble throw, which this method does not
						// catch.
						IPoint plannedPoint = new Point(Double.parseDouble(cursor.getString(0)),Double.parseDouble(cursor.getString(1)));
						double dis = MapMath.getDistance2Points(location,plannedPoint);

						// The offset is stored as text with four decimals, e.g. a distance of
						// 12.345678 becomes "12.3457", again on every row of the object.
						sqlSetLatLon = "update DAT_ATTRIBUTES set F_PositionOffset=? where FK_OBJECT=?";
						SDKTaskDataDBHelper.getInstance().DB.execSQL(sqlSetLatLon, new String[]{
                                String.format("%.4f", dis),
								oid
						});
					}
				}
			};
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}

	public static List<Map<String,Object>> getAttributeByID(String oid, int isHeader, int index){
		// isHeader is passed straight to FieldsManage.getFields, which selects the field list; the
		// same LIMIT position rule applies as in the other readers.
		List<Map<String, Object>> list = FieldsManage.getFields(isHeader);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?  order by F_INDEX asc limit ?,? ";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid,  String.valueOf(index-1),"1"});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : list) {
					String field = map.get("F_NAME").toString();
					map.put("F_VALUE", cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		} else {
			for (Map<String, Object> map : list) {
				map.put("F_VALUE", "");
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}

	/**
	 * Returns a flat field-name-to-value map instead of per-field maps, with NULL columns turned
	 * into empty strings.
	 */
	public static Map<String,Object> getAttributeByIDMap(String oid, int isHeader, int index){
		List<Map<String, Object>> fields = FieldsManage.getFields(isHeader);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc limit ?,? ";
		// The LIMIT count equals index, so index 1 reads one row at offset 0, while index 2 reads
		// up to two rows from offset 1; later rows overwrite earlier values in the map.
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, String.valueOf(index - 1), String.valueOf(index)});
		Map<String, Object> mapAttr = new HashMap<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map map : fields) {
					String field = map.get("F_NAME").toString();
					mapAttr.put(field, cursor.isNull(cursor.getColumnIndex(field)) ? "" : cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return mapAttr;
	}

	//获取当前点位坐标点二维码信息
	public static List<String> getQrCode(String oid) {
		List<String> qrCodes = new ArrayList<>();
		String argCode = null;
		String soilCode = null;
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select Agriculture_QR_Time,Soil_QR_Time  from DAT_OBJECTS where PK_ID=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{oid});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// With no matching object both codes stay null and are then generated below.
				argCode = cursor.getString(0);
				soilCode = cursor.getString(1);
			}
		}
		cursor.close();
		// A missing value, an empty string or the literal text "null" all count as absent; a fresh
		// timestamp is generated, stored and also written to F_TIME.
		if ((argCode == null) || (argCode.equals("null")) || (argCode.equals(""))) {
			argCode = Tools.getNowTime();
			sql = "update DAT_OBJECTS set Agriculture_QR_Time=? ,F_TIME=?   where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{argCode, argCode, oid});
		}
		if ((soilCode == null) || (soilCode.equals("null")||soilCode.equals(""))) {
			soilCode = Tools.getNowTime();
			// The soil timestamp is handled separately, so one call can refresh either or both;
			// when both are generated they may differ by the time between the two getNowTime
			// calls.
			sql = "update DAT_OBJECTS set  Soil_QR_Time=?  ,F_TIME=?  where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{soilCode, soilCode, oid});
		}
		qrCodes.add(argCode);
		qrCodes.add(soilCode);
		SDKTaskDataDBHelper.getInstance()._close();
		return qrCodes;
	}

	/**
	 * Overwrites both QR columns with the given values without touching F_TIME.
	 */
	public static void setQrCode(String oid, String agricultureCode,String soilCode) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "update DAT_OBJECTS set Agriculture_QR_Time=?,Soil_QR_Time=?  where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{agricultureCode, soilCode, oid});
		SDKTaskDataDBHelper.getInstance()._close();
	}

	/**
	 * 根据ID和序号获取某一条属性
	 * @param fields
	 * @param oid
	 * @param isHeader
	 * @return
	 */
	public static Map<String,Object> getAttrValueByID(List<Map<String, Object>> fields, String oid, int isHeader){
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid});
		Map<String, Object> mapAttr = new HashMap<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : fields) {
					String field = map.get("F_NAME").toString();
					String value = cursor.isNull(cursor.getColumnIndex(field)) ? "" : cursor.getString(cursor.getColumnIndex(field));
					// Fields without a dictionary reference (null, empty or the text "null") keep
					// their raw stored value.
					if (map.get("F_DIC") == null || map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null")){
						mapAttr.put(field, value);
					}else{
						// Only single- and multi-select fields are translated through DICManage;
						// F_EDIT_TYPE must hold an integer string or parseInt throws.
						if (Integer.parseInt(map.get("F_EDIT_TYPE").toString())== Constants.ATTR_TYPE_MULTIPILT_SELECT || Integer.parseInt(map.get("F_EDIT_TYPE").toString())== Constants.ATTR_TYPE_SINGLE_SELECT){
							mapAttr.put(field, DICManage.getValues(map.get("F_DIC").toString(), value));
						}else{
							mapAttr.put(field, value);
						}
					}
				}
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return mapAttr;
	}

	/**
	 * 根据ID获取所有属性
	 * @param oid
	 * @param isHeader
	 * @return
	 */
	public static List<Map<String,Object>> getAttributeItemsByID(String oid, int isHeader){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> fields = FieldsManage.getFields(isHeader);
		SDKTaskDataDBHelper.getInstance()._open();
		
		Cursor cursor;
		// For the header (isHeader 1) only the first row by F_INDEX is read; any other value reads
		// all rows in order.
		if (isHeader == 1) {
			String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc limit ?,? ";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, "0", "1"});
		}
		else {
			String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid});
		}
		// The finally block closes the cursor and connection even when a column lookup throws.
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> mapAttr = new HashMap<String, Object>();
			
				for (Map map : fields) {
					String field = map.get("F_NAME").toString();
					mapAttr.put(field, cursor.getString(cursor.getColumnIndex(field)));
				}
				mapAttr.put("F_INDEX", cursor.getString(cursor.getColumnIndex("F_INDEX")));
				list.add(mapAttr);
			}
		} finally {
			cursor.close();
			SDKTaskDataDBHelper.getInstance()._close();
		}
		return list;
	}
	
	/**
	 * 检查必填项所有属性是否填写完毕
	 * @return
	 */
	public static boolean checkRequiredReady(String oid, int index) {
		boolean result = true;
		// Required fields are taken from FieldsManage.getRequiredFields with mode 2 for this
		// object.
		List<Map<String, Object>> list = FieldsManage.getRequiredFields(2, oid);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?  and F_INDEX=? ";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, String.valueOf(index)});
		
		if (cursor != null) {
			if (cursor.moveToNext()) { //存在记录

				for (Map map : list) {
					String field = map.get("F_NAME").toString();
					String value = cursor.getString(cursor.getColumnIndex(field));
					// Null and empty strings fail the check; the first missing field ends the loop
					// with false.
					if (value == null || value == "" || value.length() <= 0) {
						result = false;
						break;
					}
				}
			}
			else { //不存在记录
				// A missing row also counts as not ready.
				result = false;
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return result;
	}
	
	/**
	 * 检查更新的所有地物是否都已完成
	 * @return
	 */
	public static boolean checkAllOforUpdateIsFinish(String updateTime) {
		boolean finish = false;
		String sql;
		String[] args;
		if (updateTime == null) {
				args = new String[] {};
				sql = "select count(*) from VW_OBJECTS where  F_GEOMETRY NOT NUll  and F_IS_FINISH='1'";
		}
		else {
				// The status is bound as a parameter here but written inline in the untimed
				// branch; both compare against '1'.
				args = new String[] {updateTime,"1"};
				sql = "select count(*) from VW_OBJECTS where F_TIME>? and F_GEOMETRY NOT NUll and F_IS_FINISH=?";
		}
		
		SDKTaskDataDBHelper.getInstance()._open();
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count == 0) {
					finish = true;
				}
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return finish;
	}
	
	/**
	 * 检查必填项所有属性是否填写完毕
	 * @return 0:头记录未完成 1:完成 2:项记录未完成
	 */
	public static int checkRequiredReady(String oid) {
		int result = 1;
		List<Map<String, Object>> listHeader = FieldsManage.getRequiredFields(1, oid);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?  and F_INDEX=? ";
		// Header check: result becomes 0 when row 1 is missing or any required header field is
		// empty.
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, "1"});
		
		if (cursor != null) {
			if (cursor.moveToNext()) { //存在记录

				for (Map<String, Object> map : listHeader) {
					String field = map.get("F_NAME").toString();
					String value = cursor.getString(cursor.getColumnIndex(field));
					if (value == null || value == "" || value.length() <= 0) {
						result = 0;
						break;
					}
				}
			}
			else { //不存在记录
				result = 0;
			}
		}
		cursor.close();
		
		// The item check runs after the header check and can overwrite its result: a missing
		// header field (0) together with a missing item field yields 2.
		List<Map<String, Object>> listItem = FieldsManage.getRequiredFields(0, oid);
		// The attribute count is used as the F_INDEX of the last item row; with 3 rows, the row
		// with F_INDEX 3 is checked.
		int sum = getAttrCount(oid);
		sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?  and F_INDEX=? ";
		Cursor cursorItem = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, String.valueOf(sum)});
		
		if (cursorItem != null) {
			// If that last row does not exist the item check is skipped and the header result
			// stands.
			if (cursorItem.moveToNext()) { //存在记录
				
				for (Map<String, Object> map : listItem) {
					String field = map.get("F_NAME").toString();
					String value = cursorItem.getString(cursorItem.getColumnIndex(field));
					if (value == null || value == "" || value.length() <= 0) {
						// The loop does not break, but every empty field sets the same value 2.
						result = 2;
					}
				}
			}
		}
		cursorItem.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return result;
	}
	
	/**
	 * 以项记录第一条填充头记录
	 */
	public static void fillHeader() {
		List<Map<String, Object>> objects = getALLObjects(false);
		for (int i=0; i<objects.size(); i++) {
			Map<String, Object> obj = objects.get(i);
			// getAttributeByID with isHeader 1 and index 1 yields the header field list with
			// F_VALUE taken from the first row by F_INDEX.
			List<Map<String,Object>> headerAttr = getAttributeByID(obj.get("PK_ID").toString(), 1, 1);
			// For fields A and B the statement becomes "update DAT_ATTRIBUTES set A=? , B=? where
			// FK_OBJECT=?" with arguments value A, value B, object id.
			String sql = "update DAT_ATTRIBUTES set ";
			List<String> args = new ArrayList<String>();
			for (int j=0; j<headerAttr.size(); j++) {
				if (j != 0)
					sql += " , ";
				sql += headerAttr.get(j).get("F_NAME").toString() + "=?";
				// String.valueOf turns a missing F_VALUE into the text "null", which is then
				// written as that string.
				args.add(String.valueOf(headerAttr.get(j).get("F_VALUE")));
			}
			SDKTaskDataDBHelper.getInstance()._open();
			// With no header fields there is nothing to set, so no statement is run for that
			// object.
			if (headerAttr.size() > 0) {
				sql += " where FK_OBJECT=?";
				args.add(obj.get("PK_ID").toString());
				SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, args.toArray());
			}
			SDKTaskDataDBHelper.getInstance()._close();
		}
	}

	/**
	 * Single-object form of fillHeader; getObjectByID returns null for an unknown id, and obj.get
	 * then throws.
	 */
	public static void fillHeader(String oid) {
		Map<String, Object> obj = getObjectByID(oid, false);
		List<Map<String,Object>> headerAttr = getAttributeByID(obj.get("PK_ID").toString(), 1, 1);
		String sql = "update DAT_ATTRIBUTES set ";
		List<String> args = new ArrayList<String>();
		for (int j=0; j<headerAttr.size(); j++) {
			if (j != 0)
				sql += " , ";
			sql += headerAttr.get(j).get("F_NAME").toString() + "=?";
			args.add(String.valueOf(headerAttr.get(j).get("F_VALUE")));
		}
		SDKTaskDataDBHelper.getInstance()._open();
		if (headerAttr.size() > 0) {
			sql += " where FK_OBJECT=?";
			args.add(obj.get("PK_ID").toString());
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, args.toArray());
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * 根据ID和序号获取某一条属性
	 * @param oid
	 * @param fIndex
	 * @return
	 */
	public static List<Map<String,Object>> getAttributeByID(String oid, String fIndex){
		// Reads the row whose F_INDEX value equals fIndex and attaches its values as F_VALUE to
		// every field from FieldsManage.getFields().
		List<Map<String, Object>> list = FieldsManage.getFields();
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? and F_INDEX=? ";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, fIndex});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : list) {
					String field = map.get("F_NAME").toString();
					map.put("F_VALUE", cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		}
		else {
			for (Map<String, Object> map : list) {
				map.put("F_VALUE", "");
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}
	
	/**
	 * 根据ID和序号获取数据不为空的某一条属性
	 * @param oid
	 * @param fIndex
	 * @return
	 */
	public static List<Map<String,Object>> getNotNullAttributeByID(String oid, String fIndex){
		// Same lookup as getAttributeByID(String, String), but restricted to the fields returned
		// by getRequiredFields in mode 3 for this object; updateAttribute counts empty values in
		// this list to decide completion.
		List<Map<String, Object>> list = FieldsManage.getRequiredFields(3, oid);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? and F_INDEX=? ";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, fIndex});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				for (Map<String, Object> map : list) {
					String field = map.get("F_NAME").toString();
					map.put("F_VALUE", cursor.getString(cursor.getColumnIndex(field)));
				}
			}
		}
		else {
			for (Map<String, Object> map : list) {
				map.put("F_VALUE", "");
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return list;
	}
	
	/**
	 * 获取属性表并转JSON
	 * @param oid
	 * @param isHeader
	 * @param index
	 * @return
	 */
	public static JSONArray gerAttrJson(String oid, Boolean isHeader, int index){
		if (isHeader) {
			return gerAttrJson(oid, 1, 1);
		}
		else {
			return gerAttrJson(oid, 0, index);
		}
	}
	
	/**
	 * 获取属性表并转JSON
	 * @param oid
	 * @param isHeader
	 * @param index
	 * @return
	 */
	public static JSONArray gerAttrJson(String oid, int isHeader, int index){
		// Serializes each field definition with the stored value from one attribute row into a
		// JSON array.
		List<Map<String, Object>> list = FieldsManage.getFields(isHeader);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? order by F_INDEX asc limit ?,?";
		// Same LIMIT rule as getAttributeByIDMap: offset index-1 and count index, so only the
		// cursor's first row, the row at position index, is used.
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid, String.valueOf(index-1), String.valueOf(index)});
		JSONArray jsonArray = new JSONArray();
		
		// With a row present the field's own isEnable and the stored value are used; otherwise the
		// else branch emits isEnable "1" and an empty value.
		if (cursor != null && cursor.moveToNext()) {
			// A JSONException here abandons the remaining fields, so the array may be partial; the
			// else branch catches per field instead.
			try {
				for (Map<String, Object> map : list) {
					JSONObject jsonField = new JSONObject();
					jsonField.put("id", map.get("PK_ID").toString());
					jsonField.put("name", map.get("F_NAME").toString());
					jsonField.put("caption", map.get("F_CAPTION").toString());
					jsonField.put("editType",map.get("F_EDIT_TYPE").toString());
					jsonField.put("isDelete", "0");
					jsonField.put("isHeader", map.get("F_ISHEADER").toString());
					jsonField.put("isEnable", map.get("F_ISENABLE").toString());
					jsonField.put("allowNull", map.get("F_ALLOWNULL").toString());
					// The presence check looks at keys previousLink and nextLink, but the
					// unconditional puts right after overwrite both with F_PREVIOUS_LINK and
					// F_NEXT_LINK.
					if (map.get("previousLink") != null){
						jsonField.put("previousLink", map.get("F_PREVIOUS_LINK").toString());
					}else{
						jsonField.put("previousLink","");
					}
					if (map.get("nextLink") != null){
						jsonField.put("nextLink",  map.get("F_NEXT_LINK").toString());
					}else{
						jsonField.put("nextLink","");
					}
					jsonField.put("previousLink", map.get("F_PREVIOUS_LINK").toString());
					jsonField.put("nextLink", map.get("F_NEXT_LINK").toString());
					// Non-empty dictionary references are expanded into a dictionary string by
					// DICManage.getDICStr.
					if (map.get("F_DIC").toString() == null || map.get("F_DIC").toString() == "" ){
						jsonField.put("dic","");
					}else{
						jsonField.put("dic", DICManage.getDICStr(map.get("F_DIC").toString()));
					}

					String field = map.get("F_NAME").toString();
					// Value is the raw stored text, null for an unfilled column.
					jsonField.put("value", cursor.getString(cursor.getColumnIndex(field)));
					
					jsonArray.put(jsonField);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			for (Map<String, Object> map : list) {
				try {
					JSONObject jsonField = new JSONObject();
					jsonField.put("id", map.get("PK_ID").toString());
					jsonField.put("name", map.get("F_NAME").toString());
					jsonField.put("caption", map.get("F_CAPTION").toString());
					jsonField.put("isDelete", "0");
					jsonField.put("editType", map.get("F_EDIT_TYPE").toString());
					jsonField.put("isHeader", map.get("F_ISHEADER").toString());
					jsonField.put("isEnable", "1");
					jsonField.put("allowNull", map.get("F_ALLOWNULL").toString());
					if (map.get("previousLink") != null){
						jsonField.put("previousLink", map.get("F_PREVIOUS_LINK").toString());
					}else{
						jsonField.put("previousLink","");
					}
					if(map.get("nextLink") != null){
						jsonField.put("nextLink",map.get("F_NEXT_LINK").toString());
					}else{
						jsonField.put("nextLink","");
					}
					// The no-row branch checks F_DIC for null before calling toString, then sends
					// empty references as "".
					if (map.get("F_DIC") != null){
						if (map.get("F_DIC").toString() == "" ){
							jsonField.put("dic","");
						}else{
							jsonField.put("dic", DICManage.getDICStr(map.get("F_DIC").toString()));
						}
					}else{
						jsonField.put("dic","");
					}
					jsonField.put("value", "");
					
					jsonArray.put(jsonField);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		// The whole array is logged at error level on every call.
		Log.e(TAG, jsonArray.toString());
		return jsonArray;
	}
	
	/**
	 * 获取地物的属性条数
	 * @param oid
	 * @return
	 */
	public static int getAttrCount(String oid) {
		int count = 0;
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "select count(*) from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid});
		if (cursor != null) {
			if (cursor.moveToNext()) { 
				count = cursor.getInt(0);
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return count;
	}
	
	/**
	 * 检查地物是否可编辑（采样或照片记录不为0不可编辑）
	 * @param oid
	 * @return
	 */
	public static boolean checkEdit(String oid) {
		SDKTaskDataDBHelper.getInstance()._open();
		int statAttr = 0;
		int numPhoto = 0;
		String sql = "select F_IS_FINISH,F_PHOTONUM from VW_OBJECTS where PK_ID=?";
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid});
		while (cursor.moveToNext()) {
			statAttr = cursor.getInt(0);
			numPhoto = cursor.getInt(1);
		}
		cursor.close();

		SDKTaskDataDBHelper.getInstance()._close();

		if (statAttr == 0 && numPhoto == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates an object row and a first attribute row (F_INDEX 1) only when the id has neither;
	 * otherwise it leaves the database unchanged.
	 */
	protected static void _testCreateNewObjectByID(String oid) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sql_obj = "select * from VW_OBJECTS where PK_ID=?";
		Cursor cursor_obj = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql_obj, new String[] {oid});
		String sql_attr = "select * from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursor_attr = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql_attr, new String[] {oid});
		// Both counts must be zero, so an id that already has an object row but no attribute row
		// gets nothing inserted.
		if (cursor_obj.getCount() == 0 && cursor_attr.getCount() == 0) {
			// New objects take the id as their name, the current time, the helper's period and an
			// empty temperature.
			String sql = "insert into DAT_OBJECTS(PK_ID,F_NAME,F_TIME,F_PERIOD,F_TEMPERATURE) values(?,?,?,?,?)";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
				oid, 
				oid,
				Tools.getNowTime(),
				SDKTaskDataDBHelper.getInstance().getPeriod(),
				""
			});

				sql = "insert into DAT_ATTRIBUTES(FK_OBJECT,F_INDEX) values(?,?)";
				SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
						oid,
						"1"
				});
		}
		cursor_obj.close();
		cursor_attr.close();
		SDKTaskDataDBHelper.getInstance()._close();
	}

	/**
	 * 更新地物
	 * @param oid
	 * @param lon
	 * @param lat
	 * @param altitude
	 * @param geometryType
	 * @param geometry
	 */
	public static void updateObject(String oid, double lon, double lat, double altitude, int geometryType,
			String geometry) {
		_testCreateNewObjectByID(oid);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "update DAT_OBJECTS set F_CENTER_LON=?,F_CENTER_LAT=?,F_CENTER_ALTITUDE=?,F_GEOMETRY_TYPE=?,F_GEOMETRY=?,F_TIME=? where PK_ID=?";
		// Coordinates are formatted with %.6f, e.g. 116.3912345 becomes "116.391235", and bound as
		// text.
		String sLon = String.format("%.6f", lon);
		String sLat = String.format("%.6f", lat);
		String sAl = String.format("%.6f", altitude);
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
			sLon, sLat, sAl, String.valueOf(geometryType), geometry,
			Tools.getNowTime(),
			oid
		});
		// Listeners are notified after the connection is closed, then task info is refreshed last.
		SDKTaskDataDBHelper.getInstance()._close();
		for (ObjectChangedListener listener : SDKTaskDataDBHelper.getInstance().objectChangedListener) {
			listener.objectChenged(oid);
		}
		SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
	}

	/**
	 * Uses DB without opening it, so it must be called while the connection is open, as
	 * updateAttribute does.
	 */
	public static boolean hasAttrRecord(String oid) {
		boolean result = false;
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=?";
		String[] args = new String[] {String.valueOf(oid)};
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Matches by F_INDEX value; same open-connection requirement as the single-argument overload.
	 */
	public static boolean hasAttrRecord(String oid, int index) {
		boolean result = false;
		String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? and F_INDEX=?";
		String[] args = new String[] {String.valueOf(oid),String.valueOf(index)};
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		if (cursor.moveToNext()) {
			result = true;
		}
		cursor.close();
		return result;
	}
	/**
	 * 更新或添加属性
	 * @param oid
	 * @param field
	 * @param value
	 * @param isHeader
	 * @param index
	 */
	public static void updateAttribute(String oid, String field, String value, boolean isHeader, int index) {
		// Ensures the object and its first attribute row exist before the write.
		_testCreateNewObjectByID(oid);
		SDKTaskDataDBHelper.getInstance()._open();
		String sql;
		//更新属性
		if (hasAttrRecord(oid, index)) {
			// 头记录字段写入对象的每条记录，项记录字段只写入第index条
			sql = "update DAT_ATTRIBUTES set "+field+"=? where FK_OBJECT=? and (F_INDEX=? or ?=1)";
			// The trailing "?=1" is bound to 1 for header fields, which makes the condition true
			// for every row of the object; for item fields it is 0, so only the row with F_INDEX
			// equal to index changes.
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new Object[] {
					value,
					oid,
					index,
					isHeader ? 1 : 0
			});
		} else {
			// When no row has that F_INDEX a new row is inserted with just this field, the object
			// id and the index.
			sql = "insert into DAT_ATTRIBUTES("+field+",FK_OBJECT,F_INDEX) values(?,?,?) ";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
					value,
					oid,
					String.valueOf(index)
			});
		}
		// Marking the object abandoned with "1" sets F_IS_FINISH to "2" straight away.
		if (field.equals("F_IsAbandoned") && value.equals("1")) {
			sql = "update DAT_OBJECTS set F_IS_FINISH=? , F_TIME=? where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
					"2",
					Tools.getNowTime(),
					oid
			});
		}
		// The flag is re-read from the first attribute row, so it reflects the write just made.
		boolean isAbandoned = false;
		sql = "select F_IsAbandoned from DAT_ATTRIBUTES where FK_OBJECT=?";
		Cursor cursorAbandon = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{oid});
		if (cursorAbandon != null) {
			if (cursorAbandon.moveToNext()) {
				String abandonedValue = cursorAbandon.getString(0);
				if (abandonedValue != null && !abandonedValue.isEmpty() && !abandonedValue.equals("0")) {
					isAbandoned = true;
				} else {
					isAbandoned = false;
				}
			}
		}

		// For objects not abandoned, completion is recomputed from the required fields of the row
		// at index.
		if (!isAbandoned) {
			//检查表是否填满，然后改是否填完
			List<Map<String, Object>> list = getNotNullAttributeByID(oid, String.valueOf(index));
			int numNull = 0;
			for (Map map : list) {
				if (map.get("F_VALUE") == null || map.get("F_VALUE").equals("")) {
					numNull ++;
				}
			}
			String stat;
			// No empty required value gives status "2", one or more gives "1"; for example two
			// empty fields give "1".
			if (numNull == 0) {
				stat = "2";
			} else {
				stat = "1";
			}
			sql = "update DAT_OBJECTS set F_IS_FINISH=? , F_TIME=? where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{
					stat,
					Tools.getNowTime(),
					oid
			});
		}
		// Changing the crop type rewrites one character of the agriculture code on every attribute
		// row.
		if (field.equals("F_FactCropType")) {
			String AgricultureCode = "";
			String sql_getAgricultureCode = "select F_AgricultureCode from DAT_ATTRIBUTES where FK_OBJECT=?";
			Cursor cursorCode = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql_getAgricultureCode, new String[]{oid});
			if (cursorCode != null) {
				while (cursorCode.moveToNext()) {
					try {
						AgricultureCode = cursorCode.getString(0);
						StringBuilder sb = new StringBuilder(AgricultureCode);
						int len = AgricultureCode.length();
						// The character three places from the end is replaced by the new value:
						// code "ABCDEF" with value "X" becomes "ABCXEF". A NULL code or one
						// shorter than three characters throws, and the exception is swallowed.
						sb.replace(len-3,len-2,value);
						AgricultureCode = sb.toString();
					}catch (Exception e){

					}
				}
			}
			// The code from the last row read is written to all rows of the object.
			String sql1 = "update DAT_ATTRIBUTES set F_AgricultureCode=? where FK_OBJECT=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql1, new String[]{
					AgricultureCode,
					oid
			});
		}

		// Editing either measured coordinate recomputes the offset, but only once both F_FactLon
		// and F_FactLat are filled.
		if (field.equals("F_FactLon") || field.equals("F_FactLat"))  {
			String selectSQL = "select F_Lon,F_Lat, F_FactLon,F_FactLat, F_PositionOffset from DAT_ATTRIBUTES where FK_OBJECT=?";
			Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(selectSQL, new String[]{oid});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (cursor.getString(2) != null && !cursor.getString(2).equals("")
							&& cursor.getString(3) != null && !cursor.getString(3).equals("")
							) {
						// Planned and actual points are built as (lon, lat); the distance is
						// stored with four decimals on every row of the object.
						IPoint plannedPoint = new Point(Double.parseDouble(cursor.getString(0)),Double.parseDouble(cursor.getString(1)));
						IPoint actualPoint = new Point(Double.parseDouble(cursor.getString(2)),Double.parseDouble(cursor.getString(3)));
						double dis = MapMath.getDistance2Points(actualPoint,plannedPoint);

						String sqlSetLatLon = "update DAT_ATTRIBUTES set F_PositionOffset=? where FK_OBJECT=?";
						SDKTaskDataDBHelper.getInstance().DB.execSQL(sqlSetLatLon, new String[]{
								String.format("%.4f", dis),
								oid
						});
					}
				}
			}
		}
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * 更新的批量属性
	 * @param oid
	 * @param fieldNames
	 * @param fieldValues
	 */
	public static void updateAttributes(String oid, String[] fieldNames, String[] fieldValues) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "update DAT_ATTRIBUTES set ";
		// len is the index of the last pair, which is written without the trailing comma.
		int len = fieldNames.length-1;
		String[] args = new String[fieldNames.length + 1];
		for (int i=0; i<len; i++) {
			sql += fieldNames[i] + "=?,";
			args[i] = String.valueOf(fieldValues[i]);
		}
		// For names [A, B] the statement becomes "update DAT_ATTRIBUTES set A=?,B=? where
		// FK_OBJECT=?" with arguments value A, value B, object id.
		sql += fieldNames[len] + "=? where FK_OBJECT=?";
		args[len] = String.valueOf(fieldValues[len]);
		args[len + 1] = oid;
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, args);
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * 创建新的属性
	 * @param oid
	 * @param fieldNames
	 * @param fieldValues
	 */
	public static void createAttr(String oid, String[] fieldNames, String[] fieldValues) {
		// The new row is numbered one past the current count, so an object with 2 rows gets
		// F_INDEX 3.
		int index = getAttrCount(oid)+1;
		SDKTaskDataDBHelper.getInstance()._open();
		String sql = "insert into DAT_ATTRIBUTES(";
		for (int i=0; i<fieldNames.length; i++) {
			sql += fieldNames[i] + ",";
		}
		// Columns are listed in the order of fieldNames followed by FK_OBJECT and F_INDEX; values
		// are bound in the same order, so fieldValues must be at least as long as fieldNames.
		sql += "FK_OBJECT,F_INDEX)values(";
		String[] args = new String[fieldValues.length + 2];
		for (int i=0; i<fieldValues.length; i++) {
			sql += "?,";
			args[i] = String.valueOf(fieldValues[i]);
		}
		sql += "?,?)";
		args[fieldValues.length] = oid;
		args[fieldValues.length + 1] = String.valueOf(index);
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, args);
		SDKTaskDataDBHelper.getInstance()._close();
	}
	
	/**
	 * 删除地物
	 * @param oid
	 */
	public static void deleteObject(String oid, boolean hard) {
		SDKTaskDataDBHelper.getInstance()._open();
		// Hard deletion removes photos, attribute rows and the object row; soft deletion only sets
		// F_IS_DELETED, which the getObjects query filters out.
		if (hard) {
			PhotoManage._deletePhotoByObject(oid);
			String sql = "delete from DAT_ATTRIBUTES where FK_OBJECT=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {oid});
			sql = "delete from DAT_OBJECTS where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {oid});
		}
		else {
			String updateSql = "update DAT_OBJECTS set F_IS_DELETED=? where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(updateSql, new String[] {"1", oid});
		}
		SDKTaskDataDBHelper.getInstance()._close();
		// Task info is refreshed after the connection is closed, for both kinds of deletion.
		SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
	}
	
	/**
	 * 清除地物表属性
	 * @param oid
	 */
	public static void clearEditableAttr(String oid) {
		SDKTaskDataDBHelper.getInstance()._open();
		PhotoManage._deletePhotoByObject(oid);
		List<Map<String, String>> editableAttr = FieldsManage.getEditableAttrs();
		String sql = "update DAT_ATTRIBUTES set ";
		for (Map<String, String> map : editableAttr) {
			// Each editable field is set to the empty string literal, giving "update
			// DAT_ATTRIBUTES set A='',B=''," before the trailing comma is removed.
			sql += map.get("F_NAME") + "=" + "'',";
		}
		sql = sql.substring(0, sql.length()-1);
		sql += "where FK_OBJECT=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {oid});
		String sqlUpdate = "update DAT_OBJECTS set F_IS_FINISH='0',F_TIME=? where PK_ID=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sqlUpdate, new String[] {
			Tools.getNowTime(),
			oid
		});
		SDKTaskDataDBHelper.getInstance()._close();
		SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
	}

    /**
     * 是否服务器拉取的地物
     * @param oid
     * @return
     */
    public static boolean isRemoteObject(String oid) {
    	boolean result = true;
    	String sql = "select * from DAT_OBJECTS where PK_ID=?";
    	SDKTaskDataDBHelper.getInstance()._open();
    	Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {oid});
    	int isnew = 0;
    	if (cursor.moveToNext()) {
    		isnew = cursor.getInt(cursor.getColumnIndex("F_IS_NEW"));
    	}
    	cursor.close();
    	SDKTaskDataDBHelper.getInstance()._close();
    	if (isnew != 0)
    		result = false;
        return result;
    }

    /**
     * 插入服务器新拉的地物数据
     * @param data
     * @param type 1.直接替换 2.数据对比替换
     */
    public static void insertOnLineObject(JSONArray data, int type) {
    	if(data.length() <= 0)
    		return;
    	SDKTaskDataDBHelper.getInstance()._open();
    	// All rows run in one transaction that is always marked successful, so rows that threw are
    	// skipped while the others are committed.
    	SDKTaskDataDBHelper.getInstance().getDB().beginTransaction();
    	
    	String sqlFields = "PK_ID,F_NAME,F_GEOMETRY_TYPE,F_GEOMETRY,F_IS_FINISH,F_IS_NEW,F_IS_DELETED,F_TIME,F_CENTER_LON,F_CENTER_LAT,F_CENTER_ALTITUDE,F_PERIOD,F_TEMPERATURE,Soil_QR_Time,Agriculture_QR_Time";
    	for (int i=0; i<data.length(); i++) {
    		JSONObject row;
    		try {
    			row = data.getJSONObject(i);
    			// This insert statement is also the one executed in the not-found branch of the
    			// compare mode.
    			String sql = "insert into DAT_OBJECTS ("+sqlFields+") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    		String wkt = row.getString(JSONConstants.OBJECTS_F_GEOMETRY);
	    		String geoType = row.getString(JSONConstants.OBJECTS_F_GEOMETRY_TYPE);
	    		IPoint centerPoint = null;
	    		// Geometry type "1" is parsed as a point, "3" as a polyline and "5" as a polygon;
	    		// the center of the parsed shape becomes F_CENTER_LON/F_CENTER_LAT. Any other type
	    		// starts at (0, 0).
	    		if (geoType.equals("1")) {
	    			centerPoint = FormatConvert.WKTToPoint(wkt);
	    		}
	    		else if (geoType.equals("3")) {
	    			IPolyline polyline = FormatConvert.WKTToPolyline(wkt);
	    			centerPoint = polyline.CenterPoint();
	    		}
	    		else if (geoType.equals("5")) {
	    			IPolygon polygon = FormatConvert.WKTToPolygon(wkt);
	    			centerPoint = polygon.CenterPoint();
	    		}
	    		else {
	    			centerPoint = new Point(0, 0);
	    		}
	    		// If parsing left no center, the WKT keyword decides the parser instead, and (0,
	    		// 0) is the final fallback.
	    		if (centerPoint == null) {
	    			if (wkt.contains("POINT")) {
	    				centerPoint = FormatConvert.WKTToPoint(wkt);
	    			}
	    			else if (wkt.contains("MULTILINESTRING")) {
	    				IPolyline polyline = FormatConvert.WKTToPolyline(wkt);
		    			centerPoint = polyline.CenterPoint();
	    			}
	    			else if (wkt.contains("MULTIPOLYGON")) {
	    				IPolygon polygon = FormatConvert.WKTToPolygon(wkt);
		    			centerPoint = polygon.CenterPoint();
	    			}
	    			if (centerPoint == null) {
	    				centerPoint = new Point(0, 0);
	    			}
	    		}
	    		// F_TIME falls back to the create time when the row's value is missing, empty or
	    		// the text "null".
	    		String time = null;
	    		if (row.getString(JSONConstants.OBJECTS_F_TIME) == null || row.getString(JSONConstants.OBJECTS_F_TIME).equals("") || row.getString(JSONConstants.OBJECTS_F_TIME).equals("null")) {
	    			time = row.getString(JSONConstants.OBJECTS_F_CREATE_TIME);
	    		}
	    		else {
	    			time = row.getString(JSONConstants.OBJECTS_F_TIME);
	    		}
	    		String _period = row.getString(JSONConstants.OBJECTS_F_PERIOD);

	    		// The text "null" for the period is stored as an empty string in the insert paths;
	    		// the update path binds the period as received.
	    		if (_period.equals("null")) {
	    			_period = "";
	    		}
	    		if (type == 1) {
	    			sql = "insert into DAT_OBJECTS ("+sqlFields+") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    			// F_TIME is written as a fixed timestamp literal for imported rows, in both
	    			// the insert and update paths.
	    			SDKTaskDataDBHelper.getInstance().getDB().execSQL(sql, new String[] {
		    			row.getString(JSONConstants.OBJECTS_PK_ID),
		    			row.getString(JSONConstants.OBJECTS_F_NAME),
		    			geoType,
		    			wkt,
		    			row.getString(JSONConstants.OBJECTS_F_IS_FINISH),
		    			row.getString(JSONConstants.OBJECTS_F_IS_NEW),
		    			row.getString(JSONConstants.OBJECTS_F_IS_DELETED),
		    			"1900-01-01 14:18:38",
		    			String.valueOf(centerPoint.X()), 
		    			String.valueOf(centerPoint.Y()),
		    			row.getString(JSONConstants.OBJECTS_F_CENTER_ALTITUDE),
		    			_period,
		    			row.getString(JSONConstants.OBJECTS_F_TEMPERATURE),
						row.getString(JSONConstants.OBJECTS_Soil_QR_Time),
						row.getString(JSONConstants.OBJECTS_Agriculture_QR_Time)
		    		});
	    		}
	    		else {
	    			// The existence check decides between updating the row in place and inserting
	    			// it.
	    			String id = row.getString(JSONConstants.OBJECTS_PK_ID);
	    			// hasObject checks existence on the already opened connection.
	    			if (hasObject(id)) {
	    				sql = "update DAT_OBJECTS set F_NAME=?,F_GEOMETRY_TYPE=?,F_GEOMETRY=?, F_IS_FINISH=?,F_IS_NEW=?,F_IS_DELETED=?,F_TIME=?, F_CENTER_LON=?,F_CENTER_LAT=?,F_CENTER_ALTITUDE=?,F_PERIOD=?,F_TEMPERATURE=? ,Soil_QR_Time=?,Agriculture_QR_Time=? where PK_ID=?";
	    				SDKTaskDataDBHelper.getInstance().getDB().execSQL(sql, new String[] {
	    	    			row.getString(JSONConstants.OBJECTS_F_NAME),
	    	    			geoType,
	    	    			wkt,
	    	    			row.getString(JSONConstants.OBJECTS_F_IS_FINISH),
	    	    			row.getString(JSONConstants.OBJECTS_F_IS_NEW),
	    	    			row.getString(JSONConstants.OBJECTS_F_IS_DELETED),
	    	    			"1900-01-01 14:18:38",
	    	    			String.valueOf(centerPoint.X()), 
	    	    			String.valueOf(centerPoint.Y()),
	    	    			row.getString(JSONConstants.OBJECTS_F_CENTER_ALTITUDE),
	    	    			row.getString(JSONConstants.OBJECTS_F_PERIOD),
	    	    			row.getString(JSONConstants.OBJECTS_F_TEMPERATURE),
							row.getString(JSONConstants.OBJECTS_Soil_QR_Time),
							row.getString(JSONConstants.OBJECTS_Agriculture_QR_Time),
	    	    			id
	    	    		});
	    			}
	    			else {
	    				SDKTaskDataDBHelper.getInstance().getDB().execSQL(sql, new String[] {
	    						row.getString(JSONConstants.OBJECTS_PK_ID),
	    		    			row.getString(JSONConstants.OBJECTS_F_NAME),
	    		    			geoType,
	    		    			wkt,
	    		    			row.getString(JSONConstants.OBJECTS_F_IS_FINISH),
	    		    			row.getString(JSONConstants.OBJECTS_F_IS_NEW),
	    		    			row.getString(JSONConstants.OBJECTS_F_IS_DELETED),
	    		    			"1900-01-01 14:18:38",
	    		    			String.valueOf(centerPoint.X()), 
	    		    			String.valueOf(centerPoint.Y()),
	    		    			row.getString(JSONConstants.OBJECTS_F_CENTER_ALTITUDE),
	    		    			_period,
	    		    			row.getString(JSONConstants.OBJECTS_F_TEMPERATURE),
	    		    			row.getString(JSONConstants.OBJECTS_Soil_QR_Time),
	    		    			row.getString(JSONConstants.OBJECTS_Agriculture_QR_Time)
	    		    		});
	    			}
	    		}
    		} catch (Exception e) {
				// Any failure in a row (missing JSON key, unparsable WKT) is logged and that row
				// skipped; the loop continues.
				Log.e(TAG, "数据测试出错");
    		}
    	}
    	SDKTaskDataDBHelper.getInstance().getDB().setTransactionSuccessful();
    	SDKTaskDataDBHelper.getInstance().getDB().endTransaction();
    	SDKTaskDataDBHelper.getInstance()._close();
    }
    
    /**
     * 是否存在该ID的地物
     * @param oid
     * @return
     */
    public static boolean hasObject(String oid) {
    	String sql = "select * from DAT_OBJECTS where PK_ID=?";
		String[] args = new String[] {String.valueOf(oid)};
		Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
    }

	/**
	 * 修改二维码生成时间，服务器同步更新处理
	 * @param F_SampleType
	 * @param time
	 */
	public static void updateQrTime(String F_SampleType, String time, String oid) {
		SDKTaskDataDBHelper.getInstance()._open();
		String sql;
		if (F_SampleType.equals("1")) {
			sql = "update  DAT_OBJECTS set Agriculture_QR_Time =? ,F_TIME=? where PK_ID=? ";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{time, Tools.getNowTime(), oid});
		} else if (F_SampleType.equals("2")) {
			sql = "update  DAT_OBJECTS set Soil_QR_Time =?  ,F_TIME=? where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{time, Tools.getNowTime(), oid});
		} else {
			sql = "update  DAT_OBJECTS set Agriculture_QR_Time =?,Soil_QR_Time =?  ,F_TIME=? where PK_ID=?";
			SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{time, time, Tools.getNowTime(), oid});
		}
			SDKTaskDataDBHelper.getInstance()._close();
			SDKTaskDataDBHelper.getInstance()._updateTaskInfo();
		}

	    /**
     * 获取更新的属性表
     * @param updateTime
     * @return
     */
    public static List<Map<String,Object>> getAttributeForUpdate(String updateTime) {
    	List<Map<String,Object>> Attrs = new ArrayList<Map<String,Object>>();
    	List<Map<String, Object>> listField = FieldsManage.getFields();
    	SDKTaskDataDBHelper.getInstance()._open();
    	
    	Cursor cursor;
    	if (updateTime == null) {
			String sql = "select * from DAT_ATTRIBUTES";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {});
		}
		else {
			// The time filter applies to the owning object's F_TIME in DAT_OBJECTS, not to the
			// attribute row.
			String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT in(select PK_ID from DAT_OBJECTS where F_TIME>?)";
			cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[] {updateTime});
		}
    	
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> attr = new HashMap<String, Object>();
				for (Map map : listField) {
					String field = map.get("F_NAME").toString();
					attr.put(field, cursor.getString(cursor.getColumnIndex(field)));
				}
				attr.put("FK_OBJECT", cursor.getString(cursor.getColumnIndex("FK_OBJECT")));
				Attrs.add(attr);
			}
		}
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
		return Attrs;
    }
    
    /**
     * 删除最后一条属性
     * @param oid
     */
    public static void deleteLastAttr(String oid) {
    	int size = getAttrCount(oid);
    	if (size != 1) {
    		deleteAttr(oid, String.valueOf(size));
    	}
    }
    
    /**
     * 删除属性
     * @param oid
     * @param index
     */
    public static void deleteAttr(String oid, String index) {
    	int indexInt = Integer.parseInt(index);
    	int count = getAttrCount(oid);
    	// Before row 1 is deleted its header values are copied to every row by fillHeader, so the
    	// row that becomes 1 keeps the header.
    	if (indexInt == 1 && count > 1) {
    		fillHeader(oid);
    	}
    	SDKTaskDataDBHelper.getInstance()._open();
    	String sql = "delete from DAT_ATTRIBUTES where FK_OBJECT=? and F_INDEX=?";
		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[] {
			oid, index
		});
    	// With count 4 and index 2 the loop moves F_INDEX 3 to 2, then 4 to 3, in ascending order
    	// so no two rows share an index.
    	for (int i=indexInt; i<count; i++) {
    		sql = "update  DAT_ATTRIBUTES set F_INDEX='"+ i +"' where FK_OBJECT=? and F_INDEX='"+ (i+1) +"'";
    		Log.e("update", sql+",");
    		SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{oid});
    	}
    	SDKTaskDataDBHelper.getInstance()._close();
    }

	/**
	 * 查询有无空geo对象并返回id
	 * @return
	 */
    public static String getNullGeoID() {
    	String sql = "select * from VW_OBJECTS where F_GEOMETRY isNull";
    	SDKTaskDataDBHelper.getInstance()._open();
    	Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(
			sql,new String[0]
		);
    	String oid = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				oid = cursor.getString(cursor.getColumnIndex("PK_ID"));
			}
		}
		cursor.close();
    	SDKTaskDataDBHelper.getInstance()._close();
    	
    	return oid;
    }
    
    /**
     * 检查所有地物是否填写完毕(所有地物)
     * @return oid
     */
    public static String checkObjectReady() {
    	String oid = null;
    	String sql = "select * from VW_OBJECTS";
    	SDKTaskDataDBHelper.getInstance()._open();
    	Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[0]);
    	List<String> pkids = new ArrayList<String>();
    	if (cursor != null) {
			while (cursor.moveToNext()) {
				pkids.add(cursor.getString(cursor.getColumnIndex("PK_ID")));
			}
		}
		// Ids are collected and the connection closed before the loop, which calls
		// checkRequiredReady that opens and closes the connection on its own.
		cursor.close();
		SDKTaskDataDBHelper.getInstance()._close();
    	for (int i=0; i<pkids.size(); i++) {
    		if(ObjectsManage.checkRequiredReady(pkids.get(i)) != 1) {
    			oid = pkids.get(i);
    			break;
    		}
    	}
    	return oid;
    }

}
