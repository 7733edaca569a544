package cc.fenlabex.tscprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The printer jobs as MainActivity, EnterSampleActivity and PackActivity run them (those screens do not compile yet):
 * drawer item 33 starts BluetoothDeviceList for result 1, onActivityResult hands the extra "address" to
 * BTManager.bluetoothConnected, and the screens listen for "action_connect_state". The shadow socket is the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {

    /**
     * A fixed address so the list text and the result extra can be compared with it.
     */
    private static final String PRINTER_MAC = "00:11:22:33:44:55";

    private Application app;
    private BluetoothDevice printer;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(PRINTER_MAC);
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(printer).setName("Printer001");
        shadowOf(headset).setName("Headset");
        // The set keeps insertion order: headset first, so the printer is list item 1.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(headset, printer)));
        // Records every state broadcast in order; drainPrinterThread runs the main looper so they
        // arrive before the asserts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter("action_connect_state"));
        BTManager.setInstance(app);
    }

    /** The bonded printer picked in the list is connected and reported as connected (1152). */
    @Test
    public void pickedBondedPrinterIsConnected() throws Exception {
        Activity list = Robolectric.buildActivity(BluetoothDeviceList.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_bluetooth_devices);
        assertEquals(2, lv.getCount());
        // An item reads name, newline, address.
        assertEquals("Printer001\n" + PRINTER_MAC, lv.getItemAtPosition(1));
        shadowOf(lv).performItemClick(1);

        // Picking an item finishes the list with RESULT_OK and the address in "address".
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        String address = shadowOf(list).getResultIntent().getStringExtra("address");
        assertEquals(PRINTER_MAC, address);

        BTManager.getInstance().bluetoothConnected(address);
        drainPrinterThread();
        // Exactly two state broadcasts, in this order.
        assertEquals(Arrays.asList(288, 1152), states);
        assertTrue(BTManager.getInstance().isConnected());
        assertEquals("已连接\nBLUETOOTH\nMacAddress: " + PRINTER_MAC, ShadowToast.getTextOfLatestToast());
    }

    /** A printer that does not answer leaves the app unconnected and reports the failure (576). */
    @Test
    public void failedConnectionIsReported() throws Exception {
        socket().close(); // the shadow socket's connect() then throws, as when the printer is off or out of range
        BTManager.getInstance().bluetoothConnected(PRINTER_MAC);
        drainPrinterThread();
        // The same first state, then 576 in place of 1152.
        assertEquals(Arrays.asList(288, 576), states);
        assertFalse(BTManager.getInstance().isConnected());
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    /** A sample label is sent to the printer as TSC commands with the code and the QR id. */
    @Test
    public void sampleLabelIsSentAsTscCommands() throws Exception {
        BTManager.getInstance().bluetoothConnected(PRINTER_MAC);
        Map<String, String> sample = new HashMap<>();
        sample.put("qr_id", "1024_1_0");
        sample.put("sample_code", "TR-0001");
        sample.put("sample_type", "水稻(否)");
        sample.put("print_time", "2026-03-01 10:00:00");
        sample.put("sample_position", "长沙市岳麓区");
        PrinterManager.btnLabelPrintCY(Collections.singletonList(sample));
        drainPrinterThread();

        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        // available() counts all bytes written to the socket so far; one read takes them all.
        byte[] sent = new byte[sink.available()];
        assertEquals(sent.length, sink.read(sent));
        // Decoded as GB18030 so the Chinese captions compare as text. Every command ends in CRLF,
        // the time is printed as given, the text column at x 205 sits right of the QR code at x
        // 10, and the address goes below it.
        assertEquals("SIZE 60 mm,40 mm\r\n"
                + "GAP 2 mm,0 mm\r\n"
                + "DIRECTION 1,0\r\n"
                + "SET RESPONSE ON\r\n"
                + "REFERENCE 0,0\r\n"
                + "SET TEAR 1\r\n"
                + "CLS\r\n"
                + "TEXT 205,20,\"TSS24.BF2\",0,1,1,\"样品类型：\"\r\n"
                + "TEXT 205,50,\"TSS24.BF2\",0,1,1,\"水稻(否)\"\r\n"
                + "TEXT 205,80,\"TSS24.BF2\",0,1,1,\"样品编码：\"\r\n"
                + "TEXT 205,110,\"TSS24.BF2\",0,1,1,\"TR-0001\"\r\n"
                + "TEXT 205,140,\"TSS24.BF2\",0,1,1,\"打印时间：\"\r\n"
                + "TEXT 205,170,\"TSS24.BF2\",0,1,1,\"2026-03-01 10:00:00\"\r\n"
                + "QRCODE 10,15,L,5,A,0,\"1024_1_0\"\r\n"
                + "TEXT 10,205,\"TSS24.BF2\",0,1,1,\"采样地址：\"\r\n"
                + "TEXT 10,245,\"TSS24.BF2\",0,1,1,\"长沙市岳麓区\"\r\n"
                + "PRINT 1,1\r\n"
                + "SOUND 2,100\r\n"
                + "CASHDRAWER 1,255,255\r\n", new String(sent, Charset.forName("GB18030")));
    }

    /** Printing with no printer connected sends nothing and asks to connect one. */
    @Test
    public void printingWithoutPrinterAsksToConnect() throws Exception {
        // Even an empty sample sends nothing when no printer is connected.
        PrinterManager.btnLabelPrintCY(Collections.singletonList(new HashMap<>()));
        drainPrinterThread();
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
        // No connection was tried, so no state was broadcast.
        assertTrue(states.isEmpty());
    }

    /** The shadow device hands out one socket, the one the app connects through. */
    private BluetoothSocket socket() throws IOException {
        // The UUID does not matter: the shadow device returns the same socket for any.
        return printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Waits until the printer thread has run what was queued, then delivers the broadcasts and toasts. */
    private static void drainPrinterThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens only when this task runs, after the tasks queued before it.
        ThreadPool.getInstantiation().addTask(done::countDown);
        // Ten seconds caps the wait, so a stuck printer thread fails the test instead of hanging
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Broadcasts and toasts posted from the printer thread are delivered only when the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
