/*
 * Reads and writes the dictionary table DAT_DIC. Each row has an ID, a parent ID (PID), a display
 * NAME and the TABLE_NAME of the dictionary it belongs to, so each dictionary forms a tree through
 * PID. Each method that touches the database opens the shared SDKTaskDataDBHelper instance, runs
 * its statement and closes the instance again before returning. Queries sort by ID cast to an
 * integer, so "2" comes before "10". Results come back as a delimited string, grouped or flat
 * lists of [ID, PID, NAME], a two-row array, or a CodeTable tree that getListWheelItem builds
 * recursively from a flat list.
 */
package com.pritalio.io.data;

import android.database.Cursor;
import android.util.Log;

import com.pickerview.bean.CodeTable;
import com.pritalio.io.utils.JSONConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字典管理类
 */
public  class  DICManage {
    /**
     * 添加一条数据字典到DAT_DIC
     * @param id
     * @param pid
     * @param name
     * @param tablename
     */
    public static void addDic(String id,String pid,String name,String tablename){
        // Binds the values as arguments instead of building them into the SQL text.
        String sql = "insert into DAT_DIC(ID,PID,NAME,TABLE_NAME) values(?,?,?,?)";
        SDKTaskDataDBHelper.getInstance()._open();
        SDKTaskDataDBHelper.getInstance().DB.execSQL(sql,new String[]{id,pid,name,tablename});
        SDKTaskDataDBHelper.getInstance()._close();
    }

    public static void addDic(JSONArray dicArray){
        // An empty array returns before the database is opened.
        if(dicArray.length()<=0)
            return;
        SDKTaskDataDBHelper.getInstance()._open();
        // All inserts run in one transaction, which opens after the database.
        SDKTaskDataDBHelper.getInstance().getDB().beginTransaction();
        for (int i=0;i<dicArray.length();i++){
            // An element that lacks a key or fails to insert is logged and skipped, and the loop
            // goes on with the rest.
            try {
                JSONObject dicJson=dicArray.getJSONObject(i);
                String id = dicJson.getString(JSONConstants.DIC_ID);
                String pid = dicJson.getString(JSONConstants.DIC_PID);
                String name=dicJson.getString(JSONConstants.DIC_NAME);
                String tablename=dicJson.getString(JSONConstants.DIC_TABLENAME);
                String sql = "insert into DAT_DIC(ID,PID,NAME,TABLE_NAME) values(?,?,?,?)";
                SDKTaskDataDBHelper.getInstance().DB.execSQL(sql, new String[]{id, pid, name, tablename});
            } catch (Exception e) {
                Log.e("加入字典包错误","");
            }
        }

        // Marked successful unconditionally, so every row that did insert is committed even if
        // others were skipped.
        SDKTaskDataDBHelper.getInstance().getDB().setTransactionSuccessful();
        SDKTaskDataDBHelper.getInstance().getDB().endTransaction();
        SDKTaskDataDBHelper.getInstance()._close();
    }

    /**
     * 清空DAT_DIC表
     */
    public static void clearDic(){
        SDKTaskDataDBHelper.getInstance()._open();
        // Removes the rows of every dictionary, not just one TABLE_NAME.
        String sql = "delete from DAT_DIC";
        SDKTaskDataDBHelper.getInstance().DB.execSQL(sql);
        SDKTaskDataDBHelper.getInstance()._close();
    }
    public static String getDICStr(String tableName) {
        // Uses PID "-1" as the top level of a dictionary here.
        return getDICStr(tableName, "-1");
    }

    /**
     * 查询字符串型代码表，以分号隔开
     * @param tableName
     * @param pid
     * @return
     */
    public static String getDICStr(String tableName,String pid){
        Cursor cursor=null;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DAT_DIC where TABLE_NAME=? and PID=? order by  cast(ID as int) asc";
        cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{tableName,pid});
        // Builds "ID:NAME;" for each row. For example, rows (1,A) and (2,B) give "1:A;2:B;", and
        // cutting the trailing semicolon leaves "1:A;2:B". No rows give an empty string.
        String dicstr="";
        while (cursor.moveToNext()) {
            String id=cursor.getString(cursor.getColumnIndex("ID"));
            String name=cursor.getString(cursor.getColumnIndex("NAME"));
            dicstr+=id+":"+name+";";
        }
        if(dicstr.length()>0){
            dicstr=dicstr.substring(0,dicstr.length()-1);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return dicstr;
    }

    /**
     * 根据表名，查询所有数据
     * @param tableName
     * @return
     */
    public static Map<String, List<List<String>>> getALLDICStr(String tableName){
        Cursor cursor=null;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DAT_DIC where TABLE_NAME=? order by cast(ID as int) asc";
        cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{tableName});
        // Keys are PID values. Each list keeps its rows in the query's ID order, and each row is
        // [ID, PID, NAME].
        Map<String,List<List<String>>> dicMap=new HashMap<String,List<List<String>>>();
        while (cursor.moveToNext()) {
            String pid = cursor.getString(cursor.getColumnIndex("PID"));
            List<List<String>> dicTemp =dicMap.get(pid);
            if(dicTemp==null) {
                dicTemp=new ArrayList<List<String>>();
                dicMap.put(pid, dicTemp);
            }
            List<String> temp=new ArrayList<String>();
            String id = cursor.getString(cursor.getColumnIndex("ID"));
            temp.add(id);
            temp.add(pid);
            String name = cursor.getString(cursor.getColumnIndex("NAME"));
            temp.add(name);
            dicTemp.add(temp);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return dicMap;
    }

    /**
     * 根据表名，查询所有数据
     * @param tableName
     * @return
     */
    public static List<List<String>> getAllList(String tableName){
        Cursor cursor=null;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql = "select * from DAT_DIC where TABLE_NAME=? order by cast(ID as int) asc";
        cursor = SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, new String[]{tableName});
        // The same [ID, PID, NAME] rows, ungrouped, which is the shape getListWheelItem reads.
        List<List<String>> dicList=new ArrayList<List<String>>();
        while (cursor.moveToNext()) {
            String pid = cursor.getString(cursor.getColumnIndex("PID"));
            List<String> temp=new ArrayList<String>();
            String id = cursor.getString(cursor.getColumnIndex("ID"));
            temp.add(id);
            temp.add(pid);
            String name = cursor.getString(cursor.getColumnIndex("NAME"));
            temp.add(name);
            dicList.add(temp);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return dicList;
    }

    /**
     * Collects every row whose PID equals pid and, for each one, recurses with its ID as the next
     * pid to fill its children; each level scans the whole list. Index 0 must be ID, 1 PID and 2
     * NAME.
     */
    public static List<CodeTable> getListWheelItem(List<List<String>> resultAll,String pid){
        List<CodeTable>  mItemData = new ArrayList<CodeTable>();
        for (int i=0;i<resultAll.size();i++){
            List<String> tempStr=resultAll.get(i);
            String tempPid=tempStr.get(1);
            if(tempPid.equals(pid)){
                List<CodeTable> childrenList = getListWheelItem(resultAll, tempStr.get(0)); //查询下一级
                CodeTable data = new CodeTable(tempStr.get(0), tempStr.get(2), childrenList);
                // Whether the node may load a next level follows from hasChild on the node just
                // built.
                data.setLoadNext(data.hasChild());//设置是否还有下一级
                mItemData.add(data);
            }
        }
        return  mItemData;
    }

    /**
     * 查询字典包table下pid的所有子集
     * @param tablename
     * @param pid
     * @return
     */
    public static List<String> getDICList(String tablename,String pid){
        List<String> DicList=new ArrayList<String>();
        Cursor cursor=null;
        SDKTaskDataDBHelper.getInstance()._open();
        String sql="select NAME from DAT_DIC where TABLE_NAME=? and PID=? order by cast(ID as int) asc";
        cursor=SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql,new String[]{tablename,pid});
        while (cursor.moveToNext()){
            // Column 0 is NAME, the only selected column.
            String name=cursor.getString(0);
            DicList.add(name);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return DicList;
    }


    /**
     * 数据字典转化成数组,按照表名、父节点查询
     * @param tablename
     * @param pid
     * @return
     */

    public static String[][] getDicArry(String tablename,String pid){
        SDKTaskDataDBHelper.getInstance()._open();
        String sql="select * from DAT_DIC where TABLE_NAME=? and PID=? order by cast(ID as int) asc";
        Cursor cursor=SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql,new String[]{tablename,pid});
        String[][] dicArry=null;
        if(cursor!=null){
            try{
                // Row 0 holds the IDs and row 1 the names at the same column index, and the width
                // equals the row count. For example, rows (1,A) and (2,B) give
                // {{"1","2"},{"A","B"}}.
                dicArry=new String[2][cursor.getCount()];
                int i=0;
                while (cursor.moveToNext()){
                    dicArry[0][i]=cursor.getString(cursor.getColumnIndex("ID"));
                    dicArry[1][i]=cursor.getString(cursor.getColumnIndex("NAME"));
                    i++;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return dicArry;
    }

    /**
     * 根据属性知道，查询字典包中对应的属性名称
     * @param tableName
     * @param values
     * @return
     */
    public static String getValues (String tableName,String values){
        // 每个ID一个占位符
        String[] ids = values.split(",", -1);
        // values is a comma-separated ID list. Splitting with -1 keeps empty trailing parts, so
        // "1,3" yields "?,?" and "1," also yields two placeholders, the second matching an empty
        // ID.
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) p.append(",");
            p.append("?");
        }
        // Arguments line up with the SQL: TABLE_NAME first, then each ID, e.g. [table, "1", "3"].
        String[] args = new String[ids.length + 1];
        args[0] = tableName;
        System.arraycopy(ids, 0, args, 1, ids.length);
        SDKTaskDataDBHelper.getInstance()._open();
        String sql="select NAME from DAT_DIC  where TABLE_NAME=? and ID in(" +p + ") order by cast(ID as int)";
        Cursor cursor=SDKTaskDataDBHelper.getInstance().DB.rawQuery(sql, args);
        String tempStr="";
        if(cursor!=null){
            try {
                while (cursor.moveToNext()){
                   String starStr=cursor.getString(0);
                    // A NAME starting with "base64" ends the loop and replaces the whole result
                    // with the fixed label, dropping any names gathered so far.
                    if(starStr.startsWith("base64")){
                        tempStr="已选择";
                        break;
                    }
                    // Prefixes each name with a comma, so names A and B build ",A,B".
                    tempStr+=","+cursor.getString(0);
                }
            }catch (Exception e){
                Log.e("DICManage",e.getMessage());
            }
        }
        // Cuts only the leading comma, so ",A,B" becomes "A,B". The label case and an empty result
        // contain no comma and stay unchanged.
        if(tempStr.contains(",")){
            tempStr = tempStr.substring(1);
        }
        cursor.close();
        SDKTaskDataDBHelper.getInstance()._close();
        return tempStr;
    }
}
