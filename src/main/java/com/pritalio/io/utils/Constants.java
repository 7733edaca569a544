/*
 * Holds the storage roots, file and folder names, joined paths and integer codes shared across the
 * app. Absolute paths are built once, when the class is first initialized, from the external
 * storage root and the app's internal files folder. Names starting with RELPATH_ are relative and
 * must be joined to one of those roots by the caller. Most members are final, but a few map keys,
 * the edit type and the version strings are plain static fields that any code can reassign.
 */
package com.pritalio.io.utils;

import android.graphics.Color;
import android.os.Environment;

import com.pritalio.io.CommonModule;

import java.io.File;

public class Constants {
    // region 常量
    // region 目录常量
    public static final String DIR_ROOT = "Pritalio";// 文件根目录
    public static final String DIR_MAP = "Map";
    public static final String DIR_CONFIG = "AppConfig";// 配置文件目录
    public static final String DIR_OUTPUT = "Output";// 导出目录
    public static final String DIR_CACHE = ".Cache";// 缓存目录
    public static final String DIR_TEMP = "Temp";// 临时目录
    public static final String DIR_CACHE_NORMAL = "Normal";// 常用缓存目录
    public static final String DIR_CACHE_TER = "Ter";// 地形缓存目录
    public static final String DIR_CACHE_IMAGE = "Image";// 影像缓存目录
    public static final String DIR_MAP_VECTOR = "Vector";// 矢量地图目录
    public static final String DIR_MAP_IMAGE = "Image";// 影像地图目录
    public static final String DIR_MEDIA = "Media";// 多媒体目录
    public static final String INPUT_DIR = "Input";// 导入数据目录

    /**
     * Both roots are read once, at class initialization. InternalPath calls CommonModule's app
     * context at that moment, so this class is only usable once that context is available.
     */
    public static final String ExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String InternalPath = CommonModule.getAppContext().getFilesDir().getAbsolutePath();

    public static final String PATH_DIR_CONFIG = ExternalPath + File.separator + DIR_CONFIG;
    /**
     * DB_TASKLIST and the other names used here are declared further down, but they are
     * compile-time string constants whose values are inlined, so these joins never see null. For
     * example, PATH_DB_TASKLIST is ExternalPath, separator, "AppConfig", separator, "tasks.db".
     */
    public static final String PATH_DB_TASKLIST = PATH_DIR_CONFIG + File.separator + Constants.DB_TASKLIST;
    public static final String PATH_DB_TASK_MODEL = PATH_DIR_CONFIG + File.separator + Constants.DB_TASK_MODEL;
    public static final String PATH_PROP_TASK_MODEL = PATH_DIR_CONFIG + File.separator + Constants.PROP_TASK_MODEL;
    public static final String PATH_FILE_SYS_CONFIG = PATH_DIR_CONFIG + File.separator + Constants.FILE_SYS_CONFIG;
    public static final String PATH_FILE_USER = PATH_DIR_CONFIG + File.separator + Constants.FILE_USER;// user.properties存放的位置

    public static final String PATH_FILE_UAV = PATH_DIR_CONFIG + File.separator + Constants.FILE_UAV;// uav.properties存放的位置

    /**
     * Example: external storage root plus the separator and "Pritalio".
     */
    public static final String PATH_DIR_ROOT = ExternalPath + File.separator + DIR_ROOT;// 根目录

    /**
     * These are relative paths under the cache folder; with a slash separator,
     * RELPATH_DIR_CACHE_NORMAL is ".Cache/Normal". DIR_CACHE_IMAGE and DIR_MAP_IMAGE are both
     * "Image" but sit under different parent folders, so they do not collide.
     */
    public final static String RELPATH_DIR_CACHE_NORMAL = DIR_CACHE + File.separator + DIR_CACHE_NORMAL;// 缓存，常用目录
    public final static String RELPATH_DIR_CACHE_IMAGE = DIR_CACHE + File.separator + DIR_CACHE_IMAGE;// 缓存，影像
    public final static String RELPATH_DIR_CACHE_TER = DIR_CACHE + File.separator + DIR_CACHE_TER;// 缓存，地形

    public final static String RELPATH_DIR_MAP_VECTOR = DIR_MAP + File.separator + DIR_MAP_VECTOR;// 地图，矢量
    public final static String RELPATH_DIR_MAP_IMAGE = DIR_MAP + File.separator + DIR_MAP_IMAGE;// 地图，影像
    public final static String FILE_TEMP_PRINT_IMAGE = DIR_TEMP + File.separator + "print.png";// 打印出来的文件
    public final static String FILE_TEMP_PRINT_HTML = DIR_TEMP + File.separator + "print.html";// 打印html文件

    /**
     * The output and input file paths are relative too, each directly under its DIR_OUTPUT or
     * INPUT_DIR folder.
     */
    public final static String RELPATH_OUTFILE_SHP_POINT = DIR_OUTPUT + File.separator + "Export_Point.shp";// 导出的shp文件
    public final static String RELPATH_OUTFILE_SHP_POLYLINE = DIR_OUTPUT + File.separator + "Export_Line.shp";// 导出的shp文件
    public final static String RELPATH_OUTFILE_SHP_POLYGON = DIR_OUTPUT + File.separator + "Export_Polygon.shp";// 导出的shp文件
    public final static String RELPATH_OUTFILE_SHP_LOG = DIR_OUTPUT + File.separator + "Export_log.shp";// 导出的log文件
    public final static String RELPATH_OUTFILE_PHOTO = DIR_OUTPUT + File.separator + "photos.txt";

    public final static String RELPATH_INFILE_SHP = INPUT_DIR + File.separator + "Input.shp";// 导入的数据shp文件
    public final static String RELPATH_INFILE_EXCEL = INPUT_DIR + File.separator + "Input.xls";// 导入的数据excel文件
    // endregion 目录常量

    // region 配置文件常量
    public static final String DB_TASKLIST = "tasks.db";// 任务列表数据库文件
    public static final String DB_TASK_MODEL = "model.db";// 任务模板数据库文件
    public static final String DB_TASK_DATA = "data.db";// 任务数据数据库文件
    public static final String PROP_TASK_MODEL = "model.properties";// 任务模板配置文件
    public static final String PROP_TASK_CONFIG = "config.properties";// 任务配置文件

    public static final String FILE_SYS_CONFIG = "sysConfig.properties";// 系统配置文件
    public static final String FILE_USER = "user.properties";// 用户信息配置文件
    public static final String FILE_UAV = "uav.properties";// 无人机配置文件
    // endregion 配置文件常量

    // region 变更任务类型以加载任务
    public final static int CHANGE_TASK_RELOAD = 1;// 任务重新加载
    /**
     * The two reload codes, 1 and 2, differ, so a receiver can tell them apart.
     */
    public final static int RELOAD_IN_TASK = 2;// 任务重新加载
    // endregion 变更任务类型以加载任务

    // region 地图相关
    public static String BaseLayerIndex = "BaseLayerIndex";
    public static String ServiceLayerIndex = "ServiceLayerIndex";
    public static String showLayerIndexs = "showLayerIndexs";

    public static String RenderIndex = "RenderIndex";
    /**
     * This field is mutable and starts at 1, so any code may change it at runtime.
     */
    public static int currentEditType = 1;

    /**
     * These are two separate version strings that hold the same value here; nothing in this class
     * ties one to the other.
     */
    public static String configFolderVersion = "2.0.2";
    public static String configProVersion = "2.0.2";

    // endregion 地图相关

    // region 任务相关

    public final static double DEFAULT_MAP_WIDTH = 0.02379149999998731;
    public final static double DEFAULT_MAP_HEIGHT = 0.014074500000006651;


    // endregion

    // region 系统相关
    public static final String PRINT_JOB_NAME = "pritalio.print";// 打印任务名称
    public final static int DEFAULT_EXPIRE_HOURS = 4;// 默认登录过期小时数
    /**
     * The four EXTRA_MESSAGE keys share one prefix and differ only in their last part.
     */
    public static final String EXTRA_MESSAGE_GEOMETRY_TYPE = "pritalio.geometry.type";
    public static final String EXTRA_MESSAGE_LAYER_ID = "pritalio.layer.id";
    public static final String EXTRA_MESSAGE_OBJECT_ID = "pritalio.object.id";
    public static final String EXTRA_MESSAGE_PAGE_TITLE = "pritalio.page.title";
    // endregion 系统相关

    // region	采样类型及显示颜色

    public static final String[] SAMPLE_TYPE = {"未定义", "农产品", "土壤", "协同"};
    /**
     * This array has four entries, like SAMPLE_TYPE above, so a sample type index also picks its
     * display colour.
     */
    public static final int[] SAMPLE_TYPE_COLOR = {Color.WHITE, 0xff1b5e20, 0xffd99200, 0xffbbdefb};
    public static final String TASK_ID = "TASK_ID";

    public static final String extentParam = "extentParam";

    // endregion

    // region 编辑类别
    public final static int ATTR_TYPE_OTHER = -1;
    /**
     * The edit type codes run from -1 to 10 with no value repeated, so a switch on them needs one
     * branch per code.
     */
    public final static int ATTR_TYPE_TEXT = 1;
    public final static int ATTR_TYPE_NUMBER = 2;
    public final static int ATTR_TYPE_DATE = 3;
    public final static int ATTR_TYPE_TIME = 4;
    public final static int ATTR_TYPE_SINGLE_SELECT = 5;
    public final static int ATTR_TYPE_MULTIPILT_SELECT = 6;
    public final static int ATTR_TYPE_CUT_SECTION = 7;
    public final static int ATTR_TYPE_CASCADE_SELCET = 8;
    public final static int ATTR_TYPE_TAKE_PHOTO = 9;
    public final static int ATTR_TYPE_PICKUP_PHOTO = 10;
    // endregion

    public static final int USE_CAMARA = 10012;
    /**
     * These values differ from each other and from every edit type code.
     */
    public static final int PICK_PHOTO = 10013;

    // endregion 常量
}
