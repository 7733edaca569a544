/*
 * Groups map callback interfaces, here the one for task-switch completion.
 */
package com.pritalio.io.map;

/**
 * 地图相关回调
 */
public class ListenerCollector {

    /**
     * 任务切换完成
     */
    public interface ChangeTaskCallBack {
        void onChangeSuccess();
    }
}
