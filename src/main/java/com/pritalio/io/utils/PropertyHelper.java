/*
 * Reads and writes single keys in four Java properties files: system config, the logged-in user,
 * the current task and UAV parameters. Each getter loads the whole file and returns the value, or
 * an empty string when the key is absent or the file cannot be read. Each setter or remover loads
 * the whole file, changes one key and rewrites the file in full with store, so the other keys are
 * kept. Failures are only printed, never thrown to the caller.
 */
package com.pritalio.io.utils;

import com.pritalio.io.data.SDKTaskDataDBHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyHelper {

    /** 系统配置 */
    public static String getProperty(String key) {
        String val = "";
        try {
            Properties prop = new Properties();
            // A missing key and a failed load both give the empty default, so callers cannot tell
            // them apart.
            prop.load(new FileInputStream(Constants.PATH_FILE_SYS_CONFIG));
            val = prop.getProperty(key, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return val;
    }

    public static void setProperty(String key, String value) {
        try {
            Properties props = new Properties();
            // Loading must succeed before anything is written: if the file is missing, the
            // exception skips the write, so a setter cannot create the file.
            props.load(new FileInputStream(Constants.PATH_FILE_SYS_CONFIG));
            props.setProperty(key, value);
            FileOutputStream out = new FileOutputStream(Constants.PATH_FILE_SYS_CONFIG);
            // Passing null writes no comment text, though store still writes its timestamp line
            // and escapes keys and values.
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 当前登录用户 */
    public static String getUserProperty(String key) {
        String val = "";
        try {
            Properties prop = new Properties();
            prop.load(new FileInputStream(Constants.PATH_FILE_USER));
            val = prop.getProperty(key, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return val;
    }

    public static void setUserProperty(String key, String value) {
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(Constants.PATH_FILE_USER));
            props.setProperty(key, value);
            FileOutputStream out = new FileOutputStream(Constants.PATH_FILE_USER);
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeUserProperty(String key) {
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(Constants.PATH_FILE_USER));
            // Removing an absent key changes nothing in the data, but the file is still rewritten.
            props.remove(key);
            FileOutputStream out = new FileOutputStream(Constants.PATH_FILE_USER);
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 当前任务配置 */
    public static String getTaskProperty(String key) {
        String val = "";
        try {
            Properties prop = new Properties();
            // The path is requested from SDKTaskDataDBHelper on every call, so it follows
            // whichever task that helper currently reports.
            prop.load(new FileInputStream(SDKTaskDataDBHelper.getInstance().getPropPath()));
            val = prop.getProperty(key, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return val;
    }

    public static void setTaskProperty(String key, String value) {
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(SDKTaskDataDBHelper.getInstance().getPropPath()));
            props.setProperty(key, value);
            FileOutputStream out = new FileOutputStream(SDKTaskDataDBHelper.getInstance().getPropPath());
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** UAV参数配置 */
    public static String getUAVProperty(String key) {
        String val = "";
        try {
            Properties prop = new Properties();
            prop.load(new FileInputStream(Constants.PATH_FILE_UAV));
            val = prop.getProperty(key, "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return val;
    }

    public static void setUAVProperty(String key, String value) {
        try {
            Properties props = new Properties();
            props.load(new FileInputStream(Constants.PATH_FILE_UAV));
            props.setProperty(key, value);
            FileOutputStream out = new FileOutputStream(Constants.PATH_FILE_UAV);
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
