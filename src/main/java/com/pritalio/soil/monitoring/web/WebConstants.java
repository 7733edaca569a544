package com.pritalio.soil.monitoring.web;

import com.pritalio.io.utils.PropertyHelper;

/**
 * 服务地址：sysConfig 中的 IP(host:port)，每次调用时读取，设置修改后立即生效
 */
public class WebConstants {
    /** 微信头像地址 */
    public static String portraitPath;

    public static String getServiceURL(String path) {
        // Host and path are joined as given, so path must start with "/", as in
        // "/api/TaskPackage/list".
        return "http://" + PropertyHelper.getProperty("IP") + path;
    }

    /** 文件上传地址，与业务服务同一地址 */
    public static String getLoadBalanceURL(String path) {
        return getServiceURL(path);
    }
}
