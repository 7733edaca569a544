/*
 * Keeps one shared map for the app and drives it. It builds the tile base layers and per-task
 * cache folders, then fills a MapControl with base, label, optional service, file and
 * collected-object layers. It also switches base maps, toggles file layers, handles selection,
 * centres on GPS, shows the track, exports a snapshot, and saves and restores view settings.
 * getInstance creates the object on first use; its constructor prepares cache dirs, then tile
 * layers, then registers for database object changes so object layers reload on each change. An
 * init method must set currentMapControl before other public methods run. Layers sit at fixed
 * indices: 0 base, 1 label, 2 service map when serviceMaps is non-empty, then file layers, and
 * several methods derive file layer positions from that rule.
 */
package com.pritalio.io.map;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.WindowManager;

import com.pritalio.io.CommonModule;
import com.pritalio.io.R;
import com.pritalio.io.bean.BeanLayerFile;
import com.pritalio.io.data.LayersManage;
import com.pritalio.io.data.LogManage;
import com.pritalio.io.data.MapServiceManage;
import com.pritalio.io.data.ObjectChangedListener;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.labelelement.ILabelFillElement;
import com.pritalio.io.map.labelelement.ILabelLineElement;
import com.pritalio.io.map.labelelement.LabelFillElement;
import com.pritalio.io.map.labelelement.LabelLineElement;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.ExportBitmapListener;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import srs.CoordinateSystem.CoordinateSystemFactory;
import srs.CoordinateSystem.GeoCSType;
import srs.CoordinateSystem.ICoordinateSystem;
import srs.Element.FillElement;
import srs.Element.IElement;
import srs.Element.IFillElement;
import srs.Element.ILineElement;
import srs.Element.IPictureElement;
import srs.Element.IPointElement;
import srs.Element.LineElement;
import srs.Element.PictureElement;
import srs.Element.PointElement;
import srs.Geometry.Envelope;
import srs.Geometry.FormatConvert;
import srs.Geometry.IEnvelope;
import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.Geometry.Point;
import srs.Geometry.srsGeometryType;
import srs.Layer.Event.ElementListener;
import srs.Layer.FeatureLayer;
import srs.Layer.ILayer;
import srs.Layer.RasterLayer;
import srs.Layer.wmts.ImageUtils;
import srs.Map.IMap;
import srs.Rendering.SimpleRenderer;
import srs.Utility.sRSException;
import srs.gps.FactoryGPS;
import srs.gps.GPSControl;
import srs.tools.MapControl;

/**
 * Singleton reached through getInstance; all state below is shared by every screen that uses the
 * map.
 */
public class MapHelper {
    /**
     * Set by setTDTKey; setBaseMap and _loadData put one base layer at map index 0 and its label
     * layer at index 1.
     */
    private ILayer baselayer_normal;// 正常地图(标准)
    private ILayer baselayer_image;// 影像地图
    private ILayer baselayer_ter;// 地形地图

    private ILayer baselayer_normal_label; //标准地图注记
    private ILayer baselayer_image_label; //影像地图注记
    private ILayer baselayer_ter_label; //地形地图注记

    /**
     * Built by setServiceMap from serviceMaps; only baselayer_service1 is ever inserted into the
     * map, at index 2.
     */
    private ILayer baselayer_service1;// 服务地图1
    private ILayer baselayer_service2;// 服务地图2
    /**
     * Records that each carry an "F_PATH" entry; whether this list is empty decides if file layers
     * start at map index 3 or 2 in toggleLayer, layerCheckStat, refreshTaskLayer and the
     * saved-parameter methods.
     */
    List<Map<String, Object>> serviceMaps = new ArrayList<>();

    /**
     * Set by initMapControl or initMapControlNoLogin; most public methods dereference it, so one
     * of those must run first.
     */
    private MapControl currentMapControl; // 当前map控件
    /**
     * Created once, under a lock on IMap.class, by whichever init method runs first, then reused
     * by later MapControls.
     */
    private IMap singleMap; // map
    /**
     * Pixel size of the view, used as the map's device extent; compared against the control size
     * in initMapControl to detect a resize.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Only one callback is held; each call to setChangeTaskResult replaces the previous one, and
     * changeTask fires it after reloading.
     */
    private ListenerCollector.ChangeTaskCallBack mChangeTaskResultListener = null;
    /**
     * Notified by _ElementListener whenever the selection in the object container changes.
     */
    private List<ObjectContainerSelectedListener> objectContainerSelectedListener = new ArrayList<ObjectContainerSelectedListener>();

    /**
     * Order matters: cache dirs are set before the tile layers exist, and the layers must exist
     * before the casts below set their level limit.
     */
    private MapHelper() {
        _setTileCache(); // 设置缓存
        setTDTKey();
        ((WMTSTileLayer) baselayer_normal).setLodMaxLevels(18);
        ((WMTSTileLayer) baselayer_normal_label).setLodMaxLevels(18);
        ((WMTSTileLayer) baselayer_image).setLodMaxLevels(18);
        ((WMTSTileLayer) baselayer_image_label).setLodMaxLevels(18);
        ((WMTSTileLayer) baselayer_ter).setLodMaxLevels(18);
        ((WMTSTileLayer) baselayer_ter_label).setLodMaxLevels(18);
        // Registers objectChangedListener so any database object change reloads the object layers.
        SDKTaskDataDBHelper.getInstance().setObjectOnChangedListener(objectChangedListener);
    }

    /**
     * Adding the same listener twice has no effect because of the contains check.
     */
    public void setObjectContainerSelectedListener(ObjectContainerSelectedListener objectContainerSelectedListener) {
        if (!this.objectContainerSelectedListener.contains(objectContainerSelectedListener)) {
            this.objectContainerSelectedListener.add(objectContainerSelectedListener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeObjectContainerSelectedListener(ObjectContainerSelectedListener objectContainerSelectedListener) {
        if (this.objectContainerSelectedListener.contains(objectContainerSelectedListener)) {
            this.objectContainerSelectedListener.remove(objectContainerSelectedListener);
        }
    }


    public void setChangeTaskResult(ListenerCollector.ChangeTaskCallBack changeTaskResultListener) {
        this.mChangeTaskResultListener = changeTaskResultListener;
    }

    /**
     * SingletonHolder is loaded only on the first call here, so the constructor runs lazily, and
     * the JVM's class initialisation makes that creation run once even across threads.
     */
    public static MapHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static MapHelper instance = new MapHelper();
    }

    /**
     * 天地图
     */
    public void setTDTKey() {
        // Each base layer is paired with a label layer; setBaseMap and _loadData always insert
        // both together at indices 0 and 1.
        baselayer_normal = TileLayerFactory.TDT("vec_c");
        baselayer_normal_label = TileLayerFactory.TDT("cva_c");

        baselayer_image = TileLayerFactory.TDT("img_c");
        baselayer_image_label = TileLayerFactory.TDT("cia_c");

        baselayer_ter = TileLayerFactory.TDT("ter_c");
        baselayer_ter_label = TileLayerFactory.TDT("cta_c");
    }

    /**
     * 设置服务底图,生成 baselayer_service1,baselayer_service2
     */
    public void setServiceMap() {
        // At most the first two records are used; an empty list leaves both service layers
        // unchanged.
        if (serviceMaps.size() == 2) {
            baselayer_service1 = TileLayerFactory.serviceMap("vec_c_1", (String) serviceMaps.get(0).get("F_PATH"));
            baselayer_service2 = TileLayerFactory.serviceMap("vec_c_2", (String) serviceMaps.get(1).get("F_PATH"));
        } else if (serviceMaps.size() == 1) {
            baselayer_service1 = TileLayerFactory.serviceMap("vec_c_1", (String) serviceMaps.get(0).get("F_PATH"));
        }
    }

    /**
     * Replaces the record list and rebuilds the service layers right away, so later index offsets
     * use the new size.
     */
    public void setServiceMaps(List<Map<String, Object>> serviceMaps) {
        this.serviceMaps = serviceMaps;
        setServiceMap();
    }

    /**
     * Filled by _setTileCache for the current task; one of the three is copied to
     * ImageUtils.CacheDir whenever the base map changes.
     */
    private String strNormalCacheDir; // 标准地图缓存路径
    private String strImageCacheDir; // 影像地图缓存路径
    private String strTerCacheDir; // 地形地图缓存路径

    /**
     * 设置切片缓存
     */
    public void _setTileCache() {
        // Any failure, including a folder that cannot be created, is printed and the remaining
        // steps are skipped, so later cache paths and the memory cache size may stay unset.
        try {
            // Paths are PATH_DIR_ROOT/taskID/relative folder, so each task gets its own tile cache
            // folders.
            String taskID = SDKTaskDataDBHelper.getInstance().getCurrentTask();
            // 设置缓存为的文件夹
            strNormalCacheDir = Constants.PATH_DIR_ROOT + File.separator
                    + taskID + File.separator
                    + Constants.RELPATH_DIR_CACHE_NORMAL;
            File normalCacheDir = new File(strNormalCacheDir);
            if (!normalCacheDir.exists()) {
                // mkdirs returning false is turned into an IOException so the outer catch stops
                // the setup.
                if (!normalCacheDir.mkdirs())
                    throw new IOException();
            }

            strImageCacheDir = Constants.PATH_DIR_ROOT + File.separator
                    + taskID + File.separator
                    + Constants.RELPATH_DIR_CACHE_IMAGE;
            File imageCacheDir = new File(strImageCacheDir);
            if (!imageCacheDir.exists()) {
                if (!imageCacheDir.mkdirs())
                    throw new IOException();
            }

            strTerCacheDir = Constants.PATH_DIR_ROOT + File.separator
                    + taskID + File.separator
                    + Constants.RELPATH_DIR_CACHE_TER;
            File terCacheDir = new File(strTerCacheDir);
            if (!terCacheDir.exists()) {
                if (!terCacheDir.mkdirs())
                    throw new IOException();
            }

            //设置默认缓存图层 为标准缓存图层
            ImageUtils.CacheDir = strNormalCacheDir;

            // 设置图片内存空间
            ActivityManager activityManager = (ActivityManager) CommonModule
                    .getAppContext().getSystemService(
                            Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes; for example 256 gives 256*1024*1024/8 = 33554432
            // bytes (32 MB) for the image cache.
            if (activityManager != null) {
                ImageUtils.GeneratImageCachesMemory(activityManager
                        .getMemoryClass() * 1024 * 1024 / 8); // 图片内存占活动最大内存空间的八分之一
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换任务后更新缓存 初始化图层
     */
    public void changeTask() {
        // Cache paths are rebuilt first so the reload below writes tiles into the new task's
        // folders.
        _setTileCache();
        setServiceMaps(MapServiceManage.getMapServices(2));
        // CHANGE_TASK_RELOAD makes _loadData clear every layer, so the layer count is 0 and the
        // full rebuild runs.
        _loadData(Constants.CHANGE_TASK_RELOAD);
        if (mChangeTaskResultListener != null) {
            mChangeTaskResultListener.onChangeSuccess();
        }
        // Requires currentMapControl to be set already; the caller is notified before this
        // refresh.
        currentMapControl.Refresh();
    }

    /**
     * 刷新采集对象图层
     */
    public void refreshObject() {
        // Rebuilds all object elements from the database, then redraws only the object overlay
        // through PartialRefresh.
        _loadObjectLayers();
        currentMapControl.PartialRefresh();
    }


    /**
     * 初始化地图上下文(未登录)
     *
     * @param mapControl
     */
    public void initMapControlNoLogin(MapControl mapControl) {
        // Shows only the normal base and label layers, with no task file layers or object layers;
        // any exception is printed and the method returns early.
        try {
            currentMapControl = mapControl;

            // Before layout the view may report 0 size, so the display size is used instead.
            if (mapControl.getWidth() != 0 && mapControl.getHeight() != 0) {
                viewWidth = mapControl.getWidth();
                viewHeight = mapControl.getHeight();
            } else {
                WindowManager manager = (WindowManager) CommonModule.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                viewWidth = manager.getDefaultDisplay().getWidth();
                viewHeight = manager.getDefaultDisplay().getHeight();

            }

            //地图生成
            synchronized (IMap.class) {
                // Checked again inside the lock so two threads cannot both create the shared map.
                if (singleMap == null) // 二次判断
                    singleMap = new srs.Map.Map(new Envelope(0, 0, viewWidth, viewHeight));
            }

            singleMap.setCoordinateSystem(CoordinateSystemFactory.CreateWellKnownGeoCS(GeoCSType.GeoCS_WGS_1984));
            singleMap.setDeviceExtent(new Envelope(0, 0, viewWidth, viewHeight));

            mapControl.setMap(singleMap);

            // Clears leftover elements such as the track points drawn by loadTrack.
            currentMapControl.getMap().getElementContainer().ClearElement();

            //设置默认缓存图层 为标准缓存图层
            ImageUtils.CacheDir = strNormalCacheDir;
            selectedBaseMap = R.id.basemap_normal;
            currentMapControl.getMap().AddLayer(baselayer_normal);
            currentMapControl.getMap().AddLayer(1, baselayer_normal_label);

            // locateToGPS sets the extent and refreshes when a fix exists; otherwise the fixed
            // envelope (116,39)-(117,40) is shown.
            if (!locateToGPS()) {
                // 默认北京地图
                currentMapControl.getMap().setExtent(new Envelope(116, 39, 117, 40));
            }
            currentMapControl.Refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化当前地图上下文
     *
     * @param mapControl     view容器
     * @param withSelect     是否支持选择要素
     * @param layoutParamsId 为1时不刷新地图也不启动GPS
     */
    public void initMapControl(MapControl mapControl, boolean withSelect, int layoutParamsId) {
        // Any exception is printed and the rest of the setup is skipped.
        try {
            currentMapControl = mapControl;
            // The map and its WGS 1984 coordinate system are set up only once; later calls reuse
            // them.
            if (singleMap == null) {
                if (mapControl.getWidth() != 0 && mapControl.getHeight() != 0) {
                    viewWidth = mapControl.getWidth();
                    viewHeight = mapControl.getHeight();
                } else {
                    WindowManager manager = (WindowManager) CommonModule
                            .getAppContext().getSystemService(
                                    Context.WINDOW_SERVICE);
                    viewWidth = manager.getDefaultDisplay().getWidth();
                    viewHeight = manager.getDefaultDisplay().getHeight();
                }

                //地图生成
                synchronized (IMap.class) {
                    if (singleMap == null) // 二次判断
                        singleMap = new srs.Map.Map(new Envelope(0, 0, viewWidth, viewHeight));
                }

                singleMap.setCoordinateSystem(CoordinateSystemFactory.CreateWellKnownGeoCS(GeoCSType.GeoCS_WGS_1984));
            }

            // The device extent follows the control size, so a control of another size gets a new
            // pixel envelope.
            if (mapControl.getWidth() != viewWidth || mapControl.getHeight() != viewHeight) {
                viewWidth = mapControl.getWidth();
                viewHeight = mapControl.getHeight();
                singleMap.setDeviceExtent(new Envelope(0, 0, viewWidth, viewHeight));
            }
            mapControl.setMap(singleMap);

            currentMapControl.getMap().getElementContainer().ClearElement();

            // 加载任务地图数据---底图等等
            _loadData(Constants.RELOAD_IN_TASK);

            if (withSelect) {
                // 选择工具
                currentMapControl.setDrawTool(new ObjectSelectTool());
            }

            // A layoutParamsId of 1 skips both the refresh and the GPS start; the touch precision
            // below is set in every case.
            if (layoutParamsId != 1) {
                currentMapControl.Refresh();
                // A GPS start failure is printed without stopping the rest of the setup.
                try {
                    // 启动GPS
                    FactoryGPS factoryGPS = new FactoryGPS(currentMapControl);
                    FactoryGPS.NaviStart = false;
                    factoryGPS.StartStopGPS(CommonModule.getAppContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            currentMapControl.setTOUCH_PRICISIONl(MapConstants.getInstance().TOUCH_PRICISION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the CHANGE_TASK_RELOAD type clears the map; every other type loads data only when the
     * map has no layers yet.
     */
    private void _loadData(int taskType) {
        if (taskType == Constants.CHANGE_TASK_RELOAD) {
            // 初始化地图需要重新加载底图等数据图层(若重新登录则可能切换任务)
            currentMapControl.getMap().getLayers().clear();
        }

        int count = currentMapControl.getMap().getLayerCount();

        // Layers are added in index order: base at 0, label at 1, service at 2 if present, then
        // file layers, with objects held in a separate container.
        if (count == 0) {
            try {
                // 加载底图
                int BaseLayerIndex = Integer.parseInt(PropertyHelper
                        .getProperty(Constants.BaseLayerIndex));
                // The saved index must parse as an int or the whole load is skipped by the catch;
                // values other than 1 to 3 add no base or label layer.
                switch (BaseLayerIndex) {
                    case 1:
                        ImageUtils.CacheDir = strNormalCacheDir;
                        selectedBaseMap = R.id.basemap_normal;
                        currentMapControl.getMap().AddLayer(baselayer_normal);
                        currentMapControl.getMap().AddLayer(1, baselayer_normal_label);
                        break;
                    case 2:
                        ImageUtils.CacheDir = strImageCacheDir;
                        selectedBaseMap = R.id.basemap_image;
                        currentMapControl.getMap().AddLayer(baselayer_image);
                        currentMapControl.getMap().AddLayer(1, baselayer_image_label);
                        break;
                    case 3:
                        ImageUtils.CacheDir = strTerCacheDir;
                        currentMapControl.getMap().AddLayer(baselayer_ter);
                        currentMapControl.getMap().AddLayer(1, baselayer_ter_label);
                        // Index 3 is the terrain layer, marked in the UI by the basemap_no id.
                        selectedBaseMap = R.id.basemap_no;
                        break;
                }

                // 加载服务底图
                if (serviceMaps.size() > 0) {
                    currentMapControl.getMap().AddLayer(2, baselayer_service1);
                    currentMapControl.getMap().GetLayer(2).setVisible(false);
                }

                // 加载文件图层
                _loadTaskLayers();

                // 加载采集对象
                _loadObjectLayers();
                // Removing before adding keeps exactly one registration of _ElementListener across
                // repeated loads.
                currentMapControl.getObjectContainer().getObjectSelectedChanged().removeListener(_ElementListener);
                currentMapControl.getObjectContainer().getObjectSelectedChanged().addListener(_ElementListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MapControl getMapControl() {
        return currentMapControl;
    }

    public ICoordinateSystem getCoordinateSystem() {
        // Reads from the map held by currentMapControl, so it needs an init method to have run
        // first.
        return currentMapControl.getMap().getCoordinateSystem();
    }

    // 加载任务文件
    private void _loadTaskLayers() {
        // The task property "showLayerIndexs" lists visible file layers by position, for example
        // "0,2" shows the first and third loaded file layers.
        try {
            //配置中列出的图层索引为可见图层
            String[] indexs = PropertyHelper
                    .getTaskProperty("showLayerIndexs")
                    .split(",");
            List<String> indexList = Arrays.asList(indexs);
            // Counts only layers actually added, so a missing file or an unsupported type does not
            // shift the positions of later layers.
            int count = 0;
            List<BeanLayerFile> records = LayersManage.getLayers();
            for (BeanLayerFile layerFile : records) {
                String path = layerFile.getF_PATH();
                File file = new File(path);
                // Records whose path is not an existing file are skipped.
                if (file.isFile()) {
                    ILayer layer = null;
                    // F_TYPE 9 loads only names ending in ".tif" as raster; 1, 3 and 5 build
                    // feature layers styled as point, line and fill from F_STYLE; any other type
                    // is skipped.
                    switch (layerFile.getF_TYPE()) {
                        case 9:// 文件
                            try {
                                // 影像图
                                if (file.getName().endsWith(".tif")) {
                                    layer = new RasterLayer(path);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:// 点
                            layer = new FeatureLayer(path, null);
                            ((SimpleRenderer) layer.getRenderer()).setSymbol(ParseLayerSymbol.point(layerFile.getF_STYLE()));
                            break;
                        case 3:// 线
                            layer = new FeatureLayer(path, null);
                            ((SimpleRenderer) layer.getRenderer()).setSymbol(ParseLayerSymbol.line(layerFile.getF_STYLE()));
                            break;
                        case 5:// 面
                            layer = new FeatureLayer(path, null);
                            ((SimpleRenderer) layer.getRenderer()).setSymbol(ParseLayerSymbol.fill(layerFile.getF_STYLE()));
                            break;
                    }
                    if (layer != null) {
                        layer.setName(layerFile.getF_NAME());
                        if (indexList.contains(String.valueOf(count))) {
                            layer.setVisible(true);
                        } else {
                            layer.setVisible(false);
                        }
                        count++;
                        currentMapControl.getMap().AddLayer(layer);
                    }
                }
            }

            // Each file layer load also resets the extent to the GPS position or to the fixed
            // default envelope.
            if (!locateToGPS()) {
                // 默认北京地图
                currentMapControl.getMap().setExtent(new Envelope(116, 39, 117, 40));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File layers are the tail of the layer list, so removing from index 3 (service map present)
     * or 2 to the end drops them all before they are reloaded.
     */
    public void refreshTaskLayer() {
        // 先移除已加载的文件图层（底图、注记、服务底图之后的各层）
        List<ILayer> layers = currentMapControl.getMap().getLayers();
        layers.subList(serviceMaps.size() > 0 ? 3 : 2, layers.size()).clear();
        _loadTaskLayers();
        currentMapControl.Refresh();
    }

    // 加载任务采集对象
    private void _loadObjectLayers() {
        try {
            // Clears selection and objects first so each reload replaces the previous set instead
            // of adding to it.
            currentMapControl.getObjectContainer().ClearSelectedObjects();
            currentMapControl.getObjectContainer().ClearObjects();

            // 渲染方式3时不显示采集对象
            if (selectedObjectRenderMode == 3) {
                return;
            }

            //采集对象、点线面显示lable 获取其确定值
            String labelField = PropertyHelper.getTaskProperty("defaultLabelField");
            Log.e("defaultLabelField", labelField);

            // Geometry type 1 is points, 3 lines and 5 polygons, matching the F_TYPE codes in
            // _loadTaskLayers.
            List<Map<String, Object>> objectRecords = ObjectsManage.getObjectsByGeoTypeFitter(1, true);
            if (objectRecords.size() > 0) {
                for (Map<String, Object> record : objectRecords) {
                    IPictureElement element;
                    // In mode 2 the icon depends on F_IS_FINISH: 2 and 1 get their own icons, any
                    // other value the default; F_IS_FINISH must be an Integer for the casts below.
                    if (selectedObjectRenderMode == 2) {
                        element = new PictureElement();
                        if ((int) record.get("F_IS_FINISH") == 2) {
                            Bitmap singleMark = BitmapFactory.decodeResource(currentMapControl.getResources(), R.drawable.ic_position_done);
                            // The offset puts the icon's bottom centre on the point; a 48x64 icon
                            // gets (-24, -64).
                            element.setPic(singleMark, -singleMark.getWidth() / 2, -singleMark.getHeight());
                        } else if ((int) record.get("F_IS_FINISH") == 1) {
                            Bitmap singleMark = BitmapFactory.decodeResource(currentMapControl.getResources(), R.drawable.ic_position_ing);
                            element.setPic(singleMark, -singleMark.getWidth() / 2, -singleMark.getHeight());

                        } else {
                            Bitmap singleMark = BitmapFactory.decodeResource(currentMapControl.getResources(), R.drawable.ic_position_default);
                            element.setPic(singleMark, -singleMark.getWidth() / 2, -singleMark.getHeight());
                        }
                    } else {
                        element = new PictureElement();
                        Bitmap singleMark = BitmapFactory.decodeResource(currentMapControl.getResources(), R.drawable.ic_position_default);
                        element.setPic(singleMark, -singleMark.getWidth() / 2, -singleMark.getHeight());
                    }

                    // F_GEOMETRY is WKT; the record's PK_ID, as a string, becomes the object id
                    // used by SelectObject and the selection listeners.
                    IGeometry geometry = FormatConvert.WKTToPoint(String.valueOf(record.get("F_GEOMETRY")));
                    element.setGeometry(geometry);
                    String eid = String.valueOf(record.get("PK_ID"));
                    currentMapControl.getObjectContainer().AddObject(eid, element);
                }

            }

            // 线
            objectRecords = ObjectsManage.getObjectsByGeoTypeFitter(3, true);
            if (objectRecords.size() > 0) {
                for (Map<String, Object> record : objectRecords) {
                    IElement element;
                    // Mode 2 colours lines by F_IS_FINISH the same way as points and adds the
                    // labelField value as text; other modes use one plain line symbol.
                    if (selectedObjectRenderMode == 2) {
                        element = new LabelLineElement();
                        if ((int) record.get("F_IS_FINISH") == 2) {
                            ((ILabelLineElement) element).setSymbol(MapConstants.getInstance().doneLineSymbol);
                        } else if ((int) record.get("F_IS_FINISH") == 1) {
                            ((ILabelLineElement) element).setSymbol(MapConstants.getInstance().doingLineSymbol);
                        } else {
                            ((ILabelLineElement) element).setSymbol(MapConstants.getInstance().undoneLineSymbol);
                        }
                        ((ILabelLineElement) element).setText(String.valueOf(record.get(labelField)));
                    } else {
                        element = new LineElement();
                        ((ILineElement) element).setSymbol(MapConstants.getInstance().defaultObjectLineSymbol);
                    }

                    IGeometry geometry = FormatConvert.WKTToPolyline(String.valueOf(record.get("F_GEOMETRY")));
                    element.setGeometry(geometry);

                    String eid = String.valueOf(record.get("PK_ID"));
                    currentMapControl.getObjectContainer().AddObject(eid, element);
                }
            }

            // 面
            objectRecords = ObjectsManage.getObjectsByGeoTypeFitter(5, true);
            if (objectRecords.size() > 0) {
                for (Map<String, Object> record : objectRecords) {
                    IElement element;
                    // Polygons follow the same rules as lines: status fill and label text in mode
                    // 2, one default fill otherwise.
                    if (selectedObjectRenderMode == 2) {
                        element = new LabelFillElement();
                        if ((int) record.get("F_IS_FINISH") == 2) {
                            ((ILabelFillElement) element).setSymbol(MapConstants.getInstance().doneFillSymbol);
                        } else if ((int) record.get("F_IS_FINISH") == 1) {
                            ((ILabelFillElement) element).setSymbol(MapConstants.getInstance().doingFillSymbol);
                        } else {
                            ((ILabelFillElement) element).setSymbol(MapConstants.getInstance().undoneFillSymbol);
                        }
                        ((ILabelFillElement) element).setText(String.valueOf(record.get(labelField)));
                    } else {
                        element = new FillElement();
                        ((IFillElement) element).setSymbol(MapConstants.getInstance().defaultObjectFillSymbol);
                    }

                    IGeometry geometry = FormatConvert.WKTToPolygon(String.valueOf(record.get("F_GEOMETRY")));
                    element.setGeometry(geometry);

                    String eid = String.valueOf(record.get("PK_ID"));
                    currentMapControl.getObjectContainer().AddObject(eid, element);
                }
            }
        } catch (Exception e) {
            // An exception stops the loading, so the object types after the failing record are not
            // shown.
            e.printStackTrace();
        }
    }

    // 基础图层索引
    public int selectedBaseMap = R.id.basemap_normal;
    // 采集对象渲染方式
    public int selectedObjectRenderMode = 2;

    /**
     * Replaces layers 0 and 1 in place, so file layer indices stay valid; the choice is saved as
     * "1", "2" or "3" under BaseLayerIndex.
     */
    public void setBaseMap(int type) {
        try {
            if (type == R.id.basemap_normal) {
                ImageUtils.CacheDir = strNormalCacheDir;
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "1");
                currentMapControl.getMap().ChangeLayer(0, baselayer_normal);
                currentMapControl.getMap().GetLayer(0).setVisible(true);
                currentMapControl.getMap().ChangeLayer(1, baselayer_normal_label);
                currentMapControl.getMap().GetLayer(1).setVisible(true);
            } else if (type == R.id.basemap_image) {
                ImageUtils.CacheDir = strImageCacheDir;
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "2");
                currentMapControl.getMap().ChangeLayer(0, baselayer_image);
                currentMapControl.getMap().GetLayer(0).setVisible(true);
                currentMapControl.getMap().ChangeLayer(1, baselayer_image_label);
                currentMapControl.getMap().GetLayer(1).setVisible(true);
            } else if (type == R.id.basemap_no) {
                ImageUtils.CacheDir = strTerCacheDir;
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "3");
                currentMapControl.getMap().ChangeLayer(0, baselayer_ter);
                currentMapControl.getMap().GetLayer(0).setVisible(true);
                currentMapControl.getMap().ChangeLayer(1, baselayer_ter_label);
                currentMapControl.getMap().GetLayer(1).setVisible(true);
            }
            // An unknown type changes no layers but is still stored as the selection.
            selectedBaseMap = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshObjectLayer() {
        _loadObjectLayers();
        currentMapControl.PartialRefresh();
    }

    /**
     * Mode 2 shows status colours and labels, mode 3 hides objects, any other value shows plain
     * default symbols.
     */
    public void setObjectLayerRender(int index) {
        selectedObjectRenderMode = index;
        _loadObjectLayers();
        currentMapControl.PartialRefresh();
    }

    /**
     * index is a file layer position; with a service map, position 0 is map layer 3, otherwise map
     * layer 2.
     */
    public void toggleLayer(int index, Boolean isChecked) {
        try {
            //修改图层显示/隐藏
            if (serviceMaps.size() > 0) {
                currentMapControl.getMap().GetLayer(index + 3).setVisible(isChecked);
            } else {
                currentMapControl.getMap().GetLayer(index + 2).setVisible(isChecked);
            }
            // 修改图层展示参数
            String[] indexs = PropertyHelper
                    .getTaskProperty("showLayerIndexs")
                    .split(",");
            // Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
            List<String> indexList = new ArrayList<String>(Arrays.asList(indexs));
            if (isChecked) {
                if (!indexList.contains(String.valueOf(index))) {
                    indexList.add(String.valueOf(index));
                }
            } else {
                if (indexList.contains(String.valueOf(index))) {
                    indexList.remove(String.valueOf(index));
                }
            }
            String[] newIndexs = new String[indexList.size()];
            indexList.toArray(newIndexs);
            // Arrays.toString gives "[0, 2, 1]"; removing brackets and spaces leaves "0,2,1", and
            // an empty list becomes "".
            String newStrIndexs = Arrays.toString(newIndexs);
            newStrIndexs = newStrIndexs.replace("[", "");
            newStrIndexs = newStrIndexs.replace("]", "");
            newStrIndexs = newStrIndexs.replace(" ", "");
            PropertyHelper.setTaskProperty("showLayerIndexs", newStrIndexs);
            currentMapControl.Refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件图层是否可见
     *
     * @param index
     * @return
     */
    public boolean layerCheckStat(int index) {
        // Uses the same index offset as toggleLayer; any exception, such as an index past the last
        // layer, leaves the result false.
        boolean layerStat = false;
        try {
            if (serviceMaps.size() > 0) {
                layerStat = currentMapControl.getMap().GetLayer(index + 3).getVisible();
            } else {
                layerStat = currentMapControl.getMap().GetLayer(index + 2).getVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layerStat;
    }

    /**
     * Selects one object by id, then fits the view to every selected object; with several, the
     * last one's extent wins because each pass overwrites the extent.
     */
    public void SelectObject(String eid) {
        try {
            currentMapControl.getObjectContainer().setSelectedObject(eid);
            Map<String, IElement> selectedElements = currentMapControl.getObjectContainer().getSelectedObjects();
            // 移动到并放大至...
            Iterator<Entry<String, IElement>> it = selectedElements.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, IElement> entry = it.next();
                IGeometry geo = entry.getValue().getGeometry();
                IEnvelope objectExtent = geo.Extent();
                // A point has no area, so the current view size is kept and centred on it; a
                // 0.02-wide view and a point at x 116.4 give 116.39 to 116.41.
                if (geo.GeometryType() == srsGeometryType.Point) {
                    // 避免太大
                    IEnvelope envelope = currentMapControl.getMap().getExtent();
                    double dX = envelope.XMax() - envelope.XMin();
                    double dY = envelope.YMax() - envelope.YMin();
                    IPoint point = (IPoint) geo;
                    objectExtent = new Envelope(point.X() - dX / 2, point.Y() - dY / 2, point.X() + dX / 2, point.Y() + dY / 2);
                } else {
                    // Lines and polygons are framed with extra margin so they do not touch the
                    // view edge.
                    objectExtent.Expand(1.5, 1.5, true);
                }
                currentMapControl.getMap().setExtent(objectExtent);
            }
            currentMapControl.Refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, IElement> getSelectedObjects() {
        return currentMapControl.getObjectContainer().getSelectedObjects();
    }

    /**
     * Returns false without changing the view when there is no fix, and when the marker image
     * cannot be prepared.
     */
    public boolean locateToGPS() {
        IPoint gpsxy = GPSControl.getInstance().getCurrentLocation(CommonModule.getAppContext());
        if (gpsxy != null) {
            double width = 0.011895749999993654; // 默认显示范围
            double hei = 0.007037250000003326; // 默认显示范围
            // width and hei are half sizes; a fix at (116.4, 39.9) gives about (116.3881, 39.8930)
            // to (116.4119, 39.9070).
            IEnvelope env = new Envelope(gpsxy.X() - width, gpsxy.Y() - hei, gpsxy.X() + width, gpsxy.Y() + hei);

            IPoint location = new Point(gpsxy.X(), gpsxy.Y());
            try {
                float azimuth = GPSControl.getInstance().GPSDirect;
                // The marker bitmap is decoded once into a static field and rotated to the heading
                // on each call.
                if (FactoryGPS.BITMAPLocationYOU == null) {
                    FactoryGPS.BITMAPLocationYOU = BitmapFactory.decodeResource(currentMapControl.getResources(),
                            R.drawable.location_you);
                }
                Bitmap bitmap = FactoryGPS.rotateImg(FactoryGPS.BITMAPLocationYOU, azimuth);
                currentMapControl.getGPSContainer().AddGPS(location, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            currentMapControl.getMap().setExtent(env);
            currentMapControl.Refresh();
            return true;
        }
        return false;
    }

    public boolean locateToLL(double x, double y) {
        // Only coordinates with both x and y above 0 are accepted; anything else returns false and
        // leaves the view unchanged.
        if (x > 0 && y > 0) {
            double width = 0.011895749999993654; // 默认显示范围
            double hei = 0.007037250000003326; // 默认显示范围
            IEnvelope env = new Envelope(x - width, y - hei, x + width, y + hei);
            currentMapControl.getMap().setExtent(env);
            currentMapControl.Refresh();
            return true;
        }
        return false;
    }

    /**
     * 加载轨迹对象
     */
    public void loadTrack(boolean showTrack) {
        // Clears the track elements first, so calling with false removes a shown track.
        try {
            currentMapControl.getElementContainer().ClearElement();
            if (showTrack) {
                // Each log record's F_GEOMETRY is read as WKT and drawn as one point with the log
                // symbol.
                List<Map<String, Object>> objectRecords = LogManage.getLog(null);
                if (objectRecords.size() > 0) {
                    for (Map<String, Object> record : objectRecords) {

                        IGeometry geometry = FormatConvert.WKTToPoint(String.valueOf(record.get("F_GEOMETRY")));
                        IPointElement element = new PointElement();
                        element.setGeometry(geometry);
                        element.setSymbol(MapConstants.getInstance().defaultLogPointSymbol);
                        currentMapControl.getElementContainer().AddElement(element);
                    }
                }
            }
            currentMapControl.Refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fits all collected objects with a 1.1 expansion so the outer ones are not on the edge.
     */
    public void zoomToAllObjectsExtent() {
        try {
            IEnvelope envelope = currentMapControl.getObjectContainer().getExtent();
            envelope.Expand(1.1, 1.1, true);
            currentMapControl.getMap().setExtent(envelope);
            currentMapControl.Refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in the constructor; every change reloads all objects whatever the operate value
     * is.
     */
    private ObjectChangedListener objectChangedListener = new ObjectChangedListener() {
        @Override
        public void objectChenged(String operate) {
            // 数据库状态变更
            _loadObjectLayers();
            currentMapControl.PartialRefresh();
        }
    };

    /**
     * Added to the object container by _loadData and refreshMapWithParams; each selection change
     * passes the count and ids to every registered listener.
     */
    private ElementListener _ElementListener = new ElementListener() {
        @Override
        public void doEvent() throws IOException {
            Map<String, IElement> selected = currentMapControl.getObjectContainer().getSelectedObjects();
            List<String> eidList = new ArrayList<>();
            for (Map.Entry<String, IElement> entry : selected.entrySet()) {
                eidList.add(entry.getKey());
            }
            for (ObjectContainerSelectedListener listener : objectContainerSelectedListener) {
                listener.onObjectContainerSelected(selected.size(), eidList);
            }
        }
    };

    ///////////////////////////////////////////////////////////////////生成影像图综合处理////////////////////////////////////////
    private List<ExportBitmapListener> exportBitmapListener = new ArrayList<ExportBitmapListener>(); // 影像图生成成功监听



    /**
     * A listener is kept once; listeners are never removed here.
     */
    public void setExportBitmapListener(ExportBitmapListener listener) {
        if (!exportBitmapListener.contains(listener))
            exportBitmapListener.add(listener);
    }

    /**
     * Copies the view's drawing cache, then saves it as a PNG under the task folder and gives its
     * path to each listener.
     */
    public void exportBitMap() {
        currentMapControl.setDrawingCacheEnabled(true);
        // The copy keeps the pixels after the cache is turned off on the next line.
        Bitmap cachedBitmap = currentMapControl.getDrawingCache().copy(Config.RGB_565, false);
        currentMapControl.setDrawingCacheEnabled(false);
        // The file name is fixed, so each export overwrites the previous one.
        String tmpFile = SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + Constants.FILE_TEMP_PRINT_IMAGE;
        FileManager.saveBitmap(cachedBitmap, tmpFile, CompressFormat.PNG);
        for (ExportBitmapListener listener : exportBitmapListener) {
            listener.finished(tmpFile);
        }
    }

    /**
     * 按保存的交互参数刷新地图
     */
    public void refreshMapWithParams() {
        // Restores what setInteractiveParam saved: render mode, file layer visibility and extent;
        // base layers are not swapped, only selectedBaseMap is updated.
        try {
            selectedObjectRenderMode = Integer.parseInt(PropertyHelper.getProperty(Constants.RenderIndex));
            String layerIndex = PropertyHelper.getProperty(Constants.showLayerIndexs);
            String[] showIndexs = layerIndex.split(",");
            String extentStr = PropertyHelper.getProperty("extentParam");
            // extentParam must hold four numbers in XMin,YMin,XMax,YMax order, for example
            // "116.0,39.0,117.0,40.0".
            String[] extentparam = extentStr.split(",");

            // 加载底图
            int BaseLayerIndex = Integer.parseInt(PropertyHelper
                    .getProperty(Constants.BaseLayerIndex));
            switch (BaseLayerIndex) {
                case 1:
                    selectedBaseMap = R.id.basemap_normal;
                    break;
                case 2:
                    selectedBaseMap = R.id.basemap_image;
                    break;
                case 3:
                    selectedBaseMap = R.id.basemap_no;
                    break;
            }
            currentMapControl.getMap().getElementContainer().ClearElement();
            try {
                _loadObjectLayers();
                currentMapControl.getObjectContainer().getObjectSelectedChanged().removeListener(_ElementListener);
                currentMapControl.getObjectContainer().getObjectSelectedChanged().addListener(_ElementListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // showIndexs must hold at least one state per file layer in the map.
            int layerSize = currentMapControl.getMap().getLayerCount();
            // serviceMaps  是否配置服务图层
            // File layers start at index 3 with a service map and at 2 without; showIndexs holds
            // their states in order, as setInteractiveParam stores them.
            if (serviceMaps.size() > 0 && layerSize > 3) {
                for (int i = 3; i < layerSize; i++) {
                    ILayer baseLayer = currentMapControl.getMap().GetLayer(i);
                    baseLayer.setVisible("1".equals(showIndexs[i - 3]));
                }
            } else if (serviceMaps.size() == 0 && layerSize > 2) {
                for (int i = 2; i < layerSize; i++) {
                    ILayer baseLayer = currentMapControl.getMap().GetLayer(i);
                    baseLayer.setVisible("1".equals(showIndexs[i - 2]));
                }
            }
            IEnvelope envelope = new Envelope(Double.parseDouble(extentparam[0]),
                    Double.parseDouble(extentparam[1]),
                    Double.parseDouble(extentparam[2]),
                    Double.parseDouble(extentparam[3]));
            // The extent is set on the map without a refresh, so the view shows it on its next
            // redraw.
            singleMap.setExtent(envelope);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (sRSException e) {
            Log.e("MapHelper", "refreshMapWithParams GetLayer error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 记录地图交互属性
     */
    public void setInteractiveParam() {
        // Any exception is ignored, so a failure part-way leaves some values saved and others
        // unchanged.
        try {
            IEnvelope envelope = currentMapControl.getMap().getExtent();

            // 保存个人交互参数
            PropertyHelper.setProperty("extentParam",
                    "" + envelope.XMin() + "," + envelope.YMin()
                            + "," + envelope.XMax() + "," + envelope.YMax());
            PropertyHelper
                    .setProperty(Constants.RenderIndex,
                            String.valueOf(selectedObjectRenderMode));

            // Saves the same "1" to "3" codes that _loadData and refreshMapWithParams read back.
            if (selectedBaseMap == R.id.basemap_normal) {
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "1");
            } else if (selectedBaseMap == R.id.basemap_image) {
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "2");
            } else if (selectedBaseMap == R.id.basemap_no) {
                PropertyHelper.setProperty(Constants.BaseLayerIndex, "3");
            }

            // Walks the file layers from index 3 with a service map, else from 2, writing 1 for
            // visible and 0 for hidden.
            int layerSize = currentMapControl.getMap().getLayerCount();
            String layerStates = "";
            if (serviceMaps.size() > 0 && layerSize > 3) {
                for (int i = 3; i < layerSize; i++) {
                    int stateNum = 1;
                    ILayer baseLayer = currentMapControl.getMap().GetLayer(i);
                    if (baseLayer.getVisible()) {
                        stateNum = 1;
                    } else {
                        stateNum = 0;
                    }
                    layerStates += stateNum + ",";
                }

            } else if (serviceMaps.size() == 0 && layerSize > 2) {
                for (int i = 2; i < layerSize; i++) {
                    int stateNum = 1;
                    ILayer baseLayer = currentMapControl.getMap().GetLayer(i);
                    if (baseLayer.getVisible()) {
                        stateNum = 1;
                    } else {
                        stateNum = 0;
                    }
                    layerStates += stateNum + ",";
                }
            }
            // 文件图层的显示状态，如 "1,0,1"；无文件图层时为空
            String states = layerStates.isEmpty() ? "" : layerStates.substring(0, layerStates.length() - 1);
            PropertyHelper.setProperty(Constants.showLayerIndexs,
                    states);
        } catch (Exception e) {
        }

    }

}
