/*
 * Process start-up: stores the Application in a static, so getApplication returns null until
 * onCreate runs. It also initializes the shared modules.
 */
package com.pritalio.soil.monitoring;

import android.app.Application;

import com.pritalio.io.CommonModule;
import com.pritalio.io.web.RefreshTokenInterceptor;
import com.zhy.http.okhttp.OkHttpUtils;

import cc.fenlabex.tscprint.BTManager;

import okhttp3.OkHttpClient;

import srs.Utility.ContextUtil;

public class CustomApplication extends Application {
    private static CustomApplication application;

    public static CustomApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        CommonModule.init(this);
        ContextUtil.applicationContext = this;
        BTManager.setInstance(this);
        // Every request sent through OkHttpUtils passes RefreshTokenInterceptor, so a 401 gets one
        // token refresh and retry.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new RefreshTokenInterceptor()).build());
    }
}
