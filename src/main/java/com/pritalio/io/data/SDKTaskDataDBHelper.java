/*
 * Keeps one shared handle to the current task's SQLite database and imports a task's objects from
 * a shapefile or a spreadsheet. setTask must run first. It stores the task ID in properties,
 * derives the folder, database and properties paths, has TaskListDBHelper create the task if a
 * file is missing, and sets the period to the current year. _open and _close count nested users,
 * so the file opens on the first _open and closes on the matching last _close, and each query
 * method brackets its work between them. Both imports rebuild DAT_ATTRIBUTES, DIC_ATTRIBUTE_FIELDS
 * and DAT_OBJECTS inside one transaction, then report the new object count to the task list.
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.ExcelTool;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.gdal.ogr.Geometry;

import srs.DataSource.Table.IField;
import srs.DataSource.Table.IFields;
import srs.DataSource.Table.IRecord;
import srs.DataSource.Vector.IFeature;
import srs.DataSource.Vector.IFeatureClass;
import srs.DataSource.Vector.ShapeFileClass;
import srs.Geometry.FormatConvert;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.Point;

public class SDKTaskDataDBHelper {

	/**
	 * Private so the holder class below creates the only instance.
	 */
	private SDKTaskDataDBHelper() {
	};

	/**
	 * Number of _open calls not yet matched by _close; both methods are synchronized, so the count
	 * change and the open or close happen as one step.
	 */
	private AtomicInteger openCounter = new AtomicInteger();

	/**
	 * Null until the first _open; after the last _close it still refers to the closed database.
	 */
	public SQLiteDatabase DB;

	public synchronized void _open() {
		if (openCounter.incrementAndGet() == 1) {
			// filePath is set by setTask, so setTask has to run before the first _open.
			DB = SQLiteDatabase.openOrCreateDatabase(filePath, null);
		}
	}

	public synchronized void _close() {
		// Closes only when the count returns to zero, e.g. open, open, close leaves the count at 1
		// and the database still open.
		if (openCounter.decrementAndGet() == 0) {
			DB.close();
		}
	}

	public SQLiteDatabase getDB() {
		return DB;
	}

	public static SDKTaskDataDBHelper getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The instance is created when getInstance first loads this holder class, and class
	 * initialisation makes that happen once.
	 */
	private static class SingletonHolder {
		private static SDKTaskDataDBHelper instance = new SDKTaskDataDBHelper();
	}

	private String filePath;
	private String dirRasterPath;
	private String dirVectorPath;

	public String getCurrentTask() {
		return taskID;
	}

	public String getDirTask() {
		return dirTask;
	}

	public String getPropPath() {
		return propPath;
	}

	public String getDirVectorPath() {
		return dirVectorPath;
	}

	public String getDirRasterPath() {
		return dirRasterPath;
	}

	public String getFilePath() {
		return filePath;
	}

	private String taskID;
	private String dirTask;
	private String propPath;
	private String period;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * Listeners registered through the two methods below; the contains check keeps a listener from
	 * being added twice.
	 */
	protected List<ObjectChangedListener> objectChangedListener = new ArrayList<ObjectChangedListener>();

	public void setObjectOnChangedListener(ObjectChangedListener objectChangedListener) {
		if (!this.objectChangedListener.contains(objectChangedListener)) {
			this.objectChangedListener.add(objectChangedListener);
		}
	}

	public void removeObjectOnChangedListener(ObjectChangedListener objectChangedListener) {
		if (this.objectChangedListener.contains(objectChangedListener)) {
			this.objectChangedListener.remove(objectChangedListener);
		}
	}

	/**
	 * Sets the period to the current year formatted as four digits.
	 */
	public void setPeriod() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");// 可以方便地修改日期格式
		String time = formatter.format(new Date());
		this.period = time;
	}

	public void setTask(String taskID) {

		// TASK_ID is always written; when the "user" property is non-empty the ID is also stored
		// under that user's name.
		String user = PropertyHelper.getUserProperty("user");
		if (user.isEmpty()) {
			PropertyHelper.setProperty("TASK_ID", taskID);
		} else {
			PropertyHelper.setProperty("TASK_ID", taskID);
			PropertyHelper.setUserProperty(user, taskID);
		}

		try {
			this.taskID = taskID;
			// Each task has its own folder under PATH_DIR_ROOT named by its ID, holding data.db,
			// config.properties, the vector and image map folders and Temp.
			this.dirTask = Constants.PATH_DIR_ROOT + File.separator + taskID;
			this.filePath = this.dirTask + File.separator + "data.db";
			File db = new File(filePath);
			this.propPath = this.dirTask + File.separator + "config.properties";// 属性文件
			File prop = new File(propPath);

			// If either the database or the properties file is missing, the task list helper
			// creates the task, with true as the second argument.
			if (!db.exists() || !prop.exists()) {
				TaskListDBHelper.getInstance().CreateTask(taskID, true);
			}

			this.dirVectorPath = this.dirTask + File.separator + Constants.RELPATH_DIR_MAP_VECTOR;
			File vectDir = new File(this.dirVectorPath);
			if (!vectDir.exists()) {
				// mkdirs returning false means the folder could not be made; the IOException jumps
				// to the catch, so later folders are skipped while fields already set keep their
				// new values.
				if (!vectDir.mkdirs()) {
					throw new IOException();
				}
			}

			this.dirRasterPath = this.dirTask + File.separator + Constants.RELPATH_DIR_MAP_IMAGE;
			File rasterDir = new File(this.dirRasterPath);
			if (!rasterDir.exists()) {
				if (!rasterDir.mkdirs()) {
					throw new IOException();
				}
			}

			File tempDir = new File(this.dirTask + File.separator + "Temp");
			if (!tempDir.exists()) {
				if (!tempDir.mkdirs()) {
					throw new IOException();
				}
			}
		} catch (Exception e) {
			// Failures are only printed, and setPeriod below still runs.
			e.printStackTrace();
		}

		setPeriod();
	}

	public void setTaskEmpty() {
		// Clears only the ID; paths, period and any open database keep their earlier values.
		this.taskID = null;
	}

	/**
	 * Recounts the task's objects and writes the counts, the number awaiting upload and the
	 * current time to the task list record.
	 */
	public void _updateTaskInfo() {
		String objectsNUm = "";
		String editedNum = "";
		String photoNum = "";

		_open();

		// One aggregate row: NUM counts PK_ID, EDIT_NUM counts rows with F_IS_FINISH 2, PHOTO_NUM
		// sums F_PHOTONUM, and coalesce turns the null sums of an empty view into 0; e.g. three
		// objects, one finished, photo counts 2, 0, 1 give 3, 1, 3.
		String sql = "select count(PK_ID) as NUM, coalesce(  SUM(CASE WHEN F_IS_FINISH=2 THEN 1 ELSE 0 END),0)AS EDIT_NUM,coalesce(sum(F_PHOTONUM), 0) as PHOTO_NUM from VW_OBJECTS";
		Cursor cursor = DB.rawQuery(sql, null);
		if (cursor != null) {
			// The aggregate yields a single row, so the loop reads it once and the counts are kept
			// as strings.
			while (cursor.moveToNext()) {
				objectsNUm = cursor.getString(cursor.getColumnIndex("NUM"));
				editedNum = cursor.getString(cursor.getColumnIndex("EDIT_NUM"));
				photoNum = cursor.getString(cursor.getColumnIndex("PHOTO_NUM"));
			}
		}
		cursor.close();
		_close();

		// ObjectsManage counts the objects changed relative to the task's F_TIME_UPLOAD value.
		String updateTime = (String) TaskListDBHelper.getInstance().getTasksByID(this.taskID).get("F_TIME_UPLOAD");
		int forUpdateNum = ObjectsManage.getObjectsNumForUpdate(updateTime);

		TaskListDBHelper.getInstance().UpdateTaskInfo(this.taskID, objectsNUm, editedNum, photoNum,
				String.valueOf(forUpdateNum), Tools.getNowTime());
	}

	/**
	 * Replaces the task's objects and attributes with the features of a shapefile.
	 * 
	 * @param shpPath
	 */
	public void loadDataFromShp(String shpPath) {
		// The whole import, including clearing the old tables, runs inside the transaction that
		// finally ends.
		_open();
		DB.beginTransaction();// 手动设置开始事务，旧数据的清除也在其中，导入失败时一并回滚
		try {
			DB.execSQL("drop table DAT_ATTRIBUTES");
			DB.execSQL("delete from  DIC_ATTRIBUTE_FIELDS");
			DB.execSQL("delete from  DAT_OBJECTS");

			// Column order here must match the value list built for each feature below.
			String sqlObjFields = "PK_ID,F_NAME,F_CENTER_LON,F_CENTER_LAT,F_GEOMETRY_TYPE,F_GEOMETRY,F_IS_NEW,F_TIME";
			String sqlAttrFields = "FK_OBJECT";

			IFeatureClass featureClass = ShapeFileClass.OpenShapeFile(shpPath, null);
			IFields srcFields = featureClass.getFields();
			// Each shapefile field becomes an attribute column of the same name after FK_OBJECT.
			for (int i = 0; i < srcFields.getFieldCount(); i++) {
				sqlAttrFields += "," + srcFields.getField(i).getName();
			}

			// FK_OBJECT is unique and not null, so each object has at most one attribute row;
			// every source field is added as VARCHAR.
			String sqlTable = "CREATE TABLE DAT_ATTRIBUTES (FK_OBJECT VARCHAR REFERENCES DAT_OBJECTS (PK_ID) UNIQUE NOT NULL";
			for (int i = 0; i < srcFields.getFieldCount(); i++) {
				IField field = srcFields.getField(i);
				sqlTable += "," + field.getName() + " VARCHAR";
				String name = field.getName();
				String alias = field.getAliasName();
				String pkid = Tools.getIdByUUID();

				String sql = "insert into DIC_ATTRIBUTE_FIELDS(PK_ID,F_NAME,F_CAPTION,F_EDIT_TYPE,F_ORDER) values(?,?,?,?,?)";
				// Each field gets a dictionary entry with a new UUID, its alias as caption or its
				// name when the alias is null, edit type 0 and its position as order.
				DB.execSQL(sql, new String[] { pkid, name, (alias == null ? name : alias), "0", String.valueOf(i) });
			}
			sqlTable += ")";
			DB.execSQL(sqlTable);

			List<IFeature> fetures = featureClass.getAllFeature();

			int index = 0;
			for (IFeature feature : fetures) {

				IGeometry geometry = feature.getGeometry();
				IPoint point = feature.getGeometry().CenterPoint();

				// The running index serves as both PK_ID and F_NAME; e.g. the third feature with
				// center (116.3, 39.9) starts the list "2,2,116.3,39.9,".
				String sqlObjValues = index + "," + index + "," + point.X() + "," + point.Y() + ",";

				byte[] bytes = null;
				// Geometry type codes written to F_GEOMETRY_TYPE are 1 for point, 3 for polyline
				// and 5 for polygon.
				switch (geometry.GeometryType()) {
				case Point:
					bytes = FormatConvert.PointToWKB((IPoint) geometry);
					sqlObjValues += "1,";
					break;
				case Polyline:
					bytes = FormatConvert.PolylineToWKB((IPolyline) geometry);
					sqlObjValues += "3,";
					break;
				case Polygon:
					bytes = FormatConvert.PolygonToWKB((IPolygon) geometry);
					sqlObjValues += "5,";
					break;
				default:
					break;
				}

				// The WKB is passed through GDAL/OGR to get WKT text for F_GEOMETRY.
				String wkt = Geometry.CreateFromWkb(bytes).ExportToWkt();

				sqlObjValues += "'" + wkt + "',0, '" + Tools.getNowTime() + "'";

				String sqlObj = "insert into DAT_OBJECTS (" + sqlObjFields + ") values (" + sqlObjValues + ")";
				DB.execSQL(sqlObj);

				String sqlAttrValues = "" + index;
				IRecord srcRecord = feature.getRecord();
				// 属性值作为参数绑定，避免值中的引号破坏语句
				List<String> attrValues = new ArrayList<String>();
				for (int i = 0; i < srcFields.getFieldCount(); i++) {
					// The value's characters are turned back into bytes as ISO-8859-1 and decoded
					// as GBK, so text read one byte per character becomes GBK characters.
					String value = new String(srcRecord.getValue()[i].toString().getBytes("ISO-8859-1"), "GBK");
					sqlAttrValues += ",?";
					attrValues.add(value);
				}

				String sqlAttr = "insert into DAT_ATTRIBUTES (" + sqlAttrFields + ") values (" + sqlAttrValues + ")";
				// Values bind in field order, after the index written as FK_OBJECT.
				DB.execSQL(sqlAttr, attrValues.toArray());
				index++;
			}

			DB.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交

			// Object count is the number of features; edited and photo counts are blank and the
			// upload count is 0.
			TaskListDBHelper.getInstance().UpdateTaskInfo(this.taskID, String.valueOf(fetures.size()), "", "", "0",
					Tools.getNowTime());
		} catch (Exception e) {
			// Any failure skips setTransactionSuccessful, so endTransaction rolls back everything,
			// including the dropped table, and the task info is left unchanged.
			e.printStackTrace();
		} finally {
			DB.endTransaction();// 处理完成
			_close();
		}
	}

	/**
	 * Same rebuild as the shapefile import, but only header columns from index 3 onward become
	 * attributes, and every row must supply ID, LON and LAT values.
	 */
	public void loadDataFromExcel(String excelPath) {
		_open();
		DB.beginTransaction();// 手动设置开始事务，旧数据的清除也在其中，导入失败时一并回滚
		try {
			DB.execSQL("drop table DAT_ATTRIBUTES");
			DB.execSQL("delete from  DIC_ATTRIBUTE_FIELDS");
			DB.execSQL("delete from  DAT_OBJECTS");

			String sqlObjFields = "PK_ID,F_NAME,F_CENTER_LON,F_CENTER_LAT,F_GEOMETRY_TYPE,F_GEOMETRY,F_IS_NEW,F_TIME";
			String sqlAttrFields = "FK_OBJECT";

			List<String> fields = ExcelTool.getInstance().readXlsHead(excelPath);
			String sqlTable = "CREATE TABLE DAT_ATTRIBUTES (FK_OBJECT VARCHAR REFERENCES DAT_OBJECTS (PK_ID) UNIQUE NOT NULL";
			for (int i = 3; i < fields.size(); i++) {
				String name = fields.get(i);
				// Header index 3 becomes F_ATTR_1 and index 4 F_ATTR_2; the generated name is the
				// dictionary PK_ID and the header text its F_NAME.
				String fid = "F_ATTR_" + (i - 2);
				sqlTable += "," + fid + " VARCHAR";
				sqlAttrFields += "," + fid;
				String sql = "insert into DIC_ATTRIBUTE_FIELDS(PK_ID,F_NAME,F_EDIT_TYPE) values(?,?,?)";
				DB.execSQL(sql, new String[] { fid, name, "0" });
			}
			sqlTable += ")";
			DB.execSQL(sqlTable);

			List<Map<String, String>> data = ExcelTool.getInstance().readExcel(excelPath);
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> dataRow = data.get(i);

				String oid = dataRow.get("ID");
				// parseDouble throws on a missing or non-numeric coordinate, which aborts and
				// rolls back the whole import.
				double x = Double.parseDouble(dataRow.get("LON"));
				double y = Double.parseDouble(dataRow.get("LAT"));

				byte[] bytes = FormatConvert.PointToWKB(new Point(x, y));
				String wkt = Geometry.CreateFromWkb(bytes).ExportToWkt();

				// Every spreadsheet object is stored as a point (type 1) with F_IS_NEW 0, and its
				// ID is used as both PK_ID and F_NAME.
				String sqlObjValues = "?,?,?,?,1,?,0,?";
				String sqlObj = "insert into DAT_OBJECTS (" + sqlObjFields + ") values (" + sqlObjValues + ")";
				DB.execSQL(sqlObj, new Object[] { oid, oid, x, y, wkt, Tools.getNowTime() });

				// 表格的值作为参数绑定，避免值中的引号破坏语句
				String sqlAttrValues = "?";
				List<String> attrValues = new ArrayList<String>();
				attrValues.add(oid);
				for (int j = 3; j < fields.size(); j++) {
					sqlAttrValues += ",?";
					// Row key ATTR1 fills F_ATTR_1, using the same offset of 2 as the header loop.
					attrValues.add(dataRow.get("ATTR" + (j - 2)));
				}
				String sqlAttr = "insert into DAT_ATTRIBUTES (" + sqlAttrFields + ") values (" + sqlAttrValues + ")";
				DB.execSQL(sqlAttr, attrValues.toArray());
			}

			DB.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交

			TaskListDBHelper.getInstance().UpdateTaskInfo(this.taskID, String.valueOf(data.size()), "", "", "0",
					Tools.getNowTime());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.endTransaction();// 处理完成
			// Runs whether or not the import succeeded, balancing the _open at the start.
			_close();
		}
	}

}
