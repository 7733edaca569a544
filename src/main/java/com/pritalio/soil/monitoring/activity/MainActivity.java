/*
 * Main map screen: at start it reads the cached login and either loads the user's tasks, picks the
 * current task, sets up the map and asks the web service which online tasks need updating, or
 * starts the map in no-login mode and begins a login. In both cases two map-tool fragments are
 * attached, and every start checks for an app update. The side drawer is rebuilt from the shared
 * tasks list whenever the task list, the current task, the object count or the connection state
 * changes. Its account header shows one profile per task, and picking a profile switches the
 * current task after the user confirms. Listeners for login, object and task changes, a connection
 * broadcast, and the results of the task, data, object-edit and Bluetooth screens all keep the
 * drawer and map in step.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import cc.fenlabex.tscprint.BTManager;
import cc.fenlabex.tscprint.BluetoothDeviceList;
import cc.fenlabex.tscprint.DeviceConnFactoryManager;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.pritalio.io.data.MapServiceManage;
import com.pritalio.io.data.ObjectChangedListener;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.fragment.Fragment_MapTools_Common;
import com.pritalio.io.map.ListenerCollector;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.UpgradeApp;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.fragment.main.Fragment_MapTools_Main;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.Help;
import com.pritalio.soil.monitoring.statics.LoginChangedListener;
import com.pritalio.soil.monitoring.statics.UserLogin;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import srs.Geometry.FormatConvert;
import srs.Geometry.IGeometry;
import srs.tools.MapControl;

public class MainActivity extends AppCompatActivity  {

    /**
     * The drawer built by initDrawer. It is replaced on every rebuild and is null until the first
     * build, which is why loadTasks checks it before updating a badge.
     */
    private Drawer result;
    private static int periodIndex = 0;
    /**
     * Task rows for the logged-in user, or local tasks when there is no user; each row has at
     * least PK_ID and F_NAME keys. It stays null on the no-login start path, and initDrawer loops
     * over it, so callers load it before rebuilding the drawer.
     */
    private List<Map<String, Object>> tasks;
    private Toolbar toolbar;
    /**
     * Badge text for the Bluetooth drawer item. It changes to the connected text once the receiver
     * sees a connected state, and the next drawer rebuild picks it up.
     */
    private String blueTooth = "未连接";
    /**
     * Map view looked up from the layout. Every start path that initializes the map sets it, and
     * onWindowFocusChanged reinitializes the map only after it is set.
     */
    private MapControl mapControl;
    /**
     * Maps each profile identifier in the account header to its task PK_ID as a string, so
     * onProfileChanged can turn a tapped profile back into a task id. Each initDrawer call clears
     * and refills it.
     */
    private Map<Long, String> taskPrefile = new HashMap<>();

    /**
     * 任务切换更新界面
     */
    private ListenerCollector.ChangeTaskCallBack changeTaskResultListener = new ListenerCollector.ChangeTaskCallBack() {

        // Rebuilds the drawer after MapHelper reports a task switch, so the active profile and the
        // badges follow the new current task. The login state is read from the cache again each
        // time.
        @Override
        public void onChangeSuccess() {
            String user = UserLogin.getInstance().checkLogInCache();
            initDrawer(!user.isEmpty());
        }
    };
    /**
     * Receives the broadcasts registered in onCreate. Only the connect-state action carrying the
     * connected state changes anything.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            switch (intent.getAction()) {
                case "action_connect_state":
                    // A missing state extra reads as -1. That does not match the connected state,
                    // so the badge text stays as it is.
                    if (intent.getIntExtra("state", -1) == DeviceConnFactoryManager.CONN_STATE_CONNECTED) {
                        blueTooth = "已连接";
                        // The drawer is rebuilt only once tasks has been loaded, because
                        // initDrawer loops over it. Until then the new text waits for the next
                        // rebuild.
                        if (tasks != null) {
                            initDrawer(!UserLogin.getInstance().checkLogInCache().isEmpty());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the receiver is registered, so broadcasts sent during this setup are not
        // received. The receiver then stays registered until onDestroy.
        checkLogin();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        registerReceiver(receiver, filter);
    }

    /**
     * 检查是否登录用户
     */
    public void checkLogin() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The toolbar is drawn over the map, so its touches are passed on to the map view. The
        // map's own return value decides whether the touch is consumed.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return findViewById(R.id.map_control).dispatchTouchEvent(event);
            }
        });

        // The returned helper is not kept; the call only reaches the singleton before the task
        // queries below.
        TaskListDBHelper.getInstance();
        String user = UserLogin.getInstance().checkLogInCache();
        // The listener is set before any login attempt, so a login started in the else branch
        // reports back through loginChangedListener.
        UserLogin.getInstance().setLoginChangedListener(loginChangedListener);
        // A non-empty cached user name means a user is logged in, and init then loads that user's
        // tasks and the fragments.
        if (!user.isEmpty()) {
            init();
        } else {
            // With no user, the map-tool fragments are still attached, with the drawer layout and
            // drawer content container ids passed as arguments. tasks stays null, so no drawer is
            // built yet.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mapToolsCommonFragment = new Fragment_MapTools_Common();
            Bundle bundle = new Bundle();
            bundle.putInt("DrawerLayoutID", R.id.drawer_layout);
            bundle.putInt("fragment_drawer_content_ID", R.id.fragment_drawer_content);
            mapToolsCommonFragment.setArguments(bundle);
            ft.replace(R.id.fragment_maptools_common, mapToolsCommonFragment);
            ft.replace(R.id.fragment_maptools_main, new Fragment_MapTools_Main());
            ft.commit();
            // Starts the login flow; a login or logout comes back through loginChangedListener.
            UserLogin.getInstance().loginWithUserName(this);
            mapControl = (MapControl) findViewById(R.id.map_control);
            MapHelper.getInstance().initMapControlNoLogin(mapControl);
        }
        // The update check runs on every start, logged in or not. The drawer's update item repeats
        // it, passing true instead of false as the last argument.
        String updateUrl = "http://203.0.113.10:8080/AgriculturalLand_New//update.xml";
        UpgradeApp.checkUpgrade(this, updateUrl, false);
    }

    /**
     * 刷新界面数据
     */
    public void init() {

        String user = UserLogin.getInstance().checkLogInCache();
        tasks = TaskListDBHelper.getInstance().LoadTasksByUser(user);
        // An empty list skips loadTasks and opens the task manager instead. Its result arrives in
        // onActivityResult with TASK_MANAGE_ACTIVITY_CODE, which reloads tasks and builds the
        // drawer.
        if (tasks.size() > 0) {
            // loadTasks reloads the same list, picks the current task and sets up the map. It
            // returns false only when that list is empty, and in that case the fragments below are
            // not attached.
            if (loadTasks(user)) {
                initDrawer(!user.isEmpty());
                // Asks the web service which of the user's online tasks have updates. The callback
                // gets their ids, and an empty list shows nothing.
                WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), new WebInterfaces.GetRefreshListCallBack() {
                    @Override
                    public void refreshTaskList(List<String> taskIDList) {

                        if (taskIDList.size() > 0) {
                            // The buttons are created with null listeners and show() is called
                            // first, because getButton returns the button only after the dialog is
                            // shown. The positive listener is then replaced so it opens the task
                            // manager and dismisses the dialog; the negative button keeps its
                            // default dismiss.
                            final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("任务更新提示")
                                    .setMessage("您当前存在未更新任务，为确保数据准确性，请先更新！").setNegativeButton("取消", null).setPositiveButton("确定", null).show();
                            View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, TaskManageActivity.class));
                                    alertDialog.dismiss();
                                }
                            };
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);

                        }
                    }
                });
            } else {
                // Reached when the task list read inside loadTasks is empty. The method returns
                // before the fragments are attached.
                Toast.makeText(this, "系统文件损坏，请重新安装。", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            // With no tasks yet, the map starts in no-login mode and the task manager opens so the
            // user can get a task.
            mapControl = (MapControl) findViewById(R.id.map_control);
            MapHelper.getInstance().initMapControlNoLogin(mapControl);
            Intent intent = new Intent(this, TaskManageActivity.class);
            startActivityForResult(intent, Constants.TASK_MANAGE_ACTIVITY_CODE);
        }
        // 绘制菜单
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Attached on both branches that do not return early. replace swaps out any fragments an
        // earlier init call put in the same containers.
        mapToolsCommonFragment = new Fragment_MapTools_Common();
        Bundle bundle = new Bundle();
        bundle.putInt("DrawerLayoutID", R.id.drawer_layout);
        bundle.putInt("fragment_drawer_content_ID", R.id.fragment_drawer_content);
        mapToolsCommonFragment.setArguments(bundle);
        ft.replace(R.id.fragment_maptools_common, mapToolsCommonFragment);
        ft.replace(R.id.fragment_maptools_main, new Fragment_MapTools_Main());
        ft.commit();
    }


    /**
     * 加载任务参数
     *
     * @param userName
     * @return
     */
    private boolean loadTasks(String userName) {

        // Stored task id for this user, or the global TASK_ID property when the user name is
        // empty.
        String task = "";
        if (userName.isEmpty()) {
            tasks = TaskListDBHelper.getInstance().LoadLocalTasks();
            task = PropertyHelper.getProperty("TASK_ID");
        } else {
            tasks = TaskListDBHelper.getInstance().LoadTasksByUser(userName);
            task = PropertyHelper.getUserProperty(userName);
        }
        // With an empty list nothing is set up, and the caller treats false as a damaged install.
        if (tasks.size() == 0) {
            return false;
        } else {

            // Checks that the stored id is still one of the loaded tasks. PK_ID values are
            // compared as strings.
            boolean ishasTask = false;
            for (Map<String, Object> taskRow : tasks) {
                if (String.valueOf(taskRow.get("PK_ID")).equals(task)) {
                    ishasTask = true;
                    break;
                }
            }
            // Falls back to the first row's PK_ID when there is no user, no stored id, or the
            // stored id is no longer in the list. Example: rows with PK_ID 7 and 9 and stored id
            // 12 make 7 the current task, while stored id 9 keeps 9.
            if (userName.isEmpty() || task == "" || !ishasTask) {

                SDKTaskDataDBHelper.getInstance().setTask(String.valueOf(tasks.get(0).get("PK_ID")));
            } else {
                SDKTaskDataDBHelper.getInstance().setTask(task);
            }
            // The tile cache and the map services are set on MapHelper before initMapControl is
            // called with this view, using 1 as its last argument.
            mapControl = (MapControl) findViewById(R.id.map_control);
            // 设置缓存
            MapHelper.getInstance()._setTileCache();

            MapHelper.getInstance().setServiceMaps(MapServiceManage.getMapServices(2));

            MapHelper.getInstance().initMapControl(mapControl, true, 1);
            // Registers the drawer refresh for later task switches made through
            // MapHelper.changeTask.
            MapHelper.getInstance().setChangeTaskResult(changeTaskResultListener);

            // On the first load the drawer does not exist yet. initDrawer sets the same count as
            // the badge when it builds the drawer.
            if (result != null) {
                result.updateBadge(Constants.IDENTIFIER_DRAWER_ITEM_2_1, new StringHolder(String.valueOf(tasks.size())));
            }
            // From here on, each object change updates the object count badge.
            SDKTaskDataDBHelper.getInstance().setObjectOnChangedListener(objectChangedListener);
        }

        // Reached only after a successful setup; an empty task list is the only case that returns
        // false.
        return true;
    }

    /**
     * 监听登录状态变化
     */
    private LoginChangedListener loginChangedListener = new LoginChangedListener() {

        @Override
        public void LoginChanged(String userName) {

            // An empty name means logout. The listener removes itself from the UserLogin singleton
            // before finishing, so later login changes do not reach this closed activity, and the
            // welcome screen takes over.
            if (userName.isEmpty()) {
                UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Logged in with tasks: the screen is set up through init, the update check runs,
                // the drawer is rebuilt, and MapHelper switches the map to the current task.
                // Without tasks, only the task manager opens.
                tasks = TaskListDBHelper.getInstance().LoadTasksByUser(userName);
                if (tasks.size() > 0) {
                    init();
                    WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(userName), new WebInterfaces.GetRefreshListCallBack() {
                        @Override
                        public void refreshTaskList(List<String> taskIDList) {
                            if (taskIDList.size() > 0) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("任务更新提示")
                                        .setMessage("您当前存在未更新任务，为确保数据准确性，请先更新！").setNegativeButton("取消", null).setPositiveButton("确定", null).show();
                                View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(MainActivity.this, TaskManageActivity.class));
                                        alertDialog.dismiss();
                                    }
                                };
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);

                            }
                        }
                    });
                    initDrawer(!userName.isEmpty());
                    MapHelper.getInstance().changeTask();
                } else {
                    Intent intent = new Intent(MainActivity.this, TaskManageActivity.class);
                    startActivityForResult(intent, Constants.TASK_MANAGE_ACTIVITY_CODE);
                }
            }
        }
    };

    /**
     * 监听调查对象变化，更新对象数量
     */
    private ObjectChangedListener objectChangedListener = new ObjectChangedListener() {

        // The pkid of the changed object is not used. The whole count is read again from
        // ObjectsManage and written to the object badge.
        @Override
        public void objectChenged(String pkid) {
            int newNum = ObjectsManage.getObjectNum();
            result.updateBadge(Constants.IDENTIFIER_DRAWER_ITEM_2_2,
                    new StringHolder(String.valueOf(newNum)));
        }
    };

    /**
     * Offers to edit or delete the object with id pkid. As in the other dialogs, custom listeners
     * replace both buttons after show().
     */
    private void showRequireDialog(String pkid) {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("完善任务")
                .setMessage("当前任务有调查对象空间信息为获取，是否直接编辑该对象").setNegativeButton("删除对象", null).setPositiveButton("编辑", null).show();
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ObjectEditActivity.class);
                Bundle bundle = new Bundle();
                Map<String, Object> ObjectInfo = ObjectsManage.getObjectByID(pkid, false);
                // Defaults to 1. The cast throws when F_GEOMETRY_TYPE is missing or not an
                // Integer, and the empty catch keeps the default. Type 0 is also changed to 1
                // below, so the editor always gets a non-zero type.
                int geomertyType = 1;
                try {
                    geomertyType = (int) ObjectInfo.get("F_GEOMETRY_TYPE");
                } catch (Exception ex) {
                }
                // 处理点采集的
                if (geomertyType == 0) {
                    geomertyType = 1;
                }
                String bundleMsg = "数据采集";

                bundle.putInt("pritalio.geometry.type", geomertyType);
                bundle.putString("pritalio.object.id", pkid);
                bundle.putString("pritalio.page.title", bundleMsg);
                intent.putExtras(bundle);
                // 定位到采集的地块上
                IGeometry geo = null;
                // The map moves to the stored geometry before the editor opens. Types 1, 3 and 5
                // are parsed from WKT as a point, a polyline and a polygon. Any other type, a
                // parse error or a missing geometry leaves geo null and the map extent unchanged.
                if (ObjectInfo.get("F_GEOMETRY") != null) {
                    String wkt = ObjectInfo.get("F_GEOMETRY").toString();
                    switch (geomertyType) {
                        // 点
                        case 1:
                            try {
                                // The point is expanded by 0.001, so the extent used below is a
                                // small box around it rather than a single position.
                                geo = FormatConvert.WKTToPoint(wkt).ExpandEnvelope(0.001);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // 线
                        case 3:
                            try {
                                geo = FormatConvert.WKTToPolyline(wkt);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // 面
                        case 5:
                            try {
                                geo = FormatConvert.WKTToPolygon(wkt);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (geo != null) {
                    MapHelper.getInstance().getMapControl().getMap().setExtent(geo.Extent());
                }

                // The editor's result comes back with ObjectEditActivity_CODE, and
                // onActivityResult then refreshes the objects on the map.
                startActivityForResult(intent,
                        Constants.ObjectEditActivity_CODE);
                alertDialog.dismiss();

            }
        };
        View.OnClickListener negativeButton = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete choice removes the object and closes the dialog without opening the
                // editor.
                ObjectsManage.deleteObject(pkid, true);
                alertDialog.dismiss();
            }
        };
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeButton);
    }

    /**
     * Builds a new account header and drawer from tasks on each call. isLogin chooses the profile
     * title and decides whether the login item or the logout item is kept.
     */
    private void initDrawer(boolean isLogin) {
        AccountHeader headerResult = new AccountHeaderBuilder().withActivity(this)
                .withCompactStyle(true).withOnAccountHeaderListener(accountHeaderListener)
                .withProfileImagesClickable(false).build();
        int index = 0;
        // Cleared so identifiers from the previous build do not map to tasks that are no longer in
        // the list.
        taskPrefile.clear();
        // Stays at the first profile's identifier when no row matches the current task.
        long ActiveIdent = Constants.IDENTIFIER_PROFILE_BEGIN;
        String currentTask = SDKTaskDataDBHelper.getInstance().getCurrentTask();
        for (Map<String, Object> task : tasks) {
            // Identifiers follow list order, so the row at index 2 gets IDENTIFIER_PROFILE_BEGIN +
            // 2. Example: with tasks A, B and C and B current, BEGIN + 1 becomes the active
            // profile.
            long ident = index + Constants.IDENTIFIER_PROFILE_BEGIN;
            if (task.get("PK_ID").equals(currentTask)) {
                ActiveIdent = ident;
            }
            // Without a login each profile is titled as the current task; with a login the title
            // is the stored userName property. The task name goes in the email line.
            String title = "当前任务";
            if (isLogin) {
                title = PropertyHelper.getUserProperty("userName");
            }
            // 从1000开始profile id
            IProfile profile = new ProfileDrawerItem().withName(title)
                    .withEmail(String.valueOf(task.get("F_NAME"))).withIcon(R.drawable.user_profile).withIdentifier(ident);
            headerResult.addProfile(profile, index);
            // Keeps the identifier-to-task mapping that onProfileChanged reads.
            taskPrefile.put(ident, String.valueOf(task.get("PK_ID")));
            index++;
        }
        headerResult.setActiveProfile(ActiveIdent);
        // The object count is read once here for the data item badge. Later changes update it
        // through objectChangedListener.
        int oNum = ObjectsManage.getObjectNum();
        // 创建侧边栏菜单
        this.result = new DrawerBuilder().withHasStableIds(true).withItemAnimator(new AlphaCrossFadeAnimator()).withActivity(this)
                .withAccountHeader(headerResult).withToolbar(toolbar).withDisplayBelowStatusBar(true)
                .withActionBarDrawerToggleAnimated(true).withOnDrawerItemClickListener(drawerItemClickListener).withShowDrawerOnFirstLaunch(true)
                .addDrawerItems(new PrimaryDrawerItem().withName(R.string.drawer_item_1_1).withIcon(GoogleMaterial.Icon.gmd_collections)
                        .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_1_1).withSelectable(false),
                        new SectionDrawerItem().withName(R.string.drawer_section_2), new PrimaryDrawerItem()
                                .withName(R.string.drawer_item_2_1).withIcon(GoogleMaterial.Icon.gmd_library_books)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_1).withSelectable(false)
                                .withBadgeStyle(new BadgeStyle().withTextColorRes(R.color.vw_color_White)
                                        .withColorRes(R.color.vw_color_Red_Light))
                                .withBadge(String.valueOf(tasks.size())),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_2).withIcon(FontAwesome.Icon.faw_database)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_2).withSelectable(false)
                                .withBadgeStyle(new BadgeStyle().withTextColorRes(R.color.vw_color_White)
                                        .withColorRes(R.color.vw_color_Red_Light))
                                .withBadge(String.valueOf(oNum)),
                        new SectionDrawerItem().withName(R.string.drawer_section_3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_3).withIcon(GoogleMaterial.Icon.gmd_settings_bluetooth)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_3).withSelectable(false)
                                .withBadgeStyle(new BadgeStyle().withTextColorRes(R.color.vw_color_White)
                                        .withColorRes(R.color.vw_color_Red_Light))
                                .withBadge(blueTooth),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_2).withIcon(GoogleMaterial.Icon.gmd_settings)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_2).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_4_2).withIcon(GoogleMaterial.Icon.gmd_cloud_download)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_4_2).withSelectable(false),
                        new SectionDrawerItem().withName(R.string.drawer_section_5),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_1).withIcon(GoogleMaterial.Icon.gmd_account_circle)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_1).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_2).withTextColorRes(R.color.vw_color_Red_Light)
                                .withIcon(GoogleMaterial.Icon.gmd_exit_to_app)
                                .withIconColorRes(R.color.vw_color_Red_Light).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_2).withSelectable(false))
                .build();
        // All items are added first, and then one is removed by identifier: a logged-in user keeps
        // only logout, anyone else keeps only login.
        if (!isLogin) {
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_2);
        } else {
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_1);
        }
    }

    /**
     * 侧边栏菜单点击事件
     */
    private final Drawer.OnDrawerItemClickListener drawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            // getIdentifier returns a long, which is cast to int so it can be switched on the int
            // constants.
            switch ((int) drawerItem.getIdentifier()) {
                // 任务集管理
                case Constants.IDENTIFIER_DRAWER_ITEM_2_1:
                    Intent intent = new Intent(MainActivity.this, TaskManageActivity.class);
                    startActivityForResult(intent, Constants.TASK_MANAGE_ACTIVITY_CODE);
                    break;
                // 数据管理
                case Constants.IDENTIFIER_DRAWER_ITEM_2_2:
                    Intent intent1 = new Intent(MainActivity.this, DataManageActivity.class);
                    startActivityForResult(intent1, Constants.DATA_MANAGE_ACTIVITY_CODE);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_5_1:
                    UserLogin.getInstance().loginWithUserName(MainActivity.this);
                    break;
                // 退出登录
                case Constants.IDENTIFIER_DRAWER_ITEM_5_2:
                    UserLogin.getInstance().Logout(MainActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_3:
                    Intent intent2 = new Intent(MainActivity.this, BluetoothDeviceList.class);
                    // Request code 1 is the Bluetooth device list, and onActivityResult reads the
                    // chosen address from its result.
                    startActivityForResult(intent2, 1);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_2:
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_4_3:
                    Help.Support(MainActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_4_1:
                    Help.About(MainActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_4_2:
                    String updateUrl = "http://203.0.113.10:8080/AgriculturalLand_New//update.xml";
                    UpgradeApp.checkUpgrade(MainActivity.this, updateUrl, true);
                    break;
                default:
                    break;
            }
            // Returning false does not consume the click, so the drawer library goes on with its
            // own handling.
            return false;
        }
    };
    /**
     * Map-tool fragment that checkLogin and init each create anew; only the latest instance is
     * kept.
     */
    Fragment_MapTools_Common mapToolsCommonFragment;


    /**
     * 切换任务
     */
    private AccountHeader.OnAccountHeaderListener accountHeaderListener = new AccountHeader.OnAccountHeaderListener() {

        @Override
        public boolean onProfileChanged(View view, IProfile profile, boolean current) {
            // Turns the tapped profile back into a task id through the map filled by initDrawer.
            final String taskID = taskPrefile.get(profile.getIdentifier());
            // Picking another task asks for confirmation first; picking the current one only shows
            // a toast.
            if (!taskID.equals(SDKTaskDataDBHelper.getInstance().getCurrentTask())) {
                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("切换任务")
                        .setMessage("是否进入任务： " + profile.getEmail().toString() + " ？").setNegativeButton("取消", null).setPositiveButton("确定", null).show();
                View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task is stored before MapHelper.changeTask is called.
                        // changeTaskResultListener, registered in loadTasks, rebuilds the drawer
                        // when the switch succeeds.
                        SDKTaskDataDBHelper.getInstance().setTask(taskID);
                        MapHelper.getInstance().changeTask();
                        alertDialog.dismiss();
                    }
                };
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
            } else {
                Toast.makeText(MainActivity.this, "选定任务已是当前任务", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };


    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms finishes the activity. Example: a press at 10000
            // ms shows the hint and stores 10000; a press at 11500 ms is 1500 ms later and
            // finishes; a press at 12500 ms would show the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back key-down events are consumed here; every other key goes to the default
            // handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first; back reaches the default handling only when the drawer
        // is closed.
        if (this.result.isDrawerOpen()) {
            this.result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        // Each time the window regains focus, for example on return from another activity, the map
        // is initialized again with 2 as the last argument where loadTasks uses 1. Nothing happens
        // before mapControl is set.
        if (isFocus) {
            if (mapControl != null) {
                MapHelper.getInstance().initMapControl(mapControl, true, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login state is read once and decides whether tasks come from the user's list or from
        // the local store.
        String user = UserLogin.getInstance().checkLogInCache();
        // Handles each request code whatever the resultCode is.
        switch (requestCode) {
            case Constants.TASK_MANAGE_ACTIVITY_CODE:
                if (user.isEmpty()) {
                    tasks = TaskListDBHelper.getInstance().LoadLocalTasks();
                } else {
                    tasks = TaskListDBHelper.getInstance().LoadTasksByUser(user);
                }
                initDrawer(!user.isEmpty());
                break;
            case Constants.ObjectEditActivity_CODE:
                MapHelper.getInstance().refreshObject();
                break;
            case Constants.DATA_MANAGE_ACTIVITY_CODE:
                // The drawer is rebuilt so the object badge shows the count read after data
                // management closes.
                initDrawer(!user.isEmpty());
                break;
            case 1:
                // data is null when the device list returns no result intent. Otherwise its
                // address extra is passed to BTManager.bluetoothConnected.
                if (data != null) {
                    String macAddress = data.getStringExtra("address");
                    BTManager.getInstance().bluetoothConnected(macAddress);

                }
                break;
            default:
                break;
        }
    }

}
