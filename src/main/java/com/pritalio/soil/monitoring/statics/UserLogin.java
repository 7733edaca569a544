/*
 * Keeps one app-wide login state: a single UserLogin instance holds the current user ID, the
 * WeChat API handle and the dialogs that the login flows share. Username login sends the
 * credentials to the app service. WeChat login either shows a QR code from the SDK's
 * device-to-device OAuth, passing the resulting code to wechatLogin, or sends an SDK auth request.
 * Both successful service logins store the user ID, login time and tokens through PropertyHelper,
 * refresh task ownership with updataUserTaskInfo, and notify registered LoginChangedListeners.
 * Network calls run on new threads, and UI work is posted back through mHandler; regToWx must run
 * before loignWithWx because it creates api.
 */
package com.pritalio.soil.monitoring.statics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.io.utils.UserUtils;
import com.pritalio.soil.monitoring.CustomApplication;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.utils.SHAUtils;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录管理类
 */
public class UserLogin {
    /**
     * Set by checkLogInCache and by both login paths, cleared to "" by Logout; this is the value
     * handed to listeners after a login.
     */
    public String currentUser;                      //当前登录用户ID
    /**
     * wechatLogin builds its progress dialog from this context, so Login or loignWithWx must have
     * set it first.
     */
    private static Context mContext;

    //Used to execute operations on the application's main thread
    private Handler mHandler = new Handler();

    /**
     * Holds the QR login dialog from Login; wechatLogin dismisses it on both success and failure.
     * loginWithUserName uses its own local dialog of the same name instead.
     */
    AlertDialog alertDialog = null;
    /**
     * Static and replaced on each wechatLogin call; the posted callbacks check it for null because
     * loginWithUserName can finish without ever creating one.
     */
    static ProgressDialog progressDialog;

    /**
     * Created on Login's worker thread and kept here so the QR dialog's cancel listener can stop
     * the pending authorization.
     */
    IDiffDevOAuth oauth=null;
    /**
     * Stays null until regToWx runs; loignWithWx dereferences it without a check.
     */
    public IWXAPI api;

    /**
     * 单例辅助类
     */
    private static class SingletonHolder{
        /**
         * The JVM initialises this holder class once, on the first getInstance call, so only one
         * UserLogin is created, even when several threads make that first call together.
         */
        private static UserLogin instance = new UserLogin();
    }

    private UserLogin() {
    }

    public static UserLogin getInstance(){
        return SingletonHolder.instance;
    }

    //region 监听器
    /**
     * 用户登录信息变动监听接口
     */
    private List<LoginChangedListener> loginChangedListener = new ArrayList<LoginChangedListener>();

    /**
     * 添加用户登录信息变动监听接口
     * @param loginChangedListener  新的监听接口
     */
    public void setLoginChangedListener(LoginChangedListener loginChangedListener) {
        // The contains check keeps duplicates out, so each listener is notified once per login
        // change.
        if(!this.loginChangedListener.contains(loginChangedListener)){
            this.loginChangedListener.add(loginChangedListener);
        }
    }

    /**
     * 移除用户登录信息变动监听接口
     * @param loginChangedListener 需要移除的监听接口
     */
    public void removeLoginChangedListener(LoginChangedListener loginChangedListener) {
        // Because duplicates are never added, removing the first match removes the listener
        // completely.
        if(this.loginChangedListener.contains(loginChangedListener)){
            this.loginChangedListener.remove(loginChangedListener);
        }
    }
    //endregion

    //region 登录/注销操作
    /**
     * 检查用户登录状态
     * @return 登录用户名
     */
    public String checkLogInCache() {

        //从缓存中获得登录信息
        currentUser = UserUtils.checkLogInCache();

        return currentUser;
    }

    /**
     * 跳转到登录界面
     * @param context       登录操作活动环境上下文
     */

    public void Login(final Context context) {
        // Only the first context is kept here; later calls reuse it unless loignWithWx has
        // replaced it.
        if(mContext==null){
            mContext=context;
        }
        //登录对话体填充及显示
        View dialogView = View.inflate(context, R.layout.dialog_user_login, null);
        final RelativeLayout loginPanel=(RelativeLayout)dialogView.findViewById(R.id.wechat_login_panel);
        // Stored in a field because oAuthListener draws the QR bitmap into it, so Login must run
        // before the SDK delivers a QR code.
        imgQR=(ImageView)dialogView.findViewById(R.id.wechat_login_QR);
        loginPanel.setVisibility(View.VISIBLE);
        alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView,0,0,0,0)
                .create();
        // Cancelling the dialog, including by an outside tap, fires onCancel, which stops any
        // authorization already started.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("WechatLoginActivity", "onCancel ");
                if(oauth!=null){
                    Log.e("WechatLoginActivity", "stopAuth ");
                    oauth.stopAuth();
                }
            }
        });
        alertDialog.show();
        WindowManager.LayoutParams layoutParams=alertDialog.getWindow().getAttributes();
        // Fixes the dialog window at 500 by 600 pixels instead of the layout's own size.
        layoutParams.width=500;
        layoutParams.height=600;
        alertDialog.getWindow().setAttributes(layoutParams);

        // This is the epoch time in milliseconds as a decimal string; the same value is used both
        // in the signed text and in the auth call, so the two match.
        final String timeStamp= String.valueOf(new Date(System.currentTimeMillis()).getTime());
        // A one-element array lets the anonymous Runnable assign the signature, since captured
        // locals must be effectively final.
        final String[] signature = new String[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getTicket makes two blocking HTTP requests (access token, then ticket),
                    // which is why this runs on a worker thread; if either request fails, the
                    // ticket is null and is formatted as "null".
                    String ticket=getTicket();
                    // The signed text lists its four keys in alphabetical order, e.g.
                    // appid=A&noncestr=nonceStr&sdk_ticket=T&timestamp=S, and uses the same nonce
                    // and timestamp that are passed to auth below.
                    String sb= String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",
                            "YOUR_WECHAT_APP_ID",
                            "nonceStr",
                            ticket,
                            timeStamp);

                        signature[0] =SHAUtils.encode(sb);//生成签名

                        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
                        // Results arrive through oAuthListener: first the QR image, then a scan
                        // notice, then the finish code.
                        oauth.auth(
                                "YOUR_WECHAT_APP_ID", "snsapi_userinfo", "nonceStr",timeStamp, signature[0], oAuthListener);
                    }
                catch (Exception e) {
                    // Any failure is only logged, so the dialog stays open with no QR code.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    ImageView imgQR= null;

    private OAuthListener oAuthListener = new OAuthListener() {
        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            // decodeByteArray returns null for bytes it cannot decode, and in that case the image
            // view is cleared.
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            imgQR.setVisibility(View.VISIBLE);
            imgQR.setImageBitmap(bmp);
        }

        @Override
        public void onQrcodeScanned() {
            Log.e("WechatLoginActivity", "onQrcodeScanned ");
        }

        @Override
        public void onAuthFinish(OAuthErrCode oAuthErrCode, String code) {
            Log.e("WechatLoginActivity", "onAuthFinish");
            //取消、超时或拒绝授权时没有code，不登录
            if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_OK) {
                // Type 1 selects the "scan succeeded" progress title in wechatLogin.
                wechatLogin(code,1);
            }
        }
    };
    /**
     * 跳转到登录界面
     * @param context       登录操作活动环境上下文
     */

    public void loginWithUserName(final Context context) {

        //登录对话体填充及显示
        View dialogView = View.inflate(context, R.layout.dialog_user_login, null);
        // This local dialog shadows the field, so wechatLogin never dismisses it; only this
        // method's success runnable closes it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_5_1)
                .setView(dialogView)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Returning true for the back key consumes it, and outside taps are disabled above, so the
        // dialog closes only after a successful login.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        //实例化界面控件
        final TextInputEditText etUser = (TextInputEditText) alertDialog.findViewById(R.id.input_login_user);
        // These lookups happen on the dialog after show(), once the inflated content belongs to
        // its window.
        final TextInputEditText etPwd = (TextInputEditText) alertDialog.findViewById(R.id.input_login_pwd);
        Button btnLogin = (Button)alertDialog.findViewById(R.id.login_button);

        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查输入框输入
                if (!InputValidate.Vali(etUser))
                    return;
                // If either field fails InputValidate.Vali, the click ends before any network
                // request.
                if (!InputValidate.Vali(etPwd))
                    return;

                //检查用户帐号密码
                final String user = etUser.getText().toString();
                // The raw password stays on the device; the request carries Tools.MD5 of it as the
                // password parameter.
                final String pwd = etPwd.getText().toString();

                //登录操作线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Android forbids network access on the main thread, so the request and
                        // the parsing run on this worker thread.
                        try {
                            //请求API，确定是否登录成功
                            Response response = OkHttpUtils.get().url(WebConstants.getServiceURL("/api/Account/login"))
                                    .addParams("username", user)
                                    .addParams("password", Tools.MD5(pwd))
                                    .build().readTimeOut(20000L).writeTimeOut(20000L).connTimeOut(20000L)
                                    .execute();
                            // Only a 200 status is parsed; any other status ends the thread with
                            // no message and leaves the dialog open.
                            if (response.code() == 200) {
                                String responseJson = response.body().string();
                                final JSONObject jsonObjects = new JSONObject(responseJson);
                                // A missing "success" key throws a JSONException, which the outer
                                // catch reports as a login failure.
                                boolean loginState=jsonObjects.getBoolean("success");
                                if (loginState){
                                    JSONObject jsonUser=jsonObjects.getJSONObject("data");

                                    // The pattern produces 24-hour local time down to the second.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

                                    Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                                    final String strCurDate = formatter.format(curDate);
                                    PropertyHelper.setUserProperty("logintime", strCurDate);

                                    final String userId =    jsonUser.getString("userID");
                                    final String userType =    jsonUser.getString("role");
                                    PropertyHelper.setUserProperty("user", userId);
                                    PropertyHelper.setUserProperty("userName",user);
                                    PropertyHelper.setUserProperty("userType",userType);
                                    PropertyHelper.setUserProperty("AccessToken",jsonUser.getString("access_token"));
                                    PropertyHelper.setUserProperty("RefreshToken",jsonUser.getString("refresh_token"));
                                    // currentUser is set before the runnable is posted, because
                                    // the runnable passes it to the listeners.
                                    currentUser = userId;

                                    //更新用户任务信息
                                    updataUserTaskInfo(userId);

                                    Runnable runnable = new Runnable(){
                                        @Override
                                        public void run() {
                                            //注册成功或登录成功后，关闭注册或登录界面
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // Iterating over a copy lets a listener add or remove
                                            // listeners during notification without a
                                            // ConcurrentModificationException.
                                            for(LoginChangedListener listener : new ArrayList<>(loginChangedListener)){
                                                listener.LoginChanged(currentUser);
                                            }
                                            Toast.makeText(CustomApplication.getApplication(), "登录成功", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    // mHandler is bound to the Looper of the thread that first
                                    // called getInstance, which is where dialog and toast work
                                    // runs.
                                    mHandler.post(runnable);
                                }
                                else{
                                    Runnable runnable = new Runnable(){
                                        @Override
                                        public void run() {
                                            // If "msg" is absent, smg stays empty and the toast
                                            // shows only the failure prefix.
                                            String smg="";
                                            try {
                                                smg=jsonObjects.getString("msg");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Toast.makeText(CustomApplication.getApplication(), "登录失败," + smg, Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    mHandler.post(runnable);
                                }
                            }
                        } catch (final Exception e) {
                            // Any exception (network, timeout, missing JSON key) shows its message
                            // in a toast, and the login dialog stays open for another try.
                            Runnable runnable = new Runnable(){
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(CustomApplication.getApplication(), "登录失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            };
                            mHandler.post(runnable);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        };

        //注册确认按钮点击事件
        btnLogin.setOnClickListener(positiveButtonClickListener);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);

    }

    /**
     * 注销当前用户
     * @param context       当前环境上下文
     */
    public void Logout(final Context context) {
        // The positive button gets a null listener here and is replaced after show(), so
        // AlertDialog's automatic dismiss is bypassed; the negative button keeps the default
        // dismiss.
        final AlertDialog outAlertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.drawer_item_5_2)
                .setMessage("是否注销当前用户？注销后将只能操作本地临时任务，且部分功能受限。")
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        outAlertDialog.setCanceledOnTouchOutside(false);
        outAlertDialog.show();
        //点击注销按钮
        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "user" and "logintime" are removed; the other user properties, such as the
                // tokens, stay stored.
                PropertyHelper.removeUserProperty("user");
                PropertyHelper.removeUserProperty("logintime");
                // An empty string rather than null marks the logged-out state, and listeners
                // receive the same "".
                currentUser = "";
                Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
                //更新任务详情界面
                for(LoginChangedListener listener : new ArrayList<>(loginChangedListener)){
                    listener.LoginChanged("");
                }
                outAlertDialog.dismiss();
            }
        };
        // getButton returns null until the dialog is shown, so this has to come after show();
        // dismissing is then left to the click handler.
        outAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }

    //endregion


    public String getAccessToken() {//https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=APPID&secret=APPSECRET
        // Stays null when the request throws, the status is not 200, or the key is missing.
        String access_token=null;
        try {
            Response response = OkHttpUtils.get().url("https://api.weixin.qq.com/cgi-bin/token")
                    .addParams("grant_type", "client_credential")
                    .addParams("appid", "YOUR_WECHAT_APP_ID")
                    .addParams("secret", "YOUR_WECHAT_APP_SECRET")
                    .build()
                    .execute();
            // The body is parsed before the status is checked, so an error body that is not JSON
            // throws into the catch and the method returns null.
            String responseJson = response.body().string();
            final JSONObject jsonObjects = new JSONObject(responseJson);
            if (response.code() == 200) {

                 // getString throws when the key is absent, for example in an error body, and the
                 // catch leaves the result null.
                 access_token =    jsonObjects.getString("access_token");


            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return access_token;
    }
    public String getTicket(){//https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=ACCESS_TOKEN&type=jsapi
        String ticket=null;
        // The ticket request depends on this token and runs even when the token is null.
        String access_token=getAccessToken();
        try {
            Response response = OkHttpUtils.get().url("https://api.weixin.qq.com/cgi-bin/ticket/getticket")
                    .addParams("access_token", access_token)
                    .addParams("type", "2")
                    .build()
                    .execute();
            String responseJson = response.body().string();
            final JSONObject jsonObjects = new JSONObject(responseJson);
            if (response.code() == 200) {

                    ticket =    jsonObjects.getString("ticket");

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ticket;
    }

    /**
     * Exchanges an authorization code for an access token and openid, then passes both to
     * getUserInfo; nothing is returned, and failures are only logged.
     */
    public void getOpenID(String code){//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
        try {
            Response response = OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/access_token")
                    .addParams("appid", "YOUR_WECHAT_APP_ID")
                    .addParams("secret", "YOUR_WECHAT_APP_SECRET")
                    .addParams("code", code)
                    .addParams("grant_type", "authorization_code")
                    .build()
                    .execute();
            String responseJson = response.body().string();
            final JSONObject jsonObjects = new JSONObject(responseJson);
            if (response.code() == 200) {

                String access_token= jsonObjects.getString("access_token");
                String openid= jsonObjects.getString("openid");
                getUserInfo(access_token,openid);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void getUserInfo(String access_token,String openid){//https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        try {
            Response response = OkHttpUtils.get().url("https://api.weixin.qq.com/sns/userinfo")
                    .addParams("access_token", access_token)
                    .addParams("openid", openid)
                    .build()
                    .execute();
            String responseJson = response.body().string();
            final JSONObject jsonObjects = new JSONObject(responseJson);
            if (response.code() == 200) {

                String headimgurl= jsonObjects.getString("headimgurl");
                // The avatar URL is kept in the static WebConstants.portraitPath rather than
                // returned.
                WebConstants.portraitPath=headimgurl;
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }
    public void wechatLogin(final String code, int type){
        // mContext must already be set by Login or loignWithWx; a new dialog replaces the static
        // one on every call.
        progressDialog=new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled, so it stays until one of the posted runnables below
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Type 1 shows "scan succeeded", type 2 shows "authorized", and any other value shows a
        // generic logging-in title.
        if(type==1){
            progressDialog.setTitle("扫码成功，正在登录···");
        }
        else if(type==2){
            progressDialog.setTitle("授权成功，正在登录···");
        }
        else{
            progressDialog.setTitle(" 正在登录···");
        }

        progressDialog.show();
        //登录操作线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //请求API，确定是否登录成功
                    Response response = OkHttpUtils.get().url(WebConstants.getServiceURL("/api/Account/LoginByWeChat"))
                            .addParams("code", code)
                            .addParams("type", "app")
                            .build().readTimeOut(20000L).writeTimeOut(20000L).connTimeOut(20000L)
                            .execute();
                    if (response.code() == 200) {
                        String responseJson = response.body().string();
                        // Unlike the username login, this response has no success flag or data
                        // wrapper; userID and the tokens are read from the top level.
                        final JSONObject jsonObjects = new JSONObject(responseJson);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

                            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                            final String strCurDate = formatter.format(curDate);
                            PropertyHelper.setUserProperty("logintime", strCurDate);

                            // A missing key throws here, so the catch below closes the dialogs
                            // without storing a user ID.
                            final String userId = jsonObjects.getString("userID");

                            PropertyHelper.setUserProperty("user", userId);
                            PropertyHelper.setUserProperty("AccessToken",jsonObjects.getString("access_token"));
                            PropertyHelper.setUserProperty("RefreshToken",jsonObjects.getString("refresh_token"));
                            // As in the username path, this is set before posting so the listeners
                            // receive the new ID.
                            currentUser = userId;

                            //更新用户任务信息
                            updataUserTaskInfo(userId);

                            Runnable runnable = new Runnable(){
                                @Override
                                public void run() {
                                    //注册成功或登录成功后，关闭注册或登录界面
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    for(LoginChangedListener listener : new ArrayList<>(loginChangedListener)){
                                        listener.LoginChanged(currentUser);
                                    }
                                    Toast.makeText(CustomApplication.getApplication(), "登录成功", Toast.LENGTH_SHORT).show();
                                }
                            };
                            mHandler.post(runnable);
                        } else {
                            //接口返回错误时同异常一样关闭对话框
                            throw new IOException("登录失败," + response.code());
                        }
                } catch (final Exception e) {

                    // On failure, both dialogs are closed and no toast or listener notification
                    // follows.
                    Runnable runnable = new Runnable(){
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    };
                    mHandler.post(runnable);

                    e.printStackTrace();
                }
            }
        }).start();

    }
    //region 用户任务相关信息

    /**
     * 更新用户任务信息
     * @param userID            用户ID
     */
    public void updataUserTaskInfo(String userID) {

        //获得在线任务所有任务Id
        List<String> onLineTaskId = TaskListDBHelper.getInstance().getOnLineTasks(userID);
        // With no online tasks, no request is made.
        if (onLineTaskId.size() > 0) {

            //将onLineTaskId转为taskids
            final String taskids = TextUtils.join(",", onLineTaskId);
            // The IDs are joined with commas, e.g. ["a","b"] becomes "a,b" for the packageids
            // parameter.
            try {
                //发送到检查人员协作任务的接口
                String accesstoken= PropertyHelper.getUserProperty("AccessToken");
                Response taskResponse = OkHttpUtils.get().addHeader("Authorization","Bearer "+accesstoken).url(WebConstants.getServiceURL("/api/Account/isMyTaskPackage"))
                        .addParams("packageids", taskids)
                        .build().readTimeOut(20000L).writeTimeOut(20000L).connTimeOut(20000L)
                        .execute();

                // A non-200 status or success=false leaves the local database unchanged, with no
                // message.
                if (taskResponse.code() == 200) {
                    String responseJson = taskResponse.body().string();

                    final JSONObject jsonObjects = new JSONObject(responseJson);
                    boolean isSuccess = jsonObjects.getBoolean("success");
                    if (isSuccess) {
                        String tasks = jsonObjects.getString("data");
                        // An empty data string is skipped; "t1,t3" splits into two IDs, each
                        // recorded against userID.
                        if (tasks.length() > 0) {
                            String[] taskIds = tasks.split(",");
                            for (String taskid : taskIds) {
                                //将该taskid与userID保存到本地数据库中
                                TaskListDBHelper.getInstance().addOnlineTaskUser(taskid, userID);
                            }
                        }
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void loignWithWx(Context context) {
       mContext=context;
        // api must already exist from regToWx; when the WeChat app is missing, this falls back to
        // the QR dialog.
        if(!api.isWXAppInstalled())
        {
            //未安装微信时使用扫码登录
            Login(context);
        }
        else
        {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com.pritalio.datacollect";
            // Only the request is sent here; no result handling is set up in this method.
            api.sendReq(req);
        }
    }
    public void regToWx(Context context){
        // The final true asks the SDK to check the app signature.
        api= WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The app ID is registered again each time the refresh broadcast arrives; each call to
        // regToWx adds another receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
}
