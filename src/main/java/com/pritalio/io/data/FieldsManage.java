/*
 * Reads and edits a dictionary of form fields stored in DIC_ATTRIBUTE_FIELDS, and keeps the
 * DAT_ATTRIBUTES table in step with it. The value columns of DAT_ATTRIBUTES are named after each
 * field's F_NAME. Every method works on the shared SDKTaskDataDBHelper instance: it calls _open,
 * runs its SQL through DB, closes any cursor, then calls _close. Readers turn each dictionary row
 * into a map keyed by column name and add a display label and enable flag looked up from
 * DIC_INPUT_TYPE through getInputTypes. Helpers that open and close on their own (getInputTypes,
 * getSampleType, getMaxOrder) are called before the caller's _open, never between its _open and
 * _close.
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritalio.io.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldsManage {
    private Cursor cursor;

    /**
     * Builds a double-quoted SQL identifier for column names spliced into ALTER, UPDATE and CREATE
     * statements, where a ? placeholder cannot stand in for a name. Each embedded double quote is
     * doubled, so a"b becomes "a""b" and still reads as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds the comma-separated ? list for an IN clause so that each array element is bound as
     * its own argument. A count of 3 gives ?,?,? and a count of 0 gives an empty string. Callers
     * must append their arguments in the same order as the placeholder groups appear in the SQL.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Maps each DIC_INPUT_TYPE PK_ID to {F_NAME, F_IS_ENABLE}, which the readers below use to
     * label F_EDIT_TYPE values. The LinkedHashMap keeps the ascending PK_ID order of the query,
     * and if a PK_ID repeats, the last row read wins.
     */
    public static Map<Integer, String[]> getInputTypes() {
        Map<Integer, String[]> map = new LinkedHashMap<Integer, String[]>();
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_INPUT_TYPE order by PK_ID";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int key = cursor.getInt(cursor.getColumnIndex("PK_ID"));
            String value = cursor.getString(cursor.getColumnIndex("F_NAME"));
            String enable = cursor.getString(cursor.getColumnIndex("F_IS_ENABLE"));
            map.put(key, new String[]{value, enable});
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return map;
    }

    /**
     * Shorthand for getFields(3), where 3 means no F_ISHEADER filter, so it returns every
     * dictionary row ordered by F_ORDER.
     */
    public static List<Map<String, Object>> getFields() {
        return getFields(3);
    }

    /**
     * Returns the first row by F_ORDER whose F_NAME matches, or an empty map when none does.
     * Unlike the list readers, it leaves out F_REGEX and F_REGEX_MESSAGE.
     */
    public static Map<String, Object> getFieldByName(String F_NAME) {
        // Loaded before _open, because getInputTypes opens and closes the helper itself.
        Map<Integer, String[]> inputTypes = getInputTypes();
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_ATTRIBUTE_FIELDS where F_NAME=? order by F_ORDER";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{F_NAME});

        Map<String, Object> map = new HashMap<String, Object>();
        // A single if rather than a loop, so when several rows share the name, only the one with
        // the lowest F_ORDER is read.
        if (cursor.moveToNext()) {

            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            // An F_EDIT_TYPE with no DIC_INPUT_TYPE row falls back to the built-in text label and
            // enable flag "1", so F_EDIT_TYPE_TEXT and F_EDIT_TYPE_ENABLE are present in every
            // map. For example, edit type 5 with no PK_ID 5 in the input types gets that default.
            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            map.put("F_ISEDITABLE", cursor.getString(cursor.getColumnIndex("F_ISEDITABLE")));
        }


        cursor.close();

        SDKTaskDataDBHelper.getInstance()._close();
        return map;
    }

    /**
     * An isHeader of 3 selects all rows; any other value is compared as text with F_ISHEADER. So
     * getFields(1) returns rows where F_ISHEADER is '1', and getFields(2) returns rows where it is
     * '2'. Each map carries the full column set, including F_REGEX and F_REGEX_MESSAGE.
     */
    public static List<Map<String, Object>> getFields(int isHeader) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Read before _open for the same reason as in getFieldByName.
        Map<Integer, String[]> inputTypes = getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql;
        Cursor cursor;
        if (isHeader == 3) {
            sql = "select * from DIC_ATTRIBUTE_FIELDS order by F_ORDER";
            cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, null);
        } else {
            sql = "select * from DIC_ATTRIBUTE_FIELDS where F_ISHEADER=? order by F_ORDER";
            cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{String.valueOf(isHeader)});
        }

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            // Same fallback to the built-in label as in getFieldByName when the edit type has no
            // DIC_INPUT_TYPE entry.
            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            map.put("F_ISEDITABLE", cursor.getString(cursor.getColumnIndex("F_ISEDITABLE")));
            map.put("F_REGEX", cursor.getString(cursor.getColumnIndex("F_REGEX")));
            map.put("F_REGEX_MESSAGE", cursor.getString(cursor.getColumnIndex("F_REGEX_MESSAGE")));
            list.add(map);
        }


        cursor.close();

        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }

    /**
     * Returns rows with F_ALLOWNULL '1' whose F_VISIUAL_TYPE_ID is '3' or the object's sample
     * type. The sample type is read from DAT_ATTRIBUTES for oid before this method's own _open.
     * The maps omit F_ISEDITABLE, F_REGEX and F_REGEX_MESSAGE.
     */
    public static List<Map<String, Object>> getRequiredFields(int isHeader, String oid) {
        String sampleType = getSampleType(oid);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String[] types;

        // Sample type "3" widens the match to "1", "2" and "3". Any other value, including the
        // empty string getSampleType returns for a missing object, is paired with "3". For sample
        // type "1" the filter becomes F_VISIUAL_TYPE_ID in ('3','1').
        if (sampleType.equals("3")) {
            types = new String[]{"1", "2", "3"};
        } else {
            types = new String[]{"3", sampleType};
        }

        Map<Integer, String[]> inputTypes = getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql;
        Cursor cursor;
        if (isHeader == 3) {
            sql = "select * from DIC_ATTRIBUTE_FIELDS where F_ALLOWNULL=?  and F_VISIUAL_TYPE_ID in(" + placeholders(types.length) + ") order by F_ORDER ";
            List<String> args = new ArrayList<String>();
            // The F_ALLOWNULL value is bound first because its ? comes before the IN list.
            args.add("1");
            args.addAll(Arrays.asList(types));
            cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args.toArray(new String[0]));
        } else {
            sql = "select * from DIC_ATTRIBUTE_FIELDS where F_ISHEADER=? and F_ALLOWNULL=?  and F_VISIUAL_TYPE_ID in(" + placeholders(types.length) + ") " +
                    " order by F_ORDER";
            List<String> args = new ArrayList<String>();
            // Unlike getFields(int), only 1 maps to '1'; every value other than 1 and 3 filters on
            // F_ISHEADER '0', so isHeader 2 returns rows marked '0'. The arguments follow the ?
            // order: header flag, then F_ALLOWNULL, then the types.
            args.add(isHeader == 1 ? "1" : "0");
            args.add("1");
            args.addAll(Arrays.asList(types));
            cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args.toArray(new String[0]));
        }

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            list.add(map);
        }

        cursor.close();

        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }

    /**
     * Lists PK_ID, F_NAME and F_CAPTION for rows with F_ISEDITABLE '1', as maps holding only
     * strings. The query has no ORDER BY, so the row order is whatever SQLite returns.
     */
    public static List<Map<String, String>> getEditableAttrs() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql;
        Cursor cursor;

        sql = "select * from DIC_ATTRIBUTE_FIELDS where F_ISEDITABLE=?";
        cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{"1"});

        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            list.add(map);
        }

        cursor.close();

        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }

    /**
     * Selects rows whose F_EDIT_TYPE is in editTypes and whose F_VISIUAL_TYPE_ID is in
     * sampleCodes, ordered by F_ORDER, with the full column set per map.
     */
    public static List<Map<String, Object>> getFieldsByTypes(String[] editTypes, String[] sampleCodes) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<Integer, String[]> inputTypes = getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_ATTRIBUTE_FIELDS"
                + " where F_EDIT_TYPE in(" + placeholders(editTypes.length) + ") "
                + " and F_VISIUAL_TYPE_ID in(" + placeholders(sampleCodes.length) + ") "
                + " order by F_ORDER";
        // editTypes are added before sampleCodes to match the two placeholder groups. With
        // editTypes {"1","2"} and sampleCodes {"3"}, the bound list is 1, 2, 3.
        List<String> args = new ArrayList<String>();
        args.addAll(Arrays.asList(editTypes));
        args.addAll(Arrays.asList(sampleCodes));
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args.toArray(new String[0]));

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            // 上下级字段
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            map.put("F_ISEDITABLE", cursor.getString(cursor.getColumnIndex("F_ISEDITABLE")));
            map.put("F_REGEX", cursor.getString(cursor.getColumnIndex("F_REGEX")));
            map.put("F_REGEX_MESSAGE", cursor.getString(cursor.getColumnIndex("F_REGEX_MESSAGE")));

            list.add(map);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }

    /**
     * Returns every row whose F_EDIT_TYPE differs from editType, with the full column set. A row
     * whose F_EDIT_TYPE is NULL is not returned, because a comparison with NULL is never true in
     * SQL.
     */
    public static List<Map<String, Object>> getFieldsWithoutType(int editType) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<Integer, String[]> inputTypes = getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_ATTRIBUTE_FIELDS where F_EDIT_TYPE<>? order by F_ORDER";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{String.valueOf(editType)});

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            // 上下级字段
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            map.put("F_ISEDITABLE", cursor.getString(cursor.getColumnIndex("F_ISEDITABLE")));
            map.put("F_REGEX", cursor.getString(cursor.getColumnIndex("F_REGEX")));
            map.put("F_REGEX_MESSAGE", cursor.getString(cursor.getColumnIndex("F_REGEX_MESSAGE")));

            list.add(map);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }


    /**
     * Combines three filters: F_EDIT_TYPE not in withoutEditTypes, F_VISIUAL_TYPE_ID in
     * sampleCodes, and abdVisualTypeID in AbdVisualTypeIDs. Rows are ordered by F_ORDER.
     */
    public static List<Map<String, Object>> getFields(String[] withoutEditTypes, String[] sampleCodes, String[] AbdVisualTypeIDs) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<Integer, String[]> inputTypes = getInputTypes();

        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_ATTRIBUTE_FIELDS"
                + " where F_EDIT_TYPE not in(%s)"
                + " and F_VISIUAL_TYPE_ID in(%s) "
                + " and abdVisualTypeID in(%s)"
                + " order by F_ORDER";
        // String.format fills the three %s slots in order with ? lists sized to each array. The
        // arguments below are appended in that same order, so each array binds to its own clause.
        // With array sizes 2, 1 and 1, the SQL reads not in(?,?), in(?) and in(?).
        sql = String.format(sql, placeholders(withoutEditTypes.length), placeholders(sampleCodes.length),
                placeholders(AbdVisualTypeIDs.length));
        List<String> args = new ArrayList<String>();
        args.addAll(Arrays.asList(withoutEditTypes));
        args.addAll(Arrays.asList(sampleCodes));
        args.addAll(Arrays.asList(AbdVisualTypeIDs));
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args.toArray(new String[0]));

        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("PK_ID", cursor.getString(cursor.getColumnIndex("PK_ID")));
            map.put("F_NAME", cursor.getString(cursor.getColumnIndex("F_NAME")));
            map.put("F_CAPTION", cursor.getString(cursor.getColumnIndex("F_CAPTION")));
            int et = cursor.getInt(cursor.getColumnIndex("F_EDIT_TYPE"));
            map.put("F_EDIT_TYPE", et);

            String vals[] = inputTypes.get(et);
            if (vals == null) {
                map.put("F_EDIT_TYPE_TEXT", "文本");
                map.put("F_EDIT_TYPE_ENABLE", "1");
            } else {
                map.put("F_EDIT_TYPE_TEXT", vals[0]);
                map.put("F_EDIT_TYPE_ENABLE", vals[1]);
            }

            map.put("F_WIDTH", cursor.getInt(cursor.getColumnIndex("F_WIDTH")));
            map.put("F_DIC", cursor.getString(cursor.getColumnIndex("F_DIC")));
            map.put("F_ORDER", cursor.getString(cursor.getColumnIndex("F_ORDER")));
            map.put("F_ISHEADER", cursor.getString(cursor.getColumnIndex("F_ISHEADER")));
            map.put("F_ISENABLE", cursor.getString(cursor.getColumnIndex("F_ISENABLE")));
            map.put("F_ALLOWNULL", cursor.getInt(cursor.getColumnIndex("F_ALLOWNULL")));
            // 上下级字段
            map.put("F_PREVIOUS_LINK", cursor.getString(cursor.getColumnIndex("F_PREVIOUS_LINK")));
            map.put("F_NEXT_LINK", cursor.getString(cursor.getColumnIndex("F_NEXT_LINK")));
            map.put("F_DESC", cursor.getString(cursor.getColumnIndex("F_DESC")));
            map.put("F_ISEDITABLE", cursor.getString(cursor.getColumnIndex("F_ISEDITABLE")));
            map.put("F_REGEX", cursor.getString(cursor.getColumnIndex("F_REGEX")));
            map.put("F_REGEX_MESSAGE", cursor.getString(cursor.getColumnIndex("F_REGEX_MESSAGE")));

            list.add(map);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return list;
    }


    /**
     * Changes only F_CAPTION of the row whose PK_ID is fieldID; F_NAME and the DAT_ATTRIBUTES
     * columns stay as they are. If no row has that PK_ID, nothing changes.
     */
    public static void setField(String fieldID, String newName) {


        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "update DIC_ATTRIBUTE_FIELDS set F_CAPTION=? where PK_ID=?";
        SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{newName, fieldID});
        SDKTaskDataDBHelper.getInstance()._close();
    }

    /**
     * Returns the next F_ORDER to hand out, computed as MAX(F_ORDER) plus one.
     */
    public static int getMaxOrder() {
        int order = 0;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select MAX(F_ORDER) as ordernum from DIC_ATTRIBUTE_FIELDS";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            String oStr = cursor.getString(cursor.getColumnIndex("ordernum"));
            // MAX over an empty table yields NULL, which becomes 0, so the first field gets order
            // 1; a maximum of 7 gives 8. A stored F_ORDER that isn't an integer string makes
            // parseInt throw NumberFormatException.
            order = (oStr == null ? 0 : Integer.parseInt(oStr));
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        order += 1;
        return order;
    }

    /**
     * Inserts the dictionary row, then adds a VARCHAR column named fieldID to DAT_ATTRIBUTES. Both
     * steps run in one transaction: if the name already exists as a column, the ALTER fails and
     * the row is rolled back.
     */
    public static void addField(String fieldID, String fieldName, int fieldType) {


        // 最大序号
        int fOrder = getMaxOrder();

        // getMaxOrder ran before this _open because it opens and closes the helper on its own.
        SDKTaskDataDBHelper.getInstance()._open();
        SDKTaskDataDBHelper.getInstance().DB.beginTransaction();
        try {
            String pkid = Tools.getIdByUUID();
            String sql = "insert into DIC_ATTRIBUTE_FIELDS(PK_ID,F_NAME,F_CAPTION,F_EDIT_TYPE,F_ORDER) values(?,?,?,?,?)";


            // F_EDIT_TYPE and F_ORDER are bound as strings; the other dictionary columns are not
            // set by this insert.
            SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{pkid, fieldID, fieldName, String.valueOf(fieldType), String.valueOf(fOrder)});
            // Runs after the insert inside the same transaction. The new VARCHAR column holds NULL
            // for every existing DAT_ATTRIBUTES row.
            SDKTaskDataDBHelper.getInstance().DB.execSQL("alter table DAT_ATTRIBUTES add column " + quoteIdentifier(fieldID) + " VARCHAR");
            SDKTaskDataDBHelper.getInstance().DB.setTransactionSuccessful();
        } finally {
            // The finally block runs on success and failure alike, so the transaction is always
            // ended and _close is always called before any exception reaches the caller.
            SDKTaskDataDBHelper.getInstance().DB.endTransaction();
            SDKTaskDataDBHelper.getInstance()._close();
        }
    }

    /**
     * The caller supplies the full dictionary row and its PK_ID. F_ORDER is not set here. As in
     * the short form, the new DAT_ATTRIBUTES column is named by fieldID and added after the row is
     * inserted, in the same transaction.
     */
    public static void addField(String pkid,
                                String fieldID,
                                String fieldName,
                                String fieldType,
                                String dic,
                                String idHeader,
                                String isEnable,
                                String isEmpty,

                                String previousLink,
                                String nextLink,
                                String isEditable,
                                String regex,
                                String regexMessage,
                                String visualTypeId,
                                String abdVisualTypeId) {


        SDKTaskDataDBHelper.getInstance()._open();
        SDKTaskDataDBHelper.getInstance().DB.beginTransaction();
        try {
            String sql = "insert into DIC_ATTRIBUTE_FIELDS"
                    + "(PK_ID,F_NAME,F_CAPTION,F_EDIT_TYPE,F_DIC,F_ISHEADER,F_ISENABLE,F_ALLOWNULL"
                    + ",F_PREVIOUS_LINK,F_NEXT_LINK,F_ISEDITABLE,F_REGEX,F_REGEX_MESSAGE,F_VISIUAL_TYPE_ID,abdVisualTypeId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Values follow the column list one to one: idHeader fills F_ISHEADER, isEmpty fills
            // F_ALLOWNULL, visualTypeId fills F_VISIUAL_TYPE_ID, and abdVisualTypeId fills the
            // last column. Reordering either list without the other puts values in the wrong
            // columns.
            SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{pkid, fieldID, fieldName, fieldType, dic, idHeader, isEnable,
                    isEmpty, previousLink, nextLink, isEditable, regex, regexMessage, visualTypeId, abdVisualTypeId});

            // The column is named by fieldID, not pkid, matching how deleteField and updateField
            // treat F_NAME as the DAT_ATTRIBUTES column name.
            SDKTaskDataDBHelper.getInstance().DB.execSQL("alter table DAT_ATTRIBUTES add column " + quoteIdentifier(fieldID) + " VARCHAR");
            SDKTaskDataDBHelper.getInstance().DB.setTransactionSuccessful();
        } finally {
            SDKTaskDataDBHelper.getInstance().DB.endTransaction();
            SDKTaskDataDBHelper.getInstance()._close();
        }
    }

    /**
     * Removes the dictionary row whose PK_ID is fieldID, then rebuilds DAT_ATTRIBUTES. The rebuilt
     * table keeps FK_OBJECT, F_INDEX and one column for each F_NAME still in the dictionary.
     */
    public static void deleteField(String fieldID) {

        SDKTaskDataDBHelper.getInstance()._open();

        String sql = "delete from DIC_ATTRIBUTE_FIELDS where PK_ID=?";

        SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{fieldID});

        StringBuilder stringBuilder = new StringBuilder();
        // The column list is read after the delete, so the removed row's F_NAME is already absent
        // from it.
        sql = "select * from DIC_ATTRIBUTE_FIELDS";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, null);

        // FK_OBJECT and F_INDEX lead every rebuilt table. Any other existing column not named by a
        // remaining row, such as the old column left behind by an updateField rename, is dropped
        // by the rebuild.
        stringBuilder.append("FK_OBJECT,F_INDEX");

        while (cursor.moveToNext()) {
            String field = cursor.getString(cursor.getColumnIndex("F_NAME"));
            // Names equal to fieldID are skipped too, so a remaining row whose F_NAME equals the
            // given PK_ID also loses its column. The builder never starts empty, so a comma
            // precedes every added name, and each name is quoted.
            if (!field.equals(fieldID)) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(quoteIdentifier(field));
            }
        }
        cursor.close();

        // rebuild DAT_ATTRIBUTES with only the remaining field columns
        SDKTaskDataDBHelper.getInstance().DB.execSQL("create table TMP_DAT_ATTRIBUTES as select " + stringBuilder.toString() + " from DAT_ATTRIBUTES");

        // The copy has to exist before the original is dropped; the rename then puts it under the
        // original name. In SQLite, CREATE TABLE ... AS SELECT copies column data but not
        // constraints or indexes.
        SDKTaskDataDBHelper.getInstance().DB.execSQL("drop table DAT_ATTRIBUTES");

        SDKTaskDataDBHelper.getInstance().DB.execSQL("alter table TMP_DAT_ATTRIBUTES rename to DAT_ATTRIBUTES");

        SDKTaskDataDBHelper.getInstance()._close();
    }

    /**
     * True when at least one dictionary row has this PK_ID.
     */
    public static boolean isHasField(String pkid) {
        boolean result = false;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DIC_ATTRIBUTE_FIELDS where PK_ID=? ";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{pkid});

        if (cursor.moveToNext()) {
            result = true;
        }

        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return result;
    }

    /**
     * True when DAT_ATTRIBUTES holds at least one row for object oid.
     */
    public static boolean isHasAttr(String oid) {
        boolean result = false;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DAT_ATTRIBUTES where FK_OBJECT=? ";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{oid});

        if (cursor.moveToNext()) {
            result = true;
        }

        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return result;
    }


    /**
     * Rewrites every column of the row named by PK_ID (fieldID), including F_NAME. F_ORDER is left
     * unchanged. A changed F_NAME gets a DAT_ATTRIBUTES column of its own with the old column's
     * values; the old column stays until deleteField rebuilds the table.
     */
    public static void updateField(String fieldID,
                                   String fieldName,
                                   String fieldCaption,
                                   String fieldType,
                                   String dic,
                                   String idHeader,
                                   String isEnable,
                                   String isEmpty,

                                   String previousLink,
                                   String nextLink,
                                   String isEditable,
                                   String regex,
                                   String regexMessage,
                                   String visualTypeId,
                                   String abdVisualTypeId) {


        SDKTaskDataDBHelper.getInstance()._open();

        // oldName starts as the new name. So if no row has this PK_ID, the names compare equal, no
        // column is added, and the update below matches no row.
        String oldName = fieldName;
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery("select F_NAME from DIC_ATTRIBUTE_FIELDS where PK_ID=?", new String[]{fieldID});
        if (cursor.moveToNext()) {
            oldName = cursor.getString(0);
        }
        cursor.close();
        // Renaming A to B adds column B and copies A into it for every DAT_ATTRIBUTES row before
        // the dictionary row is rewritten. If a column named B already exists, the ALTER throws
        // and the dictionary row is left unchanged.
        if (!fieldName.equals(oldName)) {
            SDKTaskDataDBHelper.getInstance().DB.execSQL("alter table DAT_ATTRIBUTES add column " + quoteIdentifier(fieldName) + " VARCHAR");
            SDKTaskDataDBHelper.getInstance().DB.execSQL("update DAT_ATTRIBUTES set " + quoteIdentifier(fieldName) + "=" + quoteIdentifier(oldName));
        }

        String sql = "update DIC_ATTRIBUTE_FIELDS set F_NAME=?,F_CAPTION=?,F_EDIT_TYPE=?,F_DIC=?,F_ISHEADER=?,F_ISENABLE=?,F_ALLOWNULL=?,F_PREVIOUS_LINK=?,F_NEXT_LINK=?,F_ISEDITABLE=? ,F_REGEX=?,F_REGEX_MESSAGE=? ,F_VISIUAL_TYPE_ID=? ,abdVisualTypeId=? where PK_ID=?";
        // Arguments follow the SET list, with fieldID last for the WHERE clause. As in addField,
        // idHeader fills F_ISHEADER and isEmpty fills F_ALLOWNULL.
        SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{fieldName, fieldCaption, fieldType, dic, idHeader, isEnable,
                isEmpty, previousLink, nextLink, isEditable, regex, regexMessage, visualTypeId, abdVisualTypeId, fieldID});

        SDKTaskDataDBHelper.getInstance()._close();
    }

    /**
     * Returns F_SampleType of the first DAT_ATTRIBUTES row for oid, or an empty string when there
     * is no row or the value is NULL. getRequiredFields then pairs that empty string with "3".
     */
    public static String getSampleType(String oid) {

        SDKTaskDataDBHelper.getInstance()._open();
        String sql_getSampleType = "select F_SampleType from DAT_ATTRIBUTES  where FK_OBJECT=?";
        Cursor cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql_getSampleType, new String[]{oid});
        String F_SampleType = "";
        // Index 0 is F_SampleType, the only selected column. The isNull check keeps a NULL value
        // from replacing the empty-string default.
        if (cursor != null && cursor.moveToNext() && !cursor.isNull(0)) {
            F_SampleType = cursor.getString(0);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return F_SampleType;
    }

}
