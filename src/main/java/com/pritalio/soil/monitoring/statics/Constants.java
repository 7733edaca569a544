/*
 * Holds shared integer and string constants for the app, on top of those inherited from the base
 * class. They cover drawer menu item and group identifiers, user role codes, activity request
 * codes, intent extra keys and the permission list the app asks for.
 */
package com.pritalio.soil.monitoring.statics;

import android.Manifest;

/**
 * Static members of the base class can be reached through this class name, so DataExport can refer
 * to path constants such as Constants.RELPATH_OUTFILE_SHP_POINT even though they are not declared
 * here.
 */
public class Constants extends com.pritalio.io.utils.Constants {
    public static final int IDENTIFIER_PROFILE_BEGIN=1000;

    public static final int IDENTIFIER_DRAWER_GROUP_1_1 =101;
    //数据采集

    public static final int IDENTIFIER_DRAWER_ITEM_0_1=1;//登录注册
    /**
     * Item identifiers join the group digit and the position digits rather than adding them, so
     * item 1_3 is 13 and item 2_10 is 210, not 30. All drawer values here are distinct.
     */
    public static final int IDENTIFIER_DRAWER_ITEM_1_1=11;//任务列表
    public static final int IDENTIFIER_DRAWER_ITEM_1_2=12;//添加点(高德地图)
    public static final int IDENTIFIER_DRAWER_ITEM_1_3=13;//地图浏览
    public static final int IDENTIFIER_DRAWER_ITEM_1_4=14;//地图操作
    public static final int IDENTIFIER_DRAWER_ITEM_1_5=15;//图片

    public static final int IDENTIFIER_DRAWER_ITEM_2_1=21;//字段设置
    public static final int IDENTIFIER_DRAWER_ITEM_2_2=22;//地图注册
    public static final int IDENTIFIER_DRAWER_ITEM_2_3=23;//系统设置
    public static final int IDENTIFIER_DRAWER_ITEM_2_4=24;//数据导出
    public static final int IDENTIFIER_DRAWER_ITEM_2_5=25;//数据上传
    public static final int IDENTIFIER_DRAWER_ITEM_2_6=26;//清空数据
    public static final int IDENTIFIER_DRAWER_ITEM_2_7=27;//WEB预览
    public static final int IDENTIFIER_DRAWER_ITEM_2_8=28;//GPS采点
    public static final int IDENTIFIER_DRAWER_ITEM_2_9=29;//说明文件
    public static final int IDENTIFIER_DRAWER_ITEM_2_10=210;//H51S

    public static final int IDENTIFIER_DRAWER_ITEM_3_1=31;//获取位置
    public static final int IDENTIFIER_DRAWER_ITEM_3_2=32;//拍摄照片
    public static final int IDENTIFIER_DRAWER_ITEM_3_3=33;//扫描二维码

    public static final int IDENTIFIER_DRAWER_ITEM_4_1=41;//关于
    public static final int IDENTIFIER_DRAWER_ITEM_4_2=42;//检查更新
    public static final int IDENTIFIER_DRAWER_ITEM_4_3=43;//技术支持

    public static final int IDENTIFIER_DRAWER_ITEM_5_1 = 51;//切换用户
    public static final int IDENTIFIER_DRAWER_ITEM_5_2 = 52;//退出账号

    public static final int NAV_SURVEY = 10016;//调查界面
    /**
     * Role codes reuse numbers that drawer items also use (41 and 51), so a role and a drawer
     * identifier cannot be told apart by value alone.
     */
    public static final int ZY_ROLE = 41;

    public static final String KEY_RESULT = "SCAN_RESULT";

    /**
     * Request codes for started activities; each value is distinct, so a returned result can be
     * matched to the activity that was started.
     */
    public static final int SCAN_ACTIVITY_CODE = 10011;
    public static final int TASK_MANAGE_ACTIVITY_CODE = 10013;
    public static final int ObjectEditActivity_CODE = 10014;
    public static final int DATA_MANAGE_ACTIVITY_CODE= 10015;

    public static final String EXTRA_MESSAGE_TASK_ID = "pritalio.task.id";
    public static final String EXTRA_MESSAGE_PAGE_TITLE="pritalio.page.title";

    public static final int JCUNIT_ROLE = 50;
    public static final int JC_ROLE = 51;
    public static final int LZ_ROLE = 42;
    public static final int CJ_ROLE = 30;
    public static final int CY_ROLE = 31;

    /**
     * Normal and dangerous permissions are listed together; on newer Android versions only the
     * dangerous ones, such as camera, location and storage, need a runtime grant.
     */
    public static final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH
    };
}
