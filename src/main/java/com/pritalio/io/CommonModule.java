/*
 * Stores the application context statically when init is called; getAppContext returns null until
 * init has run.
 */
package com.pritalio.io;

import android.content.Context;

/**
 * 公共模块入口，保存应用上下文，须在访问 io.utils.Constants 之前由 Application 初始化
 */
public class CommonModule {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
