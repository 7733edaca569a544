/*
 * Keeps one app-wide Bluetooth printer connection and reports its progress through toasts.
 * setInstance must run before getInstance, which otherwise returns null. The constructor collects
 * ungranted permissions, warns when the device has no adapter or it is off, and registers a
 * broadcast receiver on the application. bluetoothConnected or SetDeviceConnFactoryManager builds
 * a DeviceConnFactoryManager for a MAC address and opens its port in a ThreadPool task, so either
 * call returns before the connection finishes. Later connection states arrive as
 * "action_connect_state" broadcasts, which the receiver turns into messages.
 */
package cc.fenlabex.tscprint;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BTManager {

    private static final int REQUEST_CODE = 4;
    private static final String DEBUG_TAG = "DeviceListActivity";
    private static BTManager btManager = null;
    public static void setInstance(Application application) {
        // Each call builds a fresh instance, and each constructor registers its own receiver on
        // the application.
        btManager = new BTManager(application);
    }
    public static BTManager getInstance(){return btManager;}
    private BTManager(Application application){
        this.application = application;
        checkPermission();
        requestPermission();
        initReceiver();
    }
    private Application application;

    private DeviceConnFactoryManager deviceConnFactoryManager;
    /**
     * Stays 0 in this class; a disconnect toast shows only when the broadcast's "id" extra equals
     * it, so a broadcast without "id" (read as -1) shows none.
     */
    private int id = 0;

    private ThreadPool threadPool;

    // 请求权限
    private PendingIntent mPermissionIntent;
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH
    };
    /**
     * Filled by checkPermission with each listed permission that is not yet granted.
     */
    ArrayList<String> per = new ArrayList<>();
    private List<String> missingPermission = new ArrayList<>();
    private int counts;

    /**检查权限**/
    private void checkPermission(){
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(application,permission) != PackageManager.PERMISSION_GRANTED){
                per.add(permission);
            }
        }
    }
    private void requestPermission() {
        checkDeviceBTEnable();
    }
    private void checkDeviceBTEnable() {
        // getDefaultAdapter returns null on hardware without Bluetooth; either way this only
        // warns, and construction continues.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(application,"当前设备不支持蓝牙,打印打印功能不可用！", Toast. LENGTH_SHORT ).show();
        } else {
            if(!mBluetoothAdapter.isEnabled()){
                Toast.makeText(application,"请先打开蓝牙！", Toast. LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Returns an empty string when not connected, so the connected toast then ends with a bare
     * newline; when connected it gives "BLUETOOTH\nMacAddress: " followed by the address.
     */
    private String getConnDeviceInfo() {
        String str = "";
        if (isConnected()) {
            str += "BLUETOOTH\n";
            str += "MacAddress: " + deviceConnFactoryManager.getMacAddress();
        }
        return str;
    }

    public void closeport(){
        // Clearing the field after closePort makes isConnected false and keeps a second call from
        // closing the same port again.
        if(deviceConnFactoryManager != null){
            deviceConnFactoryManager.closePort();
            deviceConnFactoryManager = null;
        }
    }
    public void bluetoothConnected(String macAddress){
        // Closes the previous manager first, connected or still opening.
        closeport();
        deviceConnFactoryManager = new DeviceConnFactoryManager.Build()
                //设置连接的蓝牙mac地址
                .setMacAddress(macAddress)
                .build(application);

        //打开端口

        threadPool = ThreadPool.getInstantiation();
        // The task reads the deviceConnFactoryManager field when it runs, not when it is queued,
        // and its outcome comes back only as a broadcast, not a return value.
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                deviceConnFactoryManager.openPort();
            }
        });
    }
    public boolean isConnected(){
        // False when no manager exists; otherwise whatever connection state the current manager
        // reports.
        return (deviceConnFactoryManager != null) && deviceConnFactoryManager.getConnState();
    }
    public Application getApplication(){
        return application;
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // "action_query_printer_state" is also registered but has no case here, so it is
            // received and ignored.
            switch (intent.getAction()) {
                case "action_connect_state": {
                    int state = intent.getIntExtra("state", -1);
                    int deviceId = intent.getIntExtra("id", -1);
                    // A missing "state" extra gives -1 and hits the default branch.
                    switch (state) {
                        // 已连接
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            // getConnDeviceInfo checks isConnected again at receipt time, so the
                            // MAC line appears only if the manager still reports connected.
                            Utils.toast(mContext, mContext.getString(R.string.str_conn_state_connected) + "\n" + getConnDeviceInfo());
                            break;
                        // 连接中
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING:
                            Utils.toast(mContext, mContext.getString(R.string.str_conn_state_connecting));
                            break;
                        // 已断开
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                            if (id == deviceId) {
                                Utils.toast(mContext, mContext.getString(R.string.str_conn_state_disconnect));
                            }
                            break;
                        // 连接失败
                        case DeviceConnFactoryManager.CONN_STATE_FAILED:
                            Utils.toast(mContext, mContext.getString(R.string.str_conn_fail));
                            break;
                        default:
                            break;
                    }
                }
                break;

            }

        }

    };

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        // Registering on the application context ties the receiver to the process rather than to
        // any activity.
        application.registerReceiver(receiver, filter);
    }

    public void SetDeviceConnFactoryManager(String macAddress){
        // Unlike bluetoothConnected, this assigns the new manager without calling closeport on the
        // previous one.
        deviceConnFactoryManager = new DeviceConnFactoryManager.Build()
                .setMacAddress(macAddress)
                .build(application);
        //打开端口

        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                deviceConnFactoryManager.openPort();
            }
        });
    }

    public DeviceConnFactoryManager getDeviceConnFactoryManager (){
        // Null before any connect call and after closeport.
        return deviceConnFactoryManager;
    }

}
