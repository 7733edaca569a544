/*
 * Owns one RFCOMM socket to the address given through Build. openPort connects and keeps the
 * output stream, sendDataImmediately writes to it, and closePort tears it down; each transition is
 * announced through sendStateBroadcast. The socket, the stream and isOpenPort are shared state
 * that closeSocket resets together. openPort blocks while it connects, and sends made before it
 * succeeds are dropped silently.
 */
package cc.fenlabex.tscprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * The Bluetooth (SPP) connection to one label printer. State changes are broadcast as
 * "action_connect_state" with the extras "state" and "id", which BTManager and the role screens
 * listen for.
 */
public class DeviceConnFactoryManager {

    private static final String ACTION_CONN_STATE = "action_connect_state";
    private static final String STATE = "state";
    private static final String DEVICE_ID = "id";
    /**
     * Values put in the "state" extra: connecting, then connected or failed, and disconnect after
     * closePort or after a failed write.
     */
    public static final int CONN_STATE_DISCONNECT = 144;
    public static final int CONN_STATE_CONNECTING = 288;
    public static final int CONN_STATE_FAILED = 576;
    public static final int CONN_STATE_CONNECTED = 1152;
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final String macAddress;
    /**
     * Always 0, so every broadcast carries id 0.
     */
    private final int id = 0;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * volatile so that a read of the open state from another thread sees the latest write.
     */
    private volatile boolean isOpenPort;

    private DeviceConnFactoryManager(Build build, Context context) {
        this.context = context;
        this.macAddress = build.macAddress;
    }

    public void openPort() {
        sendStateBroadcast(CONN_STATE_CONNECTING);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // A discovery in progress slows a connect, so it is stopped first.
            bluetoothAdapter.cancelDiscovery();
            // getRemoteDevice throws IllegalArgumentException for a malformed address. connect
            // blocks until the link is up and throws IOException if it fails; both exceptions are
            // caught below.
            socket = bluetoothAdapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            isOpenPort = true;
            sendStateBroadcast(CONN_STATE_CONNECTED);
        } catch (IOException | IllegalArgumentException e) {
            // A half-made socket is closed and the fields are reset, so getConnState reports false
            // after a failure.
            closeSocket();
            sendStateBroadcast(CONN_STATE_FAILED);
        }
    }

    public void closePort() {
        closeSocket();
        sendStateBroadcast(CONN_STATE_DISCONNECT);
    }

    private void closeSocket() {
        // Cleared before the socket closes, so a sendDataImmediately that starts afterwards finds
        // no stream and writes nothing.
        isOpenPort = false;
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    public boolean getConnState() {
        return isOpenPort;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Writes the command bytes to the printer at once; a failed write means the printer is gone,
     * so the port is closed and the disconnection broadcast.
     */
    public void sendDataImmediately(Vector<Byte> data) {
        // Reads the field once into a local, so a closeSocket that nulls it between the check and
        // the write cannot cause a NullPointerException.
        OutputStream out = outputStream;
        if (out == null) {
            return;
        }
        // Unboxes the Vector into a plain array. Empty data writes zero bytes but still flushes.
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // The write failed, so the port is closed and the disconnect state is broadcast; later
            // sends find no stream and return.
            closePort();
        }
    }

    private void sendStateBroadcast(int state) {
        Intent intent = new Intent(ACTION_CONN_STATE);
        intent.putExtra(STATE, state);
        intent.putExtra(DEVICE_ID, id);
        context.sendBroadcast(intent);
    }

    /**
     * Builder that carries only the MAC; build binds it to the context used for the broadcasts.
     */
    public static final class Build {

        private String macAddress;

        public Build setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public DeviceConnFactoryManager build(Context context) {
            return new DeviceConnFactoryManager(this, context);
        }
    }
}
