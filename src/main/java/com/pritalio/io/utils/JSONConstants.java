/*
 * Holds the JSON key names used for objects, layers, fields, maps, logs, photos and dictionary
 * entries, grouped by a name prefix. All are public static but not final, so any code can reassign
 * a key and every later reader sees the change.
 */
package com.pritalio.io.utils;

public class JSONConstants
{
	/**
	 * Key strings repeat across groups, for example "id", "name" and "isDelete", so a key only
	 * identifies a value within the record type of its own group.
	 */
	public static String OBJECTS_PK_ID = "id";
	public static String OBJECTS_F_NAME = "name";
	public static String OBJECTS_F_GEOMETRY_TYPE = "geometryType";
	public static String OBJECTS_F_GEOMETRY = "geometry";
	public static String OBJECTS_F_CREATE_TIME = "createTime";
	/**
	 * OBJECTS_F_TIME maps to "updateTime". The creation time uses "createTime", the same string
	 * that LOG_F_TIME and PHOTO_F_TIME use.
	 */
	public static String OBJECTS_F_TIME = "updateTime";
	public static String OBJECTS_F_IS_FINISH = "isFinish";
	public static String OBJECTS_F_IS_NEW = "isNew";
	public static String OBJECTS_F_IS_DELETED = "isDelete";
	public static String OBJECTS_F_CENTER_LON = "lon";
	public static String OBJECTS_F_CENTER_LAT = "lat";
	public static String OBJECTS_F_CENTER_ALTITUDE = "alt";
	public static String OBJECTS_F_PERIOD = "timeFrequency";
	public static String OBJECTS_F_TEMPERATURE = "temperature";
	public static String OBJECTS_Soil_QR_Time = "soilQRTime";
	public static String OBJECTS_Agriculture_QR_Time = "agricultureQRTime";

	public static String LAYERS_PK_ID = "id";
	public static String LAYERS_F_NAME = "name";
	public static String LAYERS_FK_TYPE = "layerType";
	public static String LAYERS_F_PATH = "path";
	public static String LAYERS_F_STYLE = "style";
	public static String LAYERS_F_ORDER = "orderNum";
	public static String LAYERS_IS_DELETE = "isDelete";

	public static String FIELDS_PK_ID = "id";
	public static String FIELDS_F_NAME = "name";
	public static String FIELDS_F_EDIT_TYPE = "editType";
	public static String FIELDS_F_DIC = "dic";
	public static String FIELDS_F_CAPTION = "caption";
	public static String FIELDS_IS_DELETE = "isDelete";
	public static String FIELDS_IS_Header = "isHeader";
	public static String FIELDS_IS_Editable = "isEditable";
	public static String FIELDS_IS_Enable = "isEnable";
	/**
	 * FIELDS_IS_Empty is stored under the key "allowNull".
	 */
	public static String FIELDS_IS_Empty = "allowNull";
	public static String FIELDS_PRE_LINK = "previousLink";
	public static String FIELDS_NEXT_LINK = "nextLink";
	public static String REGEX = "regex";
	public static String REGEX_MESSAGE = "regexMessage";
	public static String VISIUAL_TYPE_ID = "visualTypeId";
	public static String AbdVisualTypeId = "abdVisualTypeId";

	public static String MAP_PK_ID = "id";
	public static String MAP_F_NAME = "name";
	public static String MAP_F_PATH = "path";
	public static String MAP_F_MAP_TYPE = "mapType";
	/**
	 * The log group has no LOG_PK_ID, and its "lon", "lat" and "createTime" keys are the same
	 * strings used in the object and photo groups.
	 */
	public static String LOG_F_LON = "lon";
	public static String LOG_F_LAT = "lat";
	public static String LOG_F_TIME = "createTime";
	public static String LOG_FK_OPERATION = "operationType";
	public static String LOG_FK_OBJECT = "objectId";

	public static String PHOTO_PK_ID = "id";//照片序号
	public static String PHOTO_PK_NAME = "name";//照片名称
	public static String PHOTO_FK_OBJECT = "objectId";//所属图斑
	public static String PHOTO_F_PATH = "path";//照片路径
	public static String PHOTO_F_TIME = "createTime";//拍照时间
	public static String PHOTO_F_LON = "lon";//照片X
	public static String PHOTO_F_LAT = "lat";// 照片y
	public static String PHOTO_F_TAG = "tag";//标记
	public static String PHOTO_F_DEVICE = "device";//设备
	public static String PHOTO_F_EXTENT = "extent";

	/**
	 * A dictionary entry refers to its parent through "pid" and to its owning table through
	 * "tablename".
	 */
	public static String DIC_ID = "id";//字段字典id
	public static String DIC_PID = "pid";//父级id
	public static String DIC_NAME = "name";//名称
	public static String DIC_TABLENAME = "tablename";//所属表名
}
