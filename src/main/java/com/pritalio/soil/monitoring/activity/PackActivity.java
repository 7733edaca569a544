/*
 * Shows a paged list of batches fetched from the web service, lets the user create a new batch
 * through a dialog, and hosts a navigation drawer with login, settings, upgrade and Bluetooth
 * printer entries. Each network call runs on its own background thread and reports back to
 * mHandler with a message code, so list, toast and dialog changes happen on the main thread.
 * getData fetches the current page, and the handler appends its rows and advances page only when
 * the reply's page number still matches, so every reload sets page to 1 first. The add button
 * loads test units and districts before the create dialog can open. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, rebuilds the drawer when the printer
 * connects.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cc.fenlabex.tscprint.BTManager;
import cc.fenlabex.tscprint.BluetoothDeviceList;
import cc.fenlabex.tscprint.DeviceConnFactoryManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.pritalio.io.adapter.SearchAdapter;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.interfaces.EndlessRecyclerOnScrollListener;
import com.pritalio.io.map.ListenerCollector;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.UpgradeApp;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.PackGradViewAdapter;
import com.pritalio.soil.monitoring.adapter.pack.PackMoreAdapter;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the floating add button can pass this activity as its
 * listener, routing clicks to onClick.
 */
public class PackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message.what codes that background threads send to mHandler; the handler switches on them,
     * so each code must stay distinct from the others.
     */
    private static final int GET_TEST_UNIT = 770;
    private static final int GET_TEST_UNIT_ERROR = 771;
    private static final int CREATE_PACKAGE_SUCCESS = 772;
    private static final int CREATE_PACKAGE_ERROR = 773;
    private static final int DISTRICT_LIST = 774;
    private static final int DISTRICT_LIST_ERROR = 775;
    /**
     * A LOADING_COMPLETE message carries the requested page number in arg1 and the parsed row list
     * in obj; LOADING_ERROR carries neither.
     */
    private static final int LOADING_COMPLETE=769;
    private static final int LOADING_ERROR=768;
    private Context mContext = null;

    private String user = null;
    private GridView gvPack;
    private FloatingActionButton fab_add_pack;
    private Toolbar toolbar;
    private Drawer result;
    private AlertDialog alertDialog;
    private String title;
    /**
     * Badge text for the Bluetooth drawer item; initDrawer reads it on each rebuild, so changing
     * it has no visible effect until the drawer is rebuilt.
     */
    private String blueTooth = "未连接";
    private TextView tv_user_name,tv_package_count;
    /**
     * Filled from TaskListDBHelper in onActivityResult and in the login listener.
     */
    private List<Map<String, Object>> tasks;
    /**
     * The same list object is handed to PackMoreAdapter, so clearing or adding here changes what
     * the adapter shows; it is changed only on the main thread (handler and refresh listener).
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PackMoreAdapter loadMoreAdapter;
    /**
     * Next page number to request, starting at 1; the handler increments it after accepting a
     * page. Example: once page 1's rows arrive, page becomes 2, so the next getData asks for
     * pageNumber=2.
     */
    private  int page=1;
    private int pageSize=20;
    /**
     * Total batch count from the server's "total" field; written by the getData thread and shown
     * by the handler.
     */
    private int packageCount=0;
    /**
     * Parallel lists: index i of testUnitListIDS is the id of the unit whose text is at index i of
     * testUnitListTest. The spinner shows the texts and the create request sends the id at the
     * selected index.
     */
    private List<String> testUnitListIDS=new ArrayList<>();
    private List<String> testUnitListTest=new ArrayList<>();
    /**
     * Entries are stored as "text(id)"; the create dialog validates that shape and cuts the id out
     * from between the parentheses.
     */
    private List<String> districtList=new ArrayList<>();

    /**
     * Given to PackMoreAdapter. After a delete it sets page back to 1 before fetching, so the
     * handler clears the list and does not append duplicates.
     */
    private PackageCallback packageCallback = new PackageCallback() {
        @Override
        public void onDeleteCallback() {
            page=1;
            getData();
        }
    };

    public interface PackageCallback{
      void onDeleteCallback();
  }

    /**
     * Created with the no-argument constructor on the main thread, so it is bound to the main
     * looper and handleMessage runs on the UI thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_ERROR:
                    Toast.makeText(PackActivity.this, "填装批次获取失败，请重试", Toast.LENGTH_SHORT).show();
                    // 继续执行 LOADING_COMPLETE：没有新行，只结束加载状态
                case LOADING_COMPLETE:
                    // Drops stale or repeated replies. Example: two getData calls both ask for
                    // page 2; the first reply moves page to 3, and the second (arg1=2) no longer
                    // matches and is ignored. Error messages have a null obj and skip this block.
                    if (msg.obj != null && msg.arg1 == page) {
                        // A page-1 reply replaces the whole list, so a refresh or a reload after
                        // create or delete shows fresh rows instead of extra copies.
                        if (page == 1) dataList.clear();
                        page+=1;
                        dataList.addAll((List<Map<String, String>>) msg.obj);
                    }
                    if(tv_package_count!=null) tv_package_count.setText(packageCount+"个填装批次");
                    // Ends the footer's loading state on both success and error, so a failed load
                    // does not leave the spinner footer showing.
                    loadMoreAdapter.setLoadState(loadMoreAdapter.LOADING_COMPLETE);
                    if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                case GET_TEST_UNIT_ERROR:
                    Toast.makeText(PackActivity.this, "检测单位获取失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case CREATE_PACKAGE_SUCCESS:
                    // The list is reloaded only if the dialog is still showing. If the user closed
                    // it before the reply arrived, the list is not refreshed.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        page=1;
                        getData();
                    }
                    break;
                case CREATE_PACKAGE_ERROR:
                    // The server's error text travels in the message Bundle under "msg" and is
                    // appended to the toast.
                    String masg = msg.getData().getString("msg");
                    Toast.makeText(PackActivity.this, "创建批次失败"+masg, Toast.LENGTH_SHORT).show();
                    break;
                case DISTRICT_LIST:
                    // DISTRICT_LIST is sent after both lookups in onClick. The dialog opens only
                    // if test units were also loaded; otherwise the unit-error toast is shown.
                    if (testUnitListIDS.isEmpty()) {
                        Toast.makeText(PackActivity.this, "检测单位获取失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        showCreatePackageDialog();
                    }
                    break;
                case DISTRICT_LIST_ERROR:
                    Toast.makeText(PackActivity.this, "区县列表获取失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Time of the last first back press, used by onKeyDown's two-press exit; 0 means no earlier
     * press.
     */
    private long exitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);
        mContext = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this call
        // must follow it.
        getSupportActionBar().setTitle("样品填装信息");

        TaskListDBHelper.getInstance();
        // init calls user.isEmpty(), so this depends on checkLogInCache returning a non-null
        // string.
        user = UserLogin.getInstance().checkLogInCache();
        UserLogin.getInstance().setLoginChangedListener(loginChangedListener);

        // toolbar must already be set, because init builds the drawer attached to it.
        // tv_package_count is found in init, but the handler null-checks it anyway.
        init();
        // Startup upgrade check with the last flag false; the drawer's upgrade item runs the same
        // check with true.
        UpgradeApp.checkUpgrade(this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", false);
        initRecyclerView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        // Pairs with unregisterReceiver in onDestroy; both actions go to the receiver field.
        registerReceiver(receiver, filter);
    }

    /**
     * Expects testUnitListTest and districtList to be loaded already; onClick and the
     * DISTRICT_LIST handler call it only after checking this. The dialog closes only through
     * CREATE_PACKAGE_SUCCESS or Cancel, not when OK is pressed.
     */
    public void showCreatePackageDialog() {
        final View dialogView = View.inflate(mContext, R.layout.dialog_add_pack, null);

        // The positive button gets a null listener here and a real one after show(), so the
        // dialog's default close-on-click is replaced.
        alertDialog = new AlertDialog.Builder(mContext).setTitle("添加填装批次")
                .setView(dialogView)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();

        final TextInputEditText input_transport_user = dialogView.findViewById(R.id.input_transport_user);
        final TextInputEditText input_transport_company = dialogView.findViewById(R.id.input_transport_company);
        final AutoCompleteTextView districtText = dialogView.findViewById(R.id.autoCompleteTextView);
        final RadioGroup rg_type=dialogView.findViewById(R.id.radioGroup);

        SearchAdapter<String> adapterList=new SearchAdapter<>(mContext,android.R.layout.simple_list_item_1,districtList,-1);
        districtText.setAdapter(adapterList);

        Spinner spinner = dialogView.findViewById(R.id.spinner_test_unit);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,testUnitListTest);
        spinner.setAdapter(adapter);
        // A one-element array lets the anonymous spinner listener store the selected index where
        // the click listener can read it. It starts at 0, which is the spinner's first item.
        final int[] position = new int[1];
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                position[0]=pos;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                position[0]=0;
            }
        });

        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. The district pattern needs a
                // "(" before any ")" and a later ")", e.g. "Foo(12)" passes and "Foo" is rejected
                // with the list-selection prompt.
                if (InputValidate.Vali(input_transport_user) &&
                        InputValidate.Vali(input_transport_company) &&
                        InputValidate.isMatch("[^)]*\\(.*\\).*", districtText, "请从列表中选择区县")) {
                    // The OkHttp execute call blocks, so the request runs on a new thread and
                    // reports back through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                            try {
                                String districtStr = districtText.getText().toString();
                                // Takes the text between the first "(" and the first ")". Example:
                                // "Foo(12)" gives indexOf("(")=3 and indexOf(")")=6, so
                                // substring(4, 6) = "12". The pattern above guarantees the "("
                                // comes before the ")".
                                districtStr = districtStr.substring(districtStr.indexOf("(") + 1, districtStr.indexOf(")"));
                                // The sample type value is the tag of the checked radio button,
                                // not its label.
                                RadioButton rb = (RadioButton) dialogView.findViewById(rg_type.getCheckedRadioButtonId());
                                String sampleType = rb.getTag().toString();
                                // The server reads this array by position: "-1", district id, test
                                // unit id (from the spinner index), transport user, transport
                                // company, sample type, each in single quotes.
                                String param = "['-1','" + districtStr + "','" + testUnitListIDS.get(position[0]) + "','" + input_transport_user.getText().toString() + "','" + input_transport_company.getText().toString() + "','" + sampleType + "']";
                                Response response = OkHttpUtils.post()//
                                        .addHeader("Authorization", "Bearer " + accesstoken)//
                                        .url(WebConstants.getServiceURL("/api/Batch"))
                                        .addParams("data", param)//
                                        .build()//
                                        .execute();
                                // Only a 200 reply is parsed; its "success" flag then chooses
                                // between the error and success messages.
                                if (response.code() == 200) {
                                    String responseJson = response.body().string();
                                    JSONObject jsonResult = new JSONObject(responseJson);
                                    boolean result = jsonResult.getBoolean("success");
                                    if (!result) {
                                        String masg = jsonResult.getString("msg");
                                        Message msg = Message.obtain();
                                        Bundle bundle=new Bundle();
                                        bundle.putString("msg",masg);
                                        msg.setData(bundle);
                                        msg.what = CREATE_PACKAGE_ERROR;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(CREATE_PACKAGE_SUCCESS);
                                    }
                                }
                            } catch (IOException | JSONException e) {
                            }
                        }
                    }).start();
                }
            }
        };
        //获取Positive按钮的Button对象
        Button positive_bt = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only after show(). Setting its click listener directly
        // replaces the dialog's handler, so failed validation leaves the dialog open with the
        // field errors.
        positive_bt.setOnClickListener(positiveButtonClickListener);
    }

    /**
     * Sets up pull-to-refresh and endless scrolling for the batch list and starts loading the
     * first page.
     */
    public void initRecyclerView(){
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView= (RecyclerView) findViewById(R.id.rv_packs);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The fetch starts before loadMoreAdapter exists. Its reply is handled later on the main
        // thread, after onCreate returns, by which time the adapter is assigned.
        getData();
        // Gets the shared dataList, so rows the handler adds show through this adapter.
        loadMoreAdapter= new PackMoreAdapter(dataList,PackActivity.this,packageCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(loadMoreAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list at once and resets page so the page-1 reply refills it. The
                // handler turns off the refresh spinner when that reply or an error arrives.
                dataList.clear();
                page=1;
                getData();
                loadMoreAdapter.notifyDataSetChanged();
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                },1000);
            }
        });
        // On reaching the end it shows the loading footer and, after a one-second delay, fetches
        // the next page. Once the list holds 52 or more rows it shows the end state instead.
        // Example: with pageSize 20, at 40 rows page 3 is requested; at 60 rows loading stops.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                loadMoreAdapter.setLoadState(loadMoreAdapter.LOADING);
                if (dataList.size()<52) {
                    // A new Timer is made per scroll. Its task runs on the timer thread, so it
                    // hops to the UI thread before calling getData, which reads page.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 在运行在UI线程上调用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getData();
                                }
                            });
                        }
                    }, 1000);
                } else {
                    loadMoreAdapter.setLoadState(loadMoreAdapter.LOADING_END);
                }
            }
        });
    }

    /**
     * Copies page when called, so the request and its reply both carry the page that was current
     * then; the handler uses that number to reject outdated replies.
     */
    private void getData() {
        final int pageNumber = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                try {
                    // Sends the page number and pageSize 20 as query parameters with 200000 ms
                    // (200 s) timeouts for connect, read and write.
                    Response response = OkHttpUtils.get()//
                            .addHeader("Authorization", "Bearer " + accesstoken)//
                            .url(WebConstants.getServiceURL("/api/Batch/list"))
                            .addParams("pageNumber",String.valueOf(pageNumber))//
                            .addParams("pageSize",String.valueOf(pageSize))
                            .build()//
                            .connTimeOut(200000L)
                            .readTimeOut(200000L)
                            .writeTimeOut(200000L)
                            .execute();
                    if (response.code() == 200) {
                        String responseJson = response.body().string();
                        JSONObject jsonResult=new JSONObject(responseJson);
                        boolean result=jsonResult.getBoolean("success");
                        if(result) {
                            List<Map<String, String>> rows = new ArrayList<>();
                            JSONArray dataJson = jsonResult.getJSONArray("rows");
                            // Written on this background thread and read by the handler when it
                            // later processes the message.
                            packageCount = jsonResult.getInt("total");
                            for (int i = 0; i < dataJson.length(); i++) {
                                JSONObject packageInfo = dataJson.getJSONObject(i);
                                Map<String,String> objPackage=new HashMap<>();
                                // Renames server fields to the keys the list adapter reads, e.g.
                                // "id" becomes "batchID" and "name" becomes "batchCode". A missing
                                // field throws JSONException and takes the error path.
                                objPackage.put("batchID",packageInfo.getString("id"));
                                objPackage.put("batchCode",packageInfo.getString("name"));
                                objPackage.put("createTime",packageInfo.getString("createTime"));
                                objPackage.put("unitName",packageInfo.getString("unitName"));
                                objPackage.put("count",packageInfo.getString("count"));
                                objPackage.put("sampleType",packageInfo.getString("sampleType"));
                                rows.add(objPackage);
                            }
                            // Sends what=LOADING_COMPLETE, arg1=pageNumber, arg2=0 and obj=rows.
                            mHandler.obtainMessage(LOADING_COMPLETE, pageNumber, 0, rows).sendToTarget();
                            // Returns here so the error message below is sent only on failure.
                            return;
                        }
                    }
                } catch (IOException | JSONException e) {
                }
                // Reached on a non-200 code, success=false or an exception. The handler shows a
                // toast, then falls through to clear the loading and refresh states.
                mHandler.sendEmptyMessage(LOADING_ERROR);
            }
        }).start();
    }

    /**
     * Builds the drawer for the current login state, asks the web service about task refresh, and
     * sets up the grid, the add button and the user name. onCreate calls it, and the login
     * listener calls it again when the new user has tasks.
     */
    public void init() {
        initDrawer(!user.isEmpty());

        // The callback's refreshTaskList body is empty, so the returned id list is not used here.
        WebService.getInstance().getIsRefreshTasks(
                TaskListDBHelper.getInstance().OnLineTasksByUser(
                        user), new WebInterfaces.GetRefreshListCallBack() {
                    @Override
                    public void refreshTaskList(List<String> taskIDList) {
                    }
                });

        gvPack = findViewById(R.id.gv_packs);
        final List<String> lists = new ArrayList<>();
        // Fills the grid with six entries, "name0" to "name5".
        for (int i = 0; i < 6; i++) {
            lists.add("name" + i);
        }

        PackGradViewAdapter packGradViewAdapter = new PackGradViewAdapter(this, lists);
        gvPack.setAdapter(packGradViewAdapter);

        fab_add_pack = findViewById(R.id.fab_pack_add);
        // Tints the vector icon with the blue color before putting it on the button.
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_add_black_24dp, getTheme());
        icon.setTint(getResources().getColor(R.color.vw_color_Blue_Normal));
        fab_add_pack.setImageDrawable(icon);
        fab_add_pack.setOnClickListener(this);

        tv_user_name=findViewById(R.id.tv_user_name);
        tv_user_name.setText(PropertyHelper.getUserProperty("userName"));
        tv_package_count=findViewById(R.id.tv_package_count);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds a new header and drawer on each call. isLogin decides which account item is removed
     * at the end; the Bluetooth badge comes from blueTooth at build time.
     */
    private void initDrawer(boolean isLogin) {
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withOnAccountHeaderListener(null)
                .withProfileImagesClickable(false)
                .build();

        // Cleared first so repeated rebuilds leave one entry per profile identifier.
        taskPrefile.clear();
        // ActiveIdent and ident both equal IDENTIFIER_PROFILE_BEGIN, so the single profile added
        // below becomes the active one.
        int ActiveIdent = Constants.IDENTIFIER_PROFILE_BEGIN;
        int ident = 0;
        ident += Constants.IDENTIFIER_PROFILE_BEGIN;
        String title = "当前任务";
        if (isLogin) {
            title = PropertyHelper.getUserProperty("userName");
        }
        IProfile profile = new ProfileDrawerItem().withName(title).withEmail("流转人员").withIcon(R.drawable.user_profile).withIdentifier(ident);
        headerResult.addProfile(profile, 0);
        taskPrefile.put((long) ident, "流转人员");

        headerResult.setActiveProfile(ActiveIdent);

        // Built with both the login item (5_1) and the logout item (5_2); one is removed below
        // according to isLogin. The Bluetooth item has a badge showing blueTooth.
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
                        new SectionDrawerItem().withName(R.string.drawer_section_3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_3)
                                .withIcon(GoogleMaterial.Icon.gmd_settings_bluetooth)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_3).withSelectable(false)
                                .withBadgeStyle(new BadgeStyle()
                                        .withTextColorRes(R.color.vw_color_White)
                                        .withColorRes(R.color.vw_color_Red_Light)).withBadge(blueTooth),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_3_2)
                                .withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_3_2).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_4_2)
                                .withIcon(GoogleMaterial.Icon.gmd_cloud_download).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_4_2).withSelectable(false),
                        new SectionDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_1)
                                .withIcon(GoogleMaterial.Icon.gmd_account_circle).withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_1).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_5_2)
                                .withTextColorRes(R.color.vw_color_Red_Light)
                                .withIcon(GoogleMaterial.Icon.gmd_exit_to_app).withIconColorRes(R.color.vw_color_Red_Light)
                                .withIdentifier(Constants.IDENTIFIER_DRAWER_ITEM_5_2).withSelectable(false)
                ).build();
        // Logged out keeps only the login entry; logged in keeps only the logout entry.
        if (!isLogin) {
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_2);
        } else {
            result.removeItem(Constants.IDENTIFIER_DRAWER_ITEM_5_1);
        }
    }

    /**
     * Two presses of Back within 2000 ms finish the activity. Example: exitTime 0, press at 10000
     * ms gives a gap over 2000, so a toast shows and exitTime becomes 10000; a press at 11500 ms
     * gives a gap of 1500 and finishes. Returning true marks the key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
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
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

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
     * Reads the cached login again, because the started activity may have changed it, then handles
     * the result by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String user = UserLogin.getInstance().checkLogInCache();
        switch (requestCode) {
            // After task management, tasks are loaded for the user, or local tasks when no one is
            // logged in, and the drawer is rebuilt.
            case Constants.TASK_MANAGE_ACTIVITY_CODE:
                if (user.isEmpty()) {
                    tasks = TaskListDBHelper.getInstance().LoadLocalTasks();
                } else {
                    tasks = TaskListDBHelper.getInstance().LoadTasksByUser(user);
                }
                initDrawer(!user.isEmpty());
                break;
            case Constants.DATA_MANAGE_ACTIVITY_CODE:
                initDrawer(!user.isEmpty());
                break;
            // Request code 1 is the one the drawer's Bluetooth item uses to start
            // BluetoothDeviceList; its "address" extra is passed to BTManager.
            case 1:
                if (data != null) {
                    String mac_address = data.getStringExtra("address");
                    BTManager.getInstance().bluetoothConnected(mac_address);
                }
                break;
        }
    }

    /**
     * Rebuilds the drawer with the current login state after a task change.
     */
    private ListenerCollector.ChangeTaskCallBack changeTaskResultListener = new ListenerCollector.ChangeTaskCallBack() {
        @Override
        public void onChangeSuccess() {

            String user = UserLogin.getInstance().checkLogInCache();
            initDrawer(!user.isEmpty());
        }
    };

    /**
     * Handles the two actions registered in onCreate; the printer-state query action does nothing
     * here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "action_query_printer_state":

                    break;
                case "action_connect_state":
                    int printerState = intent.getIntExtra("state", -1);
                    // Only a connected state changes anything. It sets the badge text and rebuilds
                    // the drawer with isLogin true, so the logout item is kept.
                    if (printerState == DeviceConnFactoryManager.CONN_STATE_CONNECTED) {
                        blueTooth = "已连接";
                        initDrawer(true);
                    }
                    break;
            }
        }
    };

    /**
     * Maps a profile identifier to its role label. initDrawer fills it; as an instance field it is
     * set up before onCreate runs.
     */
    private Map<Long, String> taskPrefile = new HashMap<>();

    /**
     * An empty user means logout: the listener removes itself, opens WelcomeActivity and finishes.
     * Otherwise the user's tasks are loaded; with none, TaskManageActivity opens and its result is
     * handled in onActivityResult.
     */
    private LoginChangedListener loginChangedListener = new LoginChangedListener() {
        @Override
        public void LoginChanged(String user) {

            if (user.isEmpty()) {
                // Removed before finishing so later login changes no longer call into this
                // finished activity.
                UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
                Intent intent = new Intent(PackActivity.this, WelcomeActivity.class);
                startActivity(intent);
                PackActivity.this.finish();
            } else {
                tasks = TaskListDBHelper.getInstance().LoadTasksByUser(user);
                if (tasks.size() > 0) {
                    init();
                    WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser(user), null);
                    initDrawer(!user.isEmpty());
                } else {
                    startActivityForResult(new Intent(PackActivity.this, TaskManageActivity.class), Constants.TASK_MANAGE_ACTIVITY_CODE);
                }
            }
        }
    };

    private final Drawer.OnDrawerItemClickListener drawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            // Identifiers are compared as int against the Constants drawer ids.
            int id = (int) drawerItem.getIdentifier();
            switch (id) {
                case Constants.IDENTIFIER_DRAWER_ITEM_5_1:
                    UserLogin.getInstance().loginWithUserName(PackActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_5_2:
                    UserLogin.getInstance().Logout(PackActivity.this);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_4_2:
                    UpgradeApp.checkUpgrade(PackActivity.this, "http://203.0.113.10:8080/AgriculturalLand_New//update.xml", true);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_2:
                    Intent startIntent = new Intent(PackActivity.this, SettingActivity.class);
                    // Starts SettingActivity with a "type" extra of "42".
                    startIntent.putExtra("type", "42");
                    startActivity(startIntent);
                    break;
                case Constants.IDENTIFIER_DRAWER_ITEM_3_3:
                    Intent serverIntent = new Intent(PackActivity.this, BluetoothDeviceList.class);
                    // Uses request code 1, which onActivityResult matches to read the chosen
                    // device address.
                    startActivityForResult(serverIntent, 1);
                    break;
            }
            // Returns false so the click is not marked as consumed by this listener.
            return false;
        }
    };

    /**
     * The add button opens the create dialog at once if units and districts are already cached;
     * otherwise it fetches them first on a background thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_pack_add:
                if(this.testUnitListIDS!=null && this.testUnitListIDS.size()>0 && districtList.size()>0){
                    showCreatePackageDialog();
                }
                else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String accesstoken = PropertyHelper.getUserProperty("AccessToken");
                            try {
                                Response response = OkHttpUtils.get()//
                                        .addHeader("Authorization", "Bearer " + accesstoken)//
                                        .url(WebConstants.getServiceURL("/api/Unit/list"))
                                        .build()//
                                        .connTimeOut(200000L)
                                        .readTimeOut(200000L)
                                        .writeTimeOut(200000L)
                                        .execute();
                                // The unit lookup only fills the lists. The district request below
                                // runs whatever the unit result was, and the DISTRICT_LIST handler
                                // checks that units were loaded.
                                if (response.code() == 200) {
                                    String responseJson = response.body().string();
                                    JSONObject jsonResult=new JSONObject(responseJson);
                                    boolean result=jsonResult.getBoolean("success");
                                    if(!result) {
                                        mHandler.sendEmptyMessage(GET_TEST_UNIT_ERROR);
                                    } else {
                                        JSONArray dataJson = jsonResult.getJSONArray("data");
                                        // Both unit lists are cleared and refilled together so
                                        // their indexes stay paired.
                                        testUnitListIDS.clear();
                                        testUnitListTest.clear();
                                        for (int i = 0; i < dataJson.length(); i++) {
                                            JSONObject unit = dataJson.getJSONObject(i);
                                            testUnitListIDS.add(unit.getString("id"));
                                            testUnitListTest.add(unit.getString("text"));
                                        }
                                        // The handler has no case for GET_TEST_UNIT, so the dialog
                                        // waits for DISTRICT_LIST after the district request.
                                        mHandler.sendEmptyMessage(GET_TEST_UNIT);
                                    }
                                }
                                // 获取区县列表
                                 response = OkHttpUtils.get()//
                                        .addHeader("Authorization", "Bearer " + accesstoken)//
                                        .url(WebConstants.getServiceURL("/api/User/district"))
                                        .build()//
                                        .connTimeOut(200000L)
                                        .readTimeOut(200000L)
                                        .writeTimeOut(200000L)
                                        .execute();
                                // Districts are fetched only after the unit request finishes,
                                // because both calls run in turn on this thread.
                                if (response.code() == 200) {
                                    String responseJson = response.body().string();
                                    JSONObject jsonResult=new JSONObject(responseJson);
                                    boolean result=jsonResult.getBoolean("success");
                                    if(!result) {
                                        mHandler.sendEmptyMessage(DISTRICT_LIST_ERROR);
                                    } else {
                                        JSONArray dataJson = jsonResult.getJSONArray("data");
                                        districtList.clear();
                                        for (int i = 0; i < dataJson.length(); i++) {
                                            JSONObject unit = dataJson.getJSONObject(i);
                                            // Stored as text followed by the id in parentheses.
                                            // Example: text "Foo" and id "12" give "Foo(12)",
                                            // which passes the dialog's pattern and yields id
                                            // "12".
                                            districtList.add(unit.getString("text")+"("+unit.getString("id")+")");
                                        }
                                        mHandler.sendEmptyMessage(DISTRICT_LIST);
                                    }
                                }
                            } catch (IOException | JSONException e) {
                            }
                        }
                    }).start();
                }
                break;
        }
    }
}
