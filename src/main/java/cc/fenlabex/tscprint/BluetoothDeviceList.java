/*
 * Runs a device picker. onCreate fills the list with the bonded devices, registers a receiver and
 * wires the scan button. Devices found by discovery go through the same addDevice as the bonded
 * ones, so both land in one list. A tap cancels discovery and finishes with RESULT_OK, and any
 * other way out leaves RESULT_CANCELED.
 */
package cc.fenlabex.tscprint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices and those found by a scan; the one tapped is returned to the
 * caller as the extra "address" (its MAC).
 */
public class BluetoothDeviceList extends Activity {

    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<String> devicesAdapter;
    /**
     * Kept in step with devicesAdapter's rows, so entry i is the MAC shown in row i and a tapped
     * position maps straight to its address. It is also the duplicate check, so a device that is
     * both bonded and found by a scan is listed once.
     */
    private final List<String> addresses = new ArrayList<>();
    private Button btnScan;

    /**
     * Handles the two actions registered in onCreate: each found device goes through addDevice,
     * and the end of discovery restores the scan button.
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Discovery has ended, either by itself or through cancelDiscovery, so the button
                // is enabled again and gets back its idle label.
                btnScan.setEnabled(true);
                btnScan.setText("扫描设备");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);
        // Set first so that every early exit reports a cancel, including the Bluetooth-off finish
        // below and the back key.
        setResult(Activity.RESULT_CANCELED);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, the screen closes before the receiver is
        // registered, and devicesAdapter is still null in that case.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Utils.toast(this, "请先打开蓝牙！");
            finish();
            return;
        }
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lvDevices = (ListView) findViewById(R.id.lv_bluetooth_devices);
        lvDevices.setAdapter(devicesAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the scan before handing back the address, so discovery is not still
                // running when the caller connects.
                mBluetoothAdapter.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra("address", addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, filter);
        btnScan = (Button) findViewById(R.id.btn_bluetooth_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startDiscovery returns false when discovery could not start; the button then
                // stays enabled with its label unchanged.
                if (mBluetoothAdapter.startDiscovery()) {
                    btnScan.setEnabled(false);
                    btnScan.setText("正在扫描…");
                }
            }
        });
    }

    private void addDevice(BluetoothDevice device) {
        // A null device comes from a broadcast that has no device extra, and a MAC already listed
        // is skipped.
        if (device == null || addresses.contains(device.getAddress())) {
            return;
        }
        addresses.add(device.getAddress());
        // The row text is the name, a newline, then the MAC. A device whose name is null shows the
        // fixed unknown-device label instead.
        devicesAdapter.add((device.getName() == null ? "未知设备" : device.getName()) + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // devicesAdapter is set only on the path that goes on to register the receiver, so it
        // tells whether there is a receiver to unregister. Unregistering a receiver that was never
        // registered would throw.
        if (devicesAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            unregisterReceiver(mFindBlueToothReceiver);
        }
    }
}
