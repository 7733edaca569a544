/*
 * Builds JSON strings for upload: a task header from the task list record of the current task, and
 * for one object a package holding the object, its attribute values and its photos. Object data
 * comes from ObjectsManage, the field list from FieldsManage and photos from PhotoManage. The
 * logs, layers, maps and fields arrays are always sent empty, and null strings are sent as "".
 */
package com.pritalio.io.data;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManage {

	public static String getTaskJson() {
		String taskID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
		// The current task ID comes from SDKTaskDataDBHelper, so setTask must have been called.
		Map<String, Object> task = TaskListDBHelper.getInstance().getTasksByID(taskID);

		JSONObject packageJson = new JSONObject();
		try {

			packageJson.put("id", taskID);
			packageJson.put("name", (String) task.get("F_NAME"));
			packageJson.put("createTime", (String) task.get("F_TIME_CREATE"));
			packageJson.put("updateTime", (String) task.get("F_TIME_UPDATE"));

		} catch (JSONException e) {
			// A JSONException is only printed, and whatever keys were already added are still
			// returned.
			e.printStackTrace();
		}

		return packageJson.toString();
	}

	public static String createJson(String oid) {
		List<Map<String, Object>> photos = PhotoManage.getPhotoByOID(oid);
		List<Map<String, Object>> fields = FieldsManage.getFields();
		// The attribute values are looked up in this same map, keyed by each field's F_NAME.
		Map<String, Object> objectsAndAttr = ObjectsManage.getObjectByID(oid, true);

		JSONObject jsonRequest = new JSONObject();
		try {
			JSONArray data = new JSONArray();

			JSONObject oneData = new JSONObject();
			oneData.put("id", getFieldValue((String) objectsAndAttr.get("PK_ID")));
			oneData.put("name", getFieldValue((String) objectsAndAttr.get("F_NAME")));
			// Integer columns are joined with "" so they go out as text; a null Integer becomes
			// the string "null".
			oneData.put("geometryType", (Integer) objectsAndAttr.get("F_GEOMETRY_TYPE") + "");
			oneData.put("geometry", getFieldValue((String) objectsAndAttr.get("F_GEOMETRY")));
			oneData.put("createTime", getFieldValue((String) objectsAndAttr.get("F_TIME")));
			// updateTime is filled from F_TIME, the same column as createTime.
			oneData.put("updateTime", getFieldValue((String) objectsAndAttr.get("F_TIME")));
			oneData.put("isFinish", getFieldValue((Integer) objectsAndAttr.get("F_IS_FINISH") + ""));
			oneData.put("isNew", getFieldValue((Integer) objectsAndAttr.get("F_IS_NEW") + ""));
			oneData.put("isDelete", getFieldValue((Integer) objectsAndAttr.get("F_IS_DELETED") + ""));

			data.put(oneData);
			jsonRequest.put("objects", data);

			// 属性
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			String value;
			// One attribute object per upload: each dictionary field is a key holding the object's
			// value or "" when it has none, followed by objectId.
			for (Map<String, Object> field : fields) {
				if (((String) objectsAndAttr.get((String) field.get("F_NAME"))) == null) {
					value = "";
				} else {
					value = (String) objectsAndAttr.get((String) field.get("F_NAME"));
				}

				jsonObject.put((String) field.get("F_NAME"), value);
			}
			jsonObject.put("objectId", getFieldValue((String) objectsAndAttr.get("PK_ID")));
			jsonArray.put(jsonObject);

			jsonRequest.put("attrDatas", jsonArray);

			// 图片
			jsonArray = new JSONArray();
			for (Map<String, Object> photo : photos) {
				jsonObject = new JSONObject();
				jsonObject.put("id", getFieldValue((String) photo.get("PK_ID")));
				// Both name and path are taken from PK_NAME.
				jsonObject.put("name", getFieldValue((String) photo.get("PK_NAME")));
				jsonObject.put("tag", getFieldValue((String) photo.get("F_TAG")));
				jsonObject.put("path", getFieldValue((String) photo.get("PK_NAME")));
				jsonObject.put("lon", getFieldValue((String) photo.get("F_LON")));
				jsonObject.put("lat", getFieldValue((String) photo.get("F_LAT")));
				jsonObject.put("createTime", getFieldValue((String) photo.get("F_TIME")));
				jsonObject.put("objectId", getFieldValue((String) photo.get("FK_OBJECT")));
				jsonObject.put("device", (Integer) photo.get("F_DEVICE") + "");
				jsonArray.put(jsonObject);
			}
			jsonRequest.put("photos", jsonArray);

			jsonArray = new JSONArray();
			jsonRequest.put("logs", jsonArray);
			jsonRequest.put("layers", new JSONArray());
			jsonRequest.put("maps", new JSONArray());
			jsonRequest.put("fields", new JSONArray());

		} catch (Exception e) {
			// Any exception is only printed, and the JSON built up to that point is returned.
			e.printStackTrace();
		}

		return jsonRequest.toString();
	}

	/**
	 * Returns "" for null and the value unchanged otherwise.
	 */
	public static String getFieldValue(String value) {

		return value == null ? "" : value;
	}
}
