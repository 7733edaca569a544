/*
 * Lets a user scan a batch QR code, load that batch's details from a web service, and then accept
 * the batch into storage or reject it with a reason. onCreate binds the detail views and checks
 * runtime permissions. Once every permission is granted, checkLogin sets up the toolbar, registers
 * a login listener, and either calls init or starts a login. init builds the navigation drawer and
 * wires the scan button and the two action buttons. Each network call runs on a worker thread and
 * reports back through mHandler message codes. Accept and reject both post the packageId and
 * sampleType saved by the last successful scan lookup.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.king.zxing.CaptureActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.pritalio.io.data.ObjectChangedListener;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.UpgradeApp;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.LoginChangedListener;
import com.pritalio.soil.monitoring.statics.UserLogin;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.pritalio.soil.monitoring.web.WebInterfaces;
import com.pritalio.soil.monitoring.web.WebService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the scan button and both action buttons, dispatching on the view id; init is
 * what registers this activity as their listener.
 */
public class TestPackageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra key read from the scanner's result Intent to get the scanned text, which becomes
     * packageId.
     */
    public static final String KEY_RESULT = "SCAN_RESULT";
    /**
     * The message codes below are the only what values mHandler handles; each is distinct and only
     * compared against the others in its switch.
     */
    private static final int QR_INFO = 1793;
    public static final int QR_INFO_ERROR = 1794;
    private static final int REJECT_SAMPLE = 1795;
    private static final int REJECT_SAMPLE_ERROR = 1797;
    private static final int SAMPLE_ENTER = 1796;
    private static final int SAMPLE_ENTER_ERROR = 1798;
    /**
     * Collects required permissions not granted at check time and shrinks as grants arrive; an
     * empty list is the signal that setup may proceed.
     */
    private List<String> missingPermission = new ArrayList<>();
    private FloatingActionButton fab_qr_scan;
    private Drawer result;
    private Toolbar toolbar;
    /**
     * Request code that onRequestPermissionsResult compares against before removing granted
     * entries.
     */
    private final int REQUEST_PERMISSION_CODE = 12345;
    /**
     * Set only once missingPermission is empty; checkLogin finishes the activity when it is false.
     */
    private boolean isPermissionReasy = false;
    /**
     * Cleared and refilled on each initDrawer call with the role label of the single header
     * profile, keyed by that profile's identifier.
     */
    private Map<Long, String> taskPrefile = new HashMap<>();
    /**
     * Batch fields keyed by their JSON names; a new map replaces the old one on each successful
     * lookup on a worker thread, and showSampleInfo reads it on the main thread after QR_INFO.
     */
    private Map<String, String> objPackage;
    private LinearLayout ll_qr_info;
    private Button btn_abandon_package;
    private Button btn_package_receive;
    /**
     * Raw text of the last scan, sent as the id both to the detail lookup and to the accept and
     * reject posts.
     */
    private String packageId;
    /**
     * String form of the numeric sample type from the last successful lookup, sent as the type
     * parameter of the verify posts.
     */
    private String sampleType;
    private String parallelIndex;
    private TextView tv_pack_code;
    private TextView tv_sample_count;
    private TextView tv_lz_username;
    private TextView tv_lz_phone;
    private TextView tv_package_status;
    private TextView tv_receive_time;
    private TextView tv_sample_type;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating the activity, the main thread; worker threads send codes here so all toasts and
     * view changes happen on that thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case QR_INFO:
                    showSampleInfo();
                    break;
                case QR_INFO_ERROR:
                    // Sent when the lookup answered HTTP 200 but its JSON success flag was false.
                    Toast.makeText(TestPackageActivity.this, "扫码失败，请确认是正确的二维码", Toast.LENGTH_SHORT).show();
                    break;
                case REJECT_SAMPLE:
                    Toast.makeText(TestPackageActivity.this, "操作成功，批次已经驳回！", Toast.LENGTH_SHORT).show();
                    break;
                case REJECT_SAMPLE_ERROR:
                    // Error codes carry the server's or exception's text under the key "msg" in
                    // the message Bundle, which is appended to the toast.
                    Bundle bundle1 = msg.getData();
                    String masg1 = bundle1.getString("msg");
                    Toast.makeText(TestPackageActivity.this, "操作失败，" + masg1, Toast.LENGTH_SHORT).show();
                    break;
                case SAMPLE_ENTER:
                    Toast.makeText(TestPackageActivity.this, "批次已入库", Toast.LENGTH_SHORT).show();
                    // After a successful entry, the reject button is disabled and greyed so the
                    // same batch cannot then be rejected; the next press of the scan button
                    // re-enables it.
                    btn_abandon_package.setEnabled(false);
                    btn_abandon_package.setBackgroundColor(Color.LTGRAY);
                    break;
                case SAMPLE_ENTER_ERROR:
                    Bundle bundle = msg.getData();
                    String masg = bundle.getString("msg");
                    Toast.makeText(TestPackageActivity.this, "批次入库失败，" + masg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Reacts to login state: an empty user name means logged out, anything else means a user is
     * now logged in. The user value is used without a null check.
     */
    private LoginChangedListener loginChangedListener = new LoginChangedListener() {
        @Override
        public void LoginChanged(String user) {
            if (user.isEmpty()) {
                // Unregistered before leaving so the login singleton stops calling back into a
                // finishing activity.
                UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
                Intent intent = new Intent(TestPackageActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();

            } else {
                // Re-runs setup for the new user, then requests a task refresh for that user's
                // online tasks with no callback and rebuilds the drawer with the logged-in layout.
                init();
                WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), null);
                initDrawer(!user.isEmpty());
            }
        }
    };
    /**
     * On any object change, reads the current object count and shows it as a badge on drawer item
     * IDENTIFIER_DRAWER_ITEM_2_2; it relies on result already being built by initDrawer.
     */
    private ObjectChangedListener objectChangedListener = new ObjectChangedListener() {
        @Override
        public void objectChenged(String oid) {
            int newNum = ObjectsManage.getObjectNum();
            result.updateBadge(Constants.IDENTIFIER_DRAWER_ITEM_2_2, new StringHolder(String.valueOf(newNum)));
        }
    };
    /**
     * Maps the clicked drawer item's identifier to an action; identifiers with no case, such as
     * IDENTIFIER_DRAWER_ITEM_2_6, do nothing.
     */
    private final Drawer.OnDrawerItemClickListener drawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            {
                // getIdentifier returns a long, so it is cast to int to match the int identifier
                // constants in the switch.
                switch ((int) drawerItem.getIdentifier()) {

                    case Constants.IDENTIFIER_DRAWER_ITEM_2_7: { //扫码
                        startActivity(new Intent(TestPackageActivity.this, SacnTestedSampleActivity.class));
                        break;
                    }
                    case Constants.IDENTIFIER_DRAWER_ITEM_2_8: {//已完成批次
                        startActivity(new Intent(TestPackageActivity.this, HistoryTestPackageActivity.class));
                        break;
                    }
                    case Constants.IDENTIFIER_DRAWER_ITEM_2_9: {//已完成样品
                        startActivity(new Intent(TestPackageActivity.this, HistoryTestSampleActivity.class));
                        break;
                    }
                    case Constants.IDENTIFIER_DRAWER_ITEM_3_2://设置
                        startActivity(new Intent(TestPackageActivity.this, SettingActivity.class));
                        break;
                    case Constants.IDENTIFIER_DRAWER_ITEM_4_2://检查更新
                        // Manual update check from the drawer; it passes true where the automatic
                        // check at the end of checkLogin passes false.
                        UpgradeApp.checkUpgrade(TestPackageActivity.this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", true);
                        break;
                    case Constants.IDENTIFIER_DRAWER_ITEM_5_1://登录
                        // Starts the login flow; when it completes, loginChangedListener runs init
                        // and rebuilds the drawer.
                        UserLogin.getInstance().loginWithUserName(TestPackageActivity.this);
                        break;
                    case Constants.IDENTIFIER_DRAWER_ITEM_5_2: {//登出
                        UserLogin.getInstance().Logout(TestPackageActivity.this);
                        break;
                    }
                }
            }
            // Returning false leaves the click to the drawer library's default handling.
            return false;
        }
    };

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    /**
     * Views are bound before the permission check because checkAndRequestPermissions can run
     * checkLogin, and through it init, synchronously within this call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sample);
        tv_pack_code = (TextView) findViewById(R.id.tv_pack_code);
        tv_sample_count = (TextView) findViewById(R.id.tv_sample_count);
        tv_lz_username = (TextView) findViewById(R.id.tv_lz_username);
        tv_lz_phone = (TextView) findViewById(R.id.tv_lz_phone);
        tv_package_status = (TextView) findViewById(R.id.tv_package_status);
        tv_receive_time = (TextView) findViewById(R.id.tv_receive_time);
        tv_sample_type = (TextView) findViewById(R.id.tv_sample_type);
        checkAndRequestPermissions();
    }
    /**
     * Fills the detail panel from objPackage and makes it visible. It needs a completed lookup and
     * a prior init for ll_qr_info. sampleType is parsed to an int and used as an index into both
     * SAMPLE_TYPE and SAMPLE_TYPE_COLOR, so "2" selects the third label and the third color.
     */
    public void showSampleInfo (){
        ll_qr_info.setVisibility(View.VISIBLE);
        tv_pack_code.setText(objPackage.get("batchCode"));
        tv_sample_count.setText(objPackage.get("count"));
        tv_lz_username.setText(objPackage.get("userName"));
        tv_lz_phone.setText(objPackage.get("phone"));
        tv_package_status.setText(objPackage.get("status"));
        tv_receive_time.setText(objPackage.get("createTime"));
        Integer type = Integer.parseInt(objPackage.get("sampleType"));
        tv_sample_type.setText(Constants.SAMPLE_TYPE[type]);
        tv_sample_type.setBackgroundColor(Constants.SAMPLE_TYPE_COLOR[type]);

    }

    /**
     * Runs only after the permission step. With permissions ready it sets up the toolbar and login
     * handling; otherwise it finishes the activity. The upgrade check on its last line runs in
     * both cases.
     */
    public void checkLogin() {
        if (isPermissionReasy) {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("批次信息入库");
            // Called only for its side effect of creating the task database instance.
            TaskListDBHelper.getInstance();           // 初始化数据库

            String user = UserLogin.getInstance().checkLogInCache();    //获取用户名
            // Registered before any login starts so that a login completed later reaches
            // loginChangedListener and triggers init.
            UserLogin.getInstance().setLoginChangedListener(loginChangedListener);
            if (!user.isEmpty()) {
                init();
            } else {
                // No cached user, so login is started here and init is deferred until LoginChanged
                // reports a non-empty user.
                UserLogin.getInstance().loginWithUserName(this);
            }
        } else {
            finish();
        }
        UpgradeApp.checkUpgrade(TestPackageActivity.this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", false);
    }

    /**
     * Can run more than once, from checkLogin and again after each login. Each run rebuilds the
     * drawer, rebinds the buttons and hides the detail panel until the next successful scan.
     */
    public void init() {

        String user = UserLogin.getInstance().checkLogInCache();    //获取用户名
        initDrawer(!user.isEmpty());
        // Asks the web service to refresh the user's online tasks; the callback is empty, so the
        // returned id list is not used here.
        WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), new WebInterfaces.GetRefreshListCallBack() {
            @Override
            public void refreshTaskList(List<String> taskIDList) {
            }
        });

        fab_qr_scan = (FloatingActionButton) findViewById(R.id.fab_qr_scan);
        // The scan icon is loaded as a vector drawable and tinted white before being set on the
        // floating button.
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_center_focus_strong_black_24dp, this.getTheme());
        icon.setTint(getResources().getColor(R.color.white));
        fab_qr_scan.setImageDrawable(icon);
        fab_qr_scan.setOnClickListener(this);
        ll_qr_info = (LinearLayout) findViewById(R.id.ll_qr_info);
        // Hidden until a scan lookup succeeds and QR_INFO makes showSampleInfo show it.
        ll_qr_info.setVisibility(View.GONE);
        btn_abandon_package = (Button) findViewById(R.id.btn_abandon_package);
        btn_abandon_package.setOnClickListener(this);
        btn_package_receive = (Button) findViewById(R.id.btn_package_receive);
        btn_package_receive.setOnClickListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Builds a compact account header with one profile and a drawer of fixed items, then removes
     * either the login item or the logout item depending on isLogin. Each call assigns a new
     * drawer to result.
     */
    private void initDrawer(boolean isLogin) {
        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withOnAccountHeaderListener(null)
                .withProfileImagesClickable(false)
                .build();
        taskPrefile.clear();
        // The profile name is the stored userName when logged in, otherwise a fixed label. The
        // subtitle picks one of two role labels depending on whether userType equals "50".
        final IProfile newprofile = new ProfileDrawerItem()
                .withName(isLogin ? PropertyHelper.getUserProperty("userName") : "当前任务")
                .withEmail(PropertyHelper.getUserProperty("userType").equals("50") ? "检测单位" : "检测人员")
                .withIcon(R.drawable.user_profile)
                .withIdentifier(Constants.IDENTIFIER_PROFILE_BEGIN);
        headerResult.addProfile(newprofile, 0);
        // The inverted condition yields the same label as the profile subtitle: with userType
        // "50", both expressions give the first role label, and otherwise both give the second.
        taskPrefile.put(newprofile.getIdentifier(), !PropertyHelper.getUserProperty("userType").equals("50") ? "检测人员" : "检测单位");
        headerResult.setActiveProfile(newprofile.getIdentifier());

        // Create the Drawer
        result = new DrawerBuilder()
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
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_6).withIcon(GoogleMaterial.Icon.gmd_settings_overscan).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_6).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_7).withIcon(GoogleMaterial.Icon.gmd_settings_overscan).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_7).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_8).withIcon(GoogleMaterial.Icon.gmd_filter_list).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_8).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_2_9).withIcon(GoogleMaterial.Icon.gmd_format_list_bulleted).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_2_9).withSelectable(false),
                        new SectionDrawerItem().withName(R.string.drawer_section_3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_2).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_2).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_4_2).withIcon(GoogleMaterial.Icon.gmd_cloud_download).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_4_2).withSelectable(false),
                        new SectionDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_1).withIcon(GoogleMaterial.Icon.gmd_account_circle).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_1).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_2).withTextColorRes(R.color.vw_color_Red_Light).withIcon(GoogleMaterial.Icon.gmd_exit_to_app).withIconColorRes(R.color.vw_color_Red_Light).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_2).withSelectable(false)
                )
                .build();
        // Exactly one of login and logout remains, so a logged-in user sees only logout.
        if (!isLogin)
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_2);
        else
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_1);

    }

    /**
     * Double-press-to-exit on BACK: with exitTime 0, a press at 10000 ms gives a difference of
     * 10000, which is over 2000, so the hint shows and exitTime becomes 10000. A second press at
     * 11500 ms gives 1500 and finishes the activity. Returning true consumes the key event in both
     * cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {// 按下的如果是BACK
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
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
    }

    /**
     * Closes an open drawer first and only otherwise performs the default back action; result must
     * already be built by initDrawer.
     */
    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Handles only the scanner's request code. A null data Intent, as on a cancelled scan, does
     * nothing. Otherwise the details are fetched on a new thread, because the call below blocks
     * with execute.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserLogin.getInstance().checkLogInCache();
        if (requestCode == Constants.SCAN_ACTIVITY_CODE) {
            if (data != null) {
                // Stored in the field before the thread starts; the thread reads this field, and
                // later the accept and reject posts reuse it.
                packageId = data.getStringExtra(KEY_RESULT);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                        try {
                            // Synchronous GET with the saved access token as a Bearer header; each
                            // timeout is 200000 ms, which is 200 seconds.
                            Response response = OkHttpUtils.get()
                                    .addHeader("Authorization", "Bearer " + accesstoken)
                                    .url(WebConstants.getServiceURL("/api/Batch/qrDetail"))
                                    .addParams("id", packageId)
                                    .build()
                                    .connTimeOut(200000)
                                    .readTimeOut(200000)
                                    .writeTimeOut(200000)
                                    .execute();
                            // Only HTTP 200 is parsed; any other status sends no message, so the
                            // detail panel stays hidden.
                            if (response.code() == 200) {
                                String responseJson = response.body().string();
                                JSONObject jsonResult = new JSONObject(responseJson);
                                // This local result shadows the drawer field of the same name for
                                // the rest of the block.
                                boolean result = jsonResult.getBoolean("success");
                                if (result) {
                                    JSONObject jsonData = jsonResult.getJSONObject("data");
                                    // A fresh map is filled completely before QR_INFO is sent, so
                                    // showSampleInfo sees every key it reads.
                                    objPackage = new HashMap<String, String>();
                                    objPackage.put("id", jsonData.getString("id"));
                                    objPackage.put("count", jsonData.getString("count"));
                                    objPackage.put("batchCode", jsonData.getString("batchCode"));
                                    objPackage.put("phone", jsonData.getString("phone"));
                                    objPackage.put("status", jsonData.getString("status"));
                                    objPackage.put("createTime", jsonData.getString("createTime"));
                                    objPackage.put("userName", jsonData.getString("userName"));
                                    objPackage.put("sampleType", jsonData.getString("sampleType"));

                                    sampleType = jsonData.getString("sampleType");
                                    mHandler.sendEmptyMessage(QR_INFO);
                                } else {
                                    mHandler.sendEmptyMessage(QR_INFO_ERROR);
                                }
                            }

                        } catch (IOException | JSONException ex) {
                            // Network or JSON failures here are only printed; no handler message
                            // is sent for them.
                            ex.printStackTrace();

                        }
                    }
                }).start();


            }
        }
    }

    //检查必要权限
    private void checkAndRequestPermissions() {

        // Each required permission that is not granted right now is queued for one batched
        // request.
        for (String eachPermission : Constants.REQUIRED_PERMISSION_LIST) {

            if (ContextCompat.checkSelfPermission(this, eachPermission) != PackageManager.PERMISSION_GRANTED) {

                missingPermission.add(eachPermission);

            }

        }
        // Everything is already granted, so setup proceeds in this same call without a permission
        // dialog.
        if (missingPermission.isEmpty()) {

            isPermissionReasy = true;
            checkLogin();
        } else {
            // The request is made only on API 23 or later; below that, permissions are granted at
            // install, so the list is normally empty there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), REQUEST_PERMISSION_CODE);

            }

        }

    }

    /**
     * Removes each granted permission from missingPermission by value, so the order of the
     * parallel arrays does not matter. A cancelled request gives empty arrays and leaves the list
     * unchanged.
     */
    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE) {

            for (int i = grantResults.length - 1; i >= 0; i--) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    missingPermission.remove(permissions[i]);

                }

            }

        }


        // When any permission is still missing, the flag is cleared and checkLogin is not called,
        // so setup does not start.
        if (missingPermission.isEmpty()) {

            isPermissionReasy = true;
            checkLogin();
        } else {
            isPermissionReasy = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_qr_scan: {//扫码pda
                // A new scan re-enables the reject button and hides the previous batch's details
                // before the scanner opens.
                btn_abandon_package.setEnabled(true);
                btn_abandon_package.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ll_qr_info.setVisibility(View.GONE);
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, Constants.SCAN_ACTIVITY_CODE);
                break;
            }
            case R.id.btn_package_receive: {
                // 批次入库确认框
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // Five quality checks, all pre-checked. The confirm handler requires every one to
                // stay checked.
                final String[] multiChoiceItems = new String[]{"样品标签文字和二维码是否清晰、完好", "样品重量符合要求 ", "样品数量正确", "样品包装容器类别正确，外观完好", "样品保存方式符合要求（常温/低温/避光）"};
                final boolean[] checkItems = new boolean[]{true, true, true, true, true};
                // Keeps checkItems in step with the user's taps, since the confirm handler reads
                // this array rather than the dialog.
                dialog.setMultiChoiceItems(multiChoiceItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkItems[which] = isChecked;
                    }
                });
                dialog.setTitle("确认入库");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // All five checks must be true to post the entry; unchecking any of them
                        // shows a toast and sends nothing.
                        if (checkItems[1] && checkItems[0] && checkItems[2] && checkItems[3] && checkItems[4]) { //判断样品质量都是okay的
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                                    try {
                                        // Accepts the batch by posting status "1" with the saved
                                        // packageId and sampleType. The reject path posts to the
                                        // same endpoint with status "0" and an opinion.
                                        Response response = OkHttpUtils.post()
                                                .addHeader("Authorization", "Bearer " + accesstoken)
                                                .url(WebConstants.getServiceURL("/api/TaskObject/verify"))
                                                .addParams("id", packageId)//batchId
                                                .addParams("type", sampleType) //batchType
                                                .addParams("status", "1")
                                                .build()
                                                .connTimeOut(200000)
                                                .readTimeOut(200000)
                                                .writeTimeOut(200000)
                                                .execute();
                                        // As in the lookup, only HTTP 200 is parsed; a false
                                        // success flag sends the server's msg text with
                                        // SAMPLE_ENTER_ERROR.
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
                                                msg.what = SAMPLE_ENTER_ERROR;
                                                mHandler.sendMessage(msg);

                                            } else {
                                                mHandler.sendEmptyMessage(SAMPLE_ENTER);
                                            }
                                        }


                                    } catch (IOException | JSONException ex) {
                                        // Exceptions are reported with their message.
                                        // obtainMessage targets mHandler, and getData creates the
                                        // Bundle if the message has none.
                                        Message msg = mHandler.obtainMessage(SAMPLE_ENTER_ERROR);
                                        msg.getData().putString("msg", ex.getMessage());
                                        msg.sendToTarget();
                                    }
                                }
                            }).start();

                        } else {
                            Toast.makeText(TestPackageActivity.this, "请确认样本质量", Toast.LENGTH_SHORT).show();

                        }
                    }
                }).show();
                break;
            }
            case R.id.btn_abandon_package: {//驳回批次
                // Rejection dialog whose text field collects the reason sent as the opinion
                // parameter.
                final View dialogView = View.inflate(TestPackageActivity.this, R.layout.dialog_abandon_sample, null);
                final TextInputEditText abandonReason = (TextInputEditText) dialogView.findViewById(R.id.input_field_abandon_reason);

                abandonReason.setHint("驳回原因");
                // The positive button gets a null listener here and is rewired after show(), so a
                // tap with invalid input leaves the dialog open instead of dismissing it
                // automatically.
                final AlertDialog alertDialog = new AlertDialog.Builder(TestPackageActivity.this)
                        .setTitle("驳回原因")
                        .setView(dialogView)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null)
                        .show();
                View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // if validation passed, close dialog
                        if (InputValidate.Vali(abandonReason)) {
                            // Only input accepted by InputValidate.Vali starts the reject request.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                                    // The reason is read from the field inside the worker thread,
                                    // after the thread has started.
                                    String opinion = abandonReason.getText().toString();
                                    try {
                                        Response response = OkHttpUtils.post()
                                                .addHeader("Authorization", "Bearer " + accesstoken)
                                                .url(WebConstants.getServiceURL("/api/TaskObject/verify"))
                                                .addParams("id", packageId)//batchId
                                                .addParams("type", sampleType) //batchType
                                                .addParams("status", "0")
                                                .addParams("opinion", opinion)
                                                .build()
                                                .connTimeOut(200000)
                                                .readTimeOut(200000)
                                                .writeTimeOut(200000)
                                                .execute();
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
                                                // REJECT_SAMPLE only shows a toast; unlike a
                                                // successful entry, it leaves both buttons as they
                                                // are.
                                                mHandler.sendEmptyMessage(REJECT_SAMPLE);
                                            }
                                        }


                                    } catch (IOException | JSONException ex) {
                                        ex.printStackTrace();
                                        Message msg = mHandler.obtainMessage(REJECT_SAMPLE_ERROR);
                                        msg.getData().putString("msg", ex.getMessage());
                                        msg.sendToTarget();
                                    }
                                }
                            }).start();

                            // The dialog closes as soon as the request thread starts, before any
                            // response; the outcome arrives later as a toast through mHandler.
                            alertDialog.dismiss();
                        }
                    }
                };
                // getButton returns the button only after the dialog is shown, which is why this
                // wiring comes after show().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
                break;
            }

        }
    }
}
