/*
 * Lets a logged-in sampler scan a sample's QR code, fetch that sample's details from the web
 * service and show them as a list. The sampler can then either reject the sample with a reason, or
 * confirm its quality, print labels and mark it stored. Startup runs in a fixed order: onCreate
 * checks permissions, checkLogin runs only once all permissions are granted, and init wires the
 * views and drawer once a cached or new login exists. Network calls run on plain background
 * threads and report back through mHandler, whose message codes drive toasts and view changes on
 * the main thread. The scanned id, time and type, and the fetched sample JSON, live in fields
 * shared by the scan result, the info list and both dialogs.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cc.fenlabex.tscprint.BTManager;
import cc.fenlabex.tscprint.BluetoothDeviceList;
import cc.fenlabex.tscprint.DeviceConnFactoryManager;
import cc.fenlabex.tscprint.PrinterManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.king.zxing.CaptureActivity;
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
import com.pritalio.io.data.ObjectChangedListener;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.io.utils.UpgradeApp;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.LoginChangedListener;
import com.pritalio.soil.monitoring.statics.UserLogin;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles four views by switching on the view id: the reject button, the save button,
 * the floating scan button and the scan image.
 */
public class EnterSampleActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private ImageView btnSacn;
    private ListView lvQRInfo;
    private RelativeLayout rl_qr;
    private LinearLayout ll_qr_info;
    private FloatingActionButton fab_qr_scan;
    private Button btn_abandon_sample,btn_sammple_save;
    /**
     * These hold the three underscore-separated parts of the last scanned code. They are set in
     * onActivityResult and reused by the detail lookup, the reject and save requests, and the ids
     * of printed labels.
     */
    private String oid, qrTime, sampleType;
    /**
     * Holds the "data" object from the last successful detail response. It is written on a worker
     * thread and read by showSampleInfo and the save dialog, and stays null until the first
     * successful lookup.
     */
    private JSONObject objSample;
    /**
     * Intent extra key used to read the scanned text from the scanner's result.
     */
    public static final String KEY_RESULT = "SCAN_RESULT";
    public static final int QR_INFO_ERROR=258;

    /**
     * Lists the permissions that are still not granted. checkAndRequestPermissions fills it,
     * onRequestPermissionsResult removes each grant, and checkLogin is reached only once it is
     * empty.
     */
    private List<String> missingPermission = new ArrayList<>();
    private final int REQUEST_PERMISSION_CODE = 12345;
    /**
     * Gates checkLogin: when false, checkLogin finishes the activity instead of wiring anything.
     */
    private boolean isPermissionReasy = false;

    /**
     * Maps the drawer profile identifier to its role label. It is cleared and refilled on every
     * initDrawer call, so it only ever holds the one profile built there.
     */
    private Map<Long, String> taskPrefile = new HashMap<>();
    /**
     * Badge text on the Bluetooth drawer item. It starts as the not-connected label, and receiver
     * switches it to connected and rebuilds the drawer so the badge shows the change.
     */
    private String blueTooth = "未连接";

    /**
     * Message codes posted by worker threads. They must stay distinct from each other and from
     * QR_INFO_ERROR, because handleMessage switches on all of them.
     */
    private static final int QR_INFO = 257;
    private static final int SAMPLE_ENTER = 260;
    private static final int SAMPLE_ENTER_ERROR = 261;
    private static final int REJECT_SAMPLE = 259;
    private static final int REJECT_SAMPLE_ERROR = 262;

    /**
     * The handler is built during activity construction on the main thread, so handleMessage runs
     * there. Worker threads never touch views directly; they only send these codes. Error codes
     * carry text in the "msg" bundle entry, which is either the server's msg field or an exception
     * message.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {      //通过消息来更新UI
            switch (msg.what) {
                case QR_INFO:
                    showSampleInfo();
                    break;
                case QR_INFO_ERROR:{
                    Bundle b = msg.getData();
                    String message = b.getString("msg");
                    Toast.makeText(EnterSampleActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                }
                case REJECT_SAMPLE:
                    Toast.makeText(EnterSampleActivity.this, "样本已经驳回", Toast.LENGTH_SHORT).show();
                    break;
                case REJECT_SAMPLE_ERROR:{
                    Bundle b = msg.getData();
                    String message = b.getString("msg");
                    Toast.makeText(EnterSampleActivity.this, "样本驳回失败"+message, Toast.LENGTH_SHORT).show();
                    break;
                }
                case SAMPLE_ENTER:
                    Toast.makeText(EnterSampleActivity.this, "样本已入库", Toast.LENGTH_SHORT).show();
                    // Once a sample is stored, the reject button is disabled and greyed so that
                    // sample can't then be rejected. Both scan buttons re-enable it and restore
                    // its colour before the next scan.
                    btn_abandon_sample.setEnabled(false);
                    btn_abandon_sample.setBackgroundColor(Color.LTGRAY);
                    break;
                case SAMPLE_ENTER_ERROR:
                    Toast.makeText(EnterSampleActivity.this, "样本入库失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Listens for printer broadcasts. Only a connect-state broadcast whose state equals
     * CONN_STATE_CONNECTED changes anything: it sets the badge text and rebuilds the drawer. The
     * query-state action and every other state are ignored. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_query_printer_state":
                    break;
                case "action_connect_state":
                    // A missing state extra reads as -1 and falls through to the default branch.
                    int connetState = intent.getIntExtra("state", -1);
                    switch (connetState) {
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            blueTooth = "已连接";
                            initDrawer(true);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_sample);
        lvQRInfo = (ListView) findViewById(R.id.lv_enter_qr_info);
        // Permissions are checked before any view wiring. If all are already granted, checkLogin
        // runs synchronously inside this call; otherwise it waits for onRequestPermissionsResult.
        checkAndRequestPermissions();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        // Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(receiver, filter);
    }

    /**
     * Swaps the scan prompt for the info panel and lists each field of objSample as "key：value",
     * skipping "id". Rows follow the JSON object's key iteration order. For example,
     * {"id":5,"样点位置":"A"} gives the single row "样点位置：A". mHandler calls this on QR_INFO, so it
     * runs on the main thread.
     */
    public void showSampleInfo() {
        ll_qr_info.setVisibility(View.VISIBLE);
        rl_qr.setVisibility(View.GONE);
        Iterator<String> keys = objSample.keys();
        List<String> infos = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("id")) continue;
            // optString gives the value as text, so numbers and nested objects appear in their
            // string form.
            String value = objSample.optString(key);
            infos.add(key + "：" + value);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_sample_list, infos);
        lvQRInfo.setAdapter(adapter);
    }

    /**
     * Runs after permissions are settled. When they are ready, it sets up the toolbar, reads the
     * cached user and registers loginChangedListener, then either runs init for an existing login
     * or starts a login prompt. Without permissions it finishes the activity. The upgrade check
     * runs in both cases.
     */
    public void checkLogin() {
        if (isPermissionReasy) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("样本信息入库");
            TaskListDBHelper.getInstance();
            String user = UserLogin.getInstance().checkLogInCache();
            // The listener is registered before the login prompt starts, so a login completed
            // there reaches loginChangedListener, which then calls init.
            UserLogin.getInstance().setLoginChangedListener(loginChangedListener);
            if (!user.isEmpty()) {
                init();
            }else {
                UserLogin.getInstance().loginWithUserName(this);
            }
        }else {
            finish();
        }
        // Passes false here, unlike the drawer's manual upgrade item, which passes true.
        UpgradeApp.checkUpgrade(this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", false);
    }

    /**
     * Builds the drawer for the current login state and asks the web service about refreshing the
     * user's online tasks. It then binds the scan buttons, both panels and the two action buttons
     * to this activity's onClick. It can run more than once, from checkLogin and from
     * loginChangedListener; each run rebinds the listeners and resets the screen to the scan
     * prompt.
     */
    public void init() {
        String user = UserLogin.getInstance().checkLogInCache();
        initDrawer(!user.isEmpty());
        // The callback body is empty, so the returned task list is not used by this screen.
        WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), new WebInterfaces.GetRefreshListCallBack() {
            @Override
            public void refreshTaskList(List<String> taskList) {
            }
        });
        fab_qr_scan = (FloatingActionButton) findViewById(R.id.fab_qr_scan);
        VectorDrawableCompat icon = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_center_focus_strong_black_24dp, getTheme());
        // The vector icon is tinted white before it is placed on the floating button.
        icon.setTint(getResources().getColor(R.color.white));
        fab_qr_scan.setImageDrawable(icon);
        fab_qr_scan.setOnClickListener(this);
        btnSacn = (ImageView) findViewById(R.id.imgbtn_scan);
        btnSacn.setOnClickListener(this);
        rl_qr = (RelativeLayout) findViewById(R.id.rt_qr);
        ll_qr_info = (LinearLayout) findViewById(R.id.ll_qr_info);
        // Starting state: the scan prompt is visible and the info panel is hidden until a lookup
        // succeeds.
        rl_qr.setVisibility(View.VISIBLE);
        ll_qr_info.setVisibility(View.GONE);
        btn_abandon_sample = (Button) findViewById(R.id.btn_abandon_sample);
        btn_abandon_sample.setOnClickListener(this);
        btn_sammple_save = (Button) findViewById(R.id.btn_sammple_save);
        btn_sammple_save.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private Drawer result;

    /**
     * Rebuilds the account header and the whole drawer from scratch on each call and keeps the new
     * drawer in result. The profile title is the stored user name when logged in, otherwise a
     * default label. Afterwards exactly one of the login and logout items is removed: logging in
     * removes the login item, and logging out removes the logout item.
     */
    private void initDrawer(boolean isLogin) {
        //AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withOnAccountHeaderListener(null)
                .withProfileImagesClickable(false)
                .build();
        // Cleared first because a rebuild would otherwise leave the previous profile's entry
        // behind.
        taskPrefile.clear();
        int index = 0;
        // With index 0, ActiveIdent and ident are equal, so setActiveProfile below selects the
        // profile just added.
        long ActiveIdent = Constants.IDENTIFIER_PROFILE_BEGIN;
        IProfile profile;
        long ident = index + Constants.IDENTIFIER_PROFILE_BEGIN;
        String title = "当前任务";
        if (isLogin){
            title = PropertyHelper.getUserProperty("userName");
        }
        // The profile's email line is used to show the role label rather than an address.
        profile = new ProfileDrawerItem().withName(title).withEmail("制样人员").withIcon(R.drawable.user_profile).withIdentifier(ident);
        headerResult.addProfile(profile, index);
        taskPrefile.put(ident, "制样人员");
        headerResult.setActiveProfile(ActiveIdent);
        Drawer drawer = new DrawerBuilder()
                .withHasStableIds(true)
                .withItemAnimator(new AlphaCrossFadeAnimator())
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(true)
                .withActionBarDrawerToggleAnimated(true)
                .withOnDrawerItemClickListener(drawerItemClickListener)
                .withShowDrawerOnFirstLaunch(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_10).withIcon(GoogleMaterial.Icon.gmd_library_books).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_10).withSelectable(false),
                        new SectionDrawerItem().withName(R.string.drawer_section_3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_3).withIcon(GoogleMaterial.Icon.gmd_settings_bluetooth).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_3).withSelectable(false).withBadge(blueTooth)
                                .withBadgeStyle(new BadgeStyle().withTextColorRes(R.color.vw_color_White).withColorRes(R.color.vw_color_Red_Light)),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_2).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_2).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_4_2).withIcon(GoogleMaterial.Icon.gmd_cloud_download).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_4_2).withSelectable(false),
                        new SectionDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_1).withIcon(GoogleMaterial.Icon.gmd_account_circle).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_1).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_2).withTextColorRes(R.color.vw_color_Red_Light).withIcon(GoogleMaterial.Icon.gmd_exit_to_app).withIconColorRes(R.color.vw_color_Red_Light).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_2).withSelectable(false)
                )
               .build();
        // Stored so onBackPressed can close the current drawer; each rebuild replaces it.
        this.result = drawer;
        if (!isLogin) {
            drawer.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_2);
        } else {
            drawer.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_1);
        }
    }

    /**
     * Dispatches on the item identifier cast to int. Returning false leaves the click to the
     * drawer's default handling. Request code 1 for the Bluetooth device list is handled in
     * onActivityResult; the history screen's request code has no case there.
     */
    private Drawer.OnDrawerItemClickListener drawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            switch ((int) drawerItem.getIdentifier()) {
                case Constants.IDENTIFIER_DRAWER_ITEM_5_1:
                    UserLogin.getInstance().loginWithUserName(EnterSampleActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_5_2:
                    UserLogin.getInstance().Logout(EnterSampleActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_2:
                    startActivity(new Intent(EnterSampleActivity.this, SettingActivity.class));
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_2_10:
                    startActivityForResult(new Intent(EnterSampleActivity.this, HistoryEnterSampleActivity.class), 10013);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_3:
                    Intent serverIntent = new Intent(EnterSampleActivity.this, BluetoothDeviceList.class);
                    startActivityForResult(serverIntent, 1);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_4_2:
                    UpgradeApp.checkUpgrade(EnterSampleActivity.this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", true);
                    break;
            }
            return false;
        }
    };

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * Back needs two presses to exit. For example, a press at 10000 ms shows the hint and stores
     * 10000; a second press at 11500 ms (1500 is not over 2000) finishes; a press at 12500 ms
     * would instead show the hint again. The key is consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so back only leaves the screen when the drawer is shut.
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * An empty user means logout: the listener removes itself, opens the welcome screen and
     * finishes this one. Any other user re-runs init, refreshes that user's tasks with no
     * callback, and rebuilds the drawer in the logged-in state.
     */
    private LoginChangedListener loginChangedListener = new LoginChangedListener() {
        @Override
        public void LoginChanged(String user) {
            if (user.isEmpty()) {
                UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
                Intent intent = new Intent(EnterSampleActivity.this, WelcomeActivity.class);
                startActivity(intent);
                EnterSampleActivity.this.finish();
            } else {
                EnterSampleActivity.this.init();
                WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), null);
                initDrawer(!user.isEmpty());
            }
        }
    };

    /**
     * On any object change, sets the badge of drawer item 2_2 to the current count from
     * ObjectsManage.
     */
    private ObjectChangedListener objectChangedListener = new ObjectChangedListener() {
        @Override
        public void objectChenged(String oid) {
            int newNum = ObjectsManage.getObjectNum();
            result.updateBadge(Constants.IDENTIFIER_DRAWER_ITEM_2_2, new StringHolder(String.valueOf(newNum)));
        }
    };

    /**
     * Refreshes the login cache first, then handles two request codes: 1 for a chosen Bluetooth
     * printer and SCAN_ACTIVITY_CODE for a scan. A result with null data, such as a cancelled one,
     * is ignored in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserLogin.getInstance().checkLogInCache();
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String macAddress = data.getStringExtra("address");
                    // The chosen device's address is handed to BTManager to connect.
                    BTManager.getInstance().bluetoothConnected(macAddress);
                }
                break;
            case Constants.SCAN_ACTIVITY_CODE:
                if (data != null) {
                    // The code is split on underscores and only the first three parts are used.
                    // For example, "A7_1200_2" gives oid A7, qrTime 1200 and type 2. A printed
                    // label such as "A7_1200_1_0" also parses, and its trailing index is ignored.
                    String[] attrQrInfo = data.getStringExtra(KEY_RESULT).split("_");
                    // 二维码格式：ID_时间_类型
                    if (attrQrInfo.length < 3) {
                        // A code with fewer than three parts is dropped silently and no request is
                        // made.
                        break;
                    }
                    oid = attrQrInfo[0];
                    qrTime = attrQrInfo[1];
                    sampleType = attrQrInfo[2];
                    // The lookup runs on its own thread because execute() blocks, and Android
                    // rejects blocking network calls on the main thread. Results return only
                    // through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                            try {
                                // A synchronous GET that carries the stored access token as a
                                // bearer header. It sends the three scanned parts as query
                                // parameters, with connect, read and write timeouts of 200000 ms
                                // each.
                                Response response = OkHttpUtils.get()
                                        .addHeader("Authorization", "Bearer " + accesstoken)
                                        .url(WebConstants.getServiceURL("/api/TaskObject/QRDetail"))
                                        .addParams("id", oid)
                                        .addParams("qrTime", qrTime)
                                        .addParams("type", sampleType)
                                        .build()
                                        .connTimeOut(200000)
                                        .readTimeOut(200000)
                                        .writeTimeOut(200000)
                                        .execute();
                                // A non-200 response, or an IO or JSON failure, sends no message,
                                // so the screen stays as it was.
                                if (response.code() == 200) {
                                    String responseJson = response.body().string();
                                    JSONObject jsonResult = new JSONObject(responseJson);
                                    boolean result = jsonResult.getBoolean("success");
                                    if (!result) {
                                        String masg = jsonResult.getString("msg");
                                        Message msg = Message.obtain();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("msg", masg);
                                        msg.setData(bundle);
                                        msg.what = QR_INFO_ERROR;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        // objSample is replaced before QR_INFO is posted, so
                                        // showSampleInfo reads the new data.
                                        objSample = jsonResult.getJSONObject("data");
                                        mHandler.sendEmptyMessage(QR_INFO);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Collects every entry of REQUIRED_PERMISSION_LIST that is not granted. With none missing, it
     * marks permissions ready and calls checkLogin at once. On Android M and later it asks the
     * system for the missing ones, and the answer arrives in onRequestPermissionsResult. Below M
     * no request is made.
     */
    private void checkAndRequestPermissions() {
        for (String eachPermission : Constants.REQUIRED_PERMISSION_LIST) {
            int ret = ContextCompat.checkSelfPermission(this, eachPermission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(eachPermission);
            }
        }
        //已经赋予了权限
        if (missingPermission.isEmpty()) {
            isPermissionReasy = true;
            checkLogin();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    missingPermission.toArray(new String[missingPermission.size()]),
                    REQUEST_PERMISSION_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Each granted permission is removed from missingPermission by value, so permissions
            // the user denies stay in the list.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    missingPermission.remove(permissions[i]);
                }
            }
        }

        //拿到所有权限，继续检查登录.
        if (missingPermission.isEmpty()) {
            isPermissionReasy = true;
            checkLogin();
        } else {
            isPermissionReasy = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_abandon_sample:
                // The reject dialog inflates a layout that holds a single reason field.
                View dialogView = View.inflate(this, R.layout.dialog_abandon_sample, null);
                final TextInputEditText abandonReason = (TextInputEditText) dialogView.findViewById(R.id.input_field_abandon_reason);
                abandonReason.setHint("废弃原因");

                // The positive button gets a null listener here, and the real one is attached to
                // the button after show(). Replacing the button's own click listener stops the
                // dialog closing automatically, so it stays open while the reason fails
                // validation.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("废弃原因")
                        .setView(dialogView)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null)
                        .show();
                View.OnClickListener positiveButtonClickListener =
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a reason that passes InputValidate.Vali starts the request
                                // and closes the dialog.
                                if (InputValidate.Vali(abandonReason)) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                                            String opinion = abandonReason.getText().toString();
                                            try {
                                                // A POST to the verify endpoint with status "0" and
                                                // the reason as opinion; the save flow uses the same
                                                // endpoint with status "1" and no opinion.
                                                Response response = OkHttpUtils.post()
                                                        .addHeader("Authorization", "Bearer " + accesstoken)
                                                        .url(WebConstants.getServiceURL("/api/TaskObject/verify"))
                                                        .addParams("id", oid)
                                                        .addParams("type", sampleType)
                                                        .addParams("status", "0")
                                                        .addParams("opinion", opinion)
                                                        .build()
                                                        .connTimeOut(200000)
                                                        .readTimeOut(200000)
                                                        .writeTimeOut(200000)
                                                        .execute();
                                                // A non-200 response sends nothing. A false success
                                                // flag forwards the server's msg, and an IO or JSON
                                                // failure forwards the exception message; both
                                                // arrive as REJECT_SAMPLE_ERROR.
                                                if (response.code() == 200) {
                                                    String responseJson = response.body().string();
                                                    JSONObject jsonResult = new JSONObject(responseJson);
                                                    boolean result = jsonResult.getBoolean("success");
                                                    if (!result) {
                                                        String masg = jsonResult.getString("msg");
                                                        Message msg = Message.obtain();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("msg", masg);
                                                        msg.setData(bundle);
                                                        msg.what = REJECT_SAMPLE_ERROR;
                                                        mHandler.sendMessage(msg);
                                                    } else {
                                                        mHandler.sendEmptyMessage(REJECT_SAMPLE);
                                                    }
                                                }
                                            } catch (IOException | JSONException e) {
                                                Message msg = Message.obtain();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("msg", e.getMessage());
                                                msg.setData(bundle);
                                                msg.what = REJECT_SAMPLE_ERROR;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    }).start();

                                    // The dialog closes as soon as the thread starts, without
                                    // waiting for the response.
                                    alertDialog.dismiss();
                                }
                            }
                        };

                // getButton only returns the button once the dialog has been shown, which is why
                // this comes after show().
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(positiveButtonClickListener);
                break;

            case R.id.btn_sammple_save:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Four quality checks, all pre-ticked. The listener writes each toggle into
                // checkItems, which is final so the inner class can update it.
                final String[] captions = {
                        "样品标签文字和二维码是否清晰、完好",
                        "样品重量符合要求 ",
                        "样品包装容器类别正确，外观完好 ",
                        "样品保存方式符合要求（常温/低温/避光）"};
                final boolean[] checkItems = {true, true, true, true};
                builder.setMultiChoiceItems(
                        captions,
                        checkItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checkItems[which] = isChecked;
                            }
                        }
                )

                        .setTitle("确认入库")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // All four checks must stay ticked. Otherwise a toast asks the
                                // user to confirm sample quality, and nothing is printed or sent.
                                if (checkItems[1] && checkItems[0] && checkItems[2] && checkItems[3]) {
                                    // 标签打印;
                                    List<Map<String, String>> listQR = new ArrayList<>(); // 二维码集合;
                                    try {
                                        // One label per sample, or three when the sample's
                                        // parallel flag equals "是". For example, a parallel
                                        // agricultural sample gets ids oid_qrTime_1_0, _1_1 and
                                        // _1_2, while soil uses a _2_ segment. Any other sample
                                        // type leaves listQR empty.
                                        int iParallel = 1; //并行样点个数;
                                        if (objSample.getString("样点类型").equals("农产品")) { // 若是农产品;
                                            if (objSample.getString("农产品是否为平行样点").equals("是")) { // 平行样点为3个;
                                                iParallel = 3;
                                            }

                                            for (int i = 0; i < iParallel; i++) { // 平行样点的样品信息;
                                                Map<String, String> mapQR = new HashMap<>();
                                                String qrID = oid + "_" + qrTime + "_1_" + i; // 样品二维码ID;
                                                mapQR.put("qr_id", qrID);
                                                mapQR.put("sample_code", objSample.getString("农产品样品编码")); // 样品编码;
                                                // This local sampleType shadows the field and is
                                                // used only for the label text; the verify request
                                                // below still sends the field holding the scanned
                                                // type.
                                                String sampleType = objSample.getString("实际样品类型") + "(" + objSample.getString("农产品是否为平行样点") + ")"; //样品类型(样品是否是平行样点);
                                                mapQR.put("sample_type", sampleType);
                                                mapQR.put("print_time", Tools.getNowTime()); // 打印时间;
                                                mapQR.put("sample_position", objSample.getString("样点位置"));
                                                listQR.add(mapQR); // 添加到列表;
                                            }
                                        } else if (objSample.getString("样点类型").equals("土壤")) { // 若是土壤;
                                            // get returns the raw JSON value, so this matches only
                                            // when that value is the string "是".
                                            if (objSample.get("土壤是否为平行样点").equals("是")) { // 平行样点为3个;
                                                iParallel = 3;
                                            }

                                            for (int i = 0; i < iParallel; i++) { // 平行样点的样品信息;
                                                Map<String,String> mapQR = new HashMap<>();
                                                String qrID = oid + "_" + qrTime + "_2_" + i; // 样品二维码ID;
                                                mapQR.put("qr_id", qrID);
                                                mapQR.put("sample_code", objSample.getString("土壤样品编码")); // 样品编码;
                                                String sampleType=objSample.getString("实际土壤类型") + "(" + objSample.getString("土壤是否为平行样点") + ")"; //样品类型(样品是否是平行样点);
                                                mapQR.put("sample_type", sampleType);
                                                mapQR.put("print_time", Tools.getNowTime()); // 打印时间;
                                                mapQR.put("sample_position", objSample.getString("样点位置"));

                                                listQR.add(mapQR); // 添加到列表;
                                            }
                                        }
                                        // Printing comes before the storage request. A
                                        // JSONException skips printing but not the request,
                                        // because the thread below starts after the catch.
                                        PrinterManager.btnLabelPrintCY(listQR);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                                            try {
                                                // A POST to the verify endpoint with status "1", and
                                                // the same bearer token and 200000 ms timeouts as
                                                // the other requests.
                                                Response response = OkHttpUtils.post()
                                                        .addHeader("Authorization", "Bearer " + accesstoken)
                                                        .url(WebConstants.getServiceURL("/api/TaskObject/verify"))
                                                        .addParams("id", oid)
                                                        .addParams("type", sampleType)
                                                        .addParams("status", "1")
                                                        .build()
                                                        .connTimeOut(200000)
                                                        .readTimeOut(200000)
                                                        .writeTimeOut(200000)
                                                        .execute();
                                                // A non-200 response sends nothing. A false success
                                                // flag and an IO or JSON failure both post
                                                // SAMPLE_ENTER_ERROR without detail.
                                                if (response.code() == 200) {
                                                    String responseJson = response.body().string();
                                                    JSONObject jsonResult = new JSONObject(responseJson);
                                                    boolean result = jsonResult.getBoolean("success");
                                                    if (!result) {
                                                        mHandler.sendEmptyMessage(SAMPLE_ENTER_ERROR);
                                                    } else {
                                                        mHandler.sendEmptyMessage(SAMPLE_ENTER);
                                                    }
                                                }
                                            } catch (IOException | JSONException e) {
                                                mHandler.sendEmptyMessage(SAMPLE_ENTER_ERROR);
                                            }
                                        }
                                    }).start();
                                } else {
                                    Toast.makeText(EnterSampleActivity.this, "请确认样本质量", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.fab_qr_scan:
                // Resets the screen to the scan prompt and re-enables the reject button, undoing
                // the greying applied after a store. It then opens the scanner, whose result comes
                // back to onActivityResult under SCAN_ACTIVITY_CODE.
                rl_qr.setVisibility(View.VISIBLE);
                ll_qr_info.setVisibility(View.GONE);
                btn_abandon_sample.setEnabled(true);
                btn_abandon_sample.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Intent intentScan = new Intent(this, CaptureActivity.class);
                startActivityForResult(intentScan, Constants.SCAN_ACTIVITY_CODE);

                break;
            case R.id.imgbtn_scan:
                // Does the same as the floating scan button; the order of these steps does not
                // affect the result.
                btn_abandon_sample.setEnabled(true);
                btn_abandon_sample.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rl_qr.setVisibility(View.VISIBLE);
                ll_qr_info.setVisibility(View.GONE);
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, Constants.SCAN_ACTIVITY_CODE);
                break;
        }
    }
}
