/*
 * Builds TSC label print jobs for three label layouts and sends them to a printer reached through
 * BTManager's connection. Each public entry point queues one task on the ThreadPool. When the task
 * runs, it checks the connection and either posts a CONN_PRINTER message to the static handler,
 * which shows a toast, or calls a send method once per label. Every send method builds a fresh
 * LabelCommand, writes the same page setup, draws text and a QR code from map keys, appends print
 * and sound commands, and pushes the bytes with sendDataImmediately. Nothing is returned to
 * callers, so status reaches the user only by toast.
 */
package cc.fenlabex.tscprint;

import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.smart.command.EscCommand;
import com.smart.command.LabelCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * All print entry points are static and share the static handler and pool field, so callers use
 * them without creating an instance.
 */
public class PrinterManager {
    private static final String TAG = "PrinterManager";
    /**
     * Message codes matched by the handler's switch; a posted message's what value must equal one
     * of these for a toast or disconnect to happen.
     */
    private static final int PRINTER_COMMAND_ERROR = 0x008;
    private static final int CONN_STATE_DISCONN = 0x007;
    private static final int CONN_PRINTER = 0x12;
    private static final int REQUEST_CODE = 4;

    private static String usbName;
    private UsbManager usbManager;

    // tscd callback
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was built with the no-argument constructor, so this runs on the Looper
            // of the thread that first loaded the class. Posting from pool threads moves the toast
            // work onto that thread. Codes without a case are ignored.
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    if (BTManager.getInstance().isConnected()) {//判断是否连接打印机，如果连接就断开连接
                        // The port is closed only after isConnected reports true, so a disconnect
                        // request with no connection shows no toast.
                        BTManager.getInstance().getDeviceConnFactoryManager().closePort();
                        Utils.toast(BTManager.getInstance().getApplication(),
                                BTManager.getInstance().getApplication().getString(R.string.str_disconnect_success));
                    }
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(BTManager.getInstance().getApplication(),
                            BTManager.getInstance().getApplication().getString(R.string.str_choice_printer_command));
                    break;
                // Posted by every btnLabelPrint method when the printer is not connected at the
                // moment the queued task runs.
                case CONN_PRINTER:
                    Utils.toast(BTManager.getInstance().getApplication(),
                            BTManager.getInstance().getApplication().getString(R.string.str_cann_printer));
                    break;
            }
        }
    };
    private int counts;
    /**
     * Overwritten with getInstantiation() on every print call; tasks go to whatever pool that
     * returns.
     */
    private static ThreadPool threadPool;
    ArrayList<String> per = new ArrayList<>();

    /**
     * @功能: 生产包装标签
     */
    public static void btnLabelPrintPackage(Map<String, String> packageInfo) {
        // Returns right after queuing; the connection test and the send both run later on a pool
        // thread.
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(() -> {
                    // The check is made inside the task, so a connection that dropped between the
                    // call and the run is caught here and reported by toast instead of sending.
                    if (!BTManager.getInstance().isConnected()) {
                        mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                    } else {
                        sendLabelPackage(packageInfo);
                    }
        });
    }

    /**
     * Queues one task that prints one sampling label per map, in list order; with a connected
     * printer an empty list prints nothing and shows no toast.
     */
    public static void btnLabelPrintCY(List<Map<String, String>> sampleList) {
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(() -> {
            if (!BTManager.getInstance().isConnected()) {
                mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
            } else {
                // Each sample gets its own command buffer and its own send, so labels go out one
                // at a time rather than as a single batch.
                for (Map<String, String> sample : sampleList) {
                    sendLabelCY(sample);
                }
            }
        });
    }

    /**
     * Same flow as btnLabelPrintCY, but each map is laid out by sendLabelTB.
     */
    public static void btnLabelPrintLZ(List<Map<String, String>> sampleList) {
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(() -> {
            if (!BTManager.getInstance().isConnected()) {
                mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
            } else {
                for (Map<String, String> sample : sampleList) {
                    sendLabelTB(sample);
                }
            }
        });
    }

    /**
     * Lays out one label: a column of caption and value pairs at x 205, a QR code at the top left,
     * and the sampling address beneath the QR code along the left edge. A missing key yields null
     * from Map.get, and that null is passed straight to addText.
     */
    static void sendLabelCY(Map<String, String> sample) {
        // The setup block from here through addCls is identical in all three send methods, so a
        // change to paper size, gap or direction must be made in each.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 40); // 标签纸的大小
        tsc.addGap(2); // 两标签之间的间隙
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        // 询问打印机是否处于暂停或错误状态
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 清除打印缓冲区
        tsc.addCls();

        // Drawing starts only after CLS because CLS empties the printer's image buffer, and
        // anything placed before it would be wiped. Captions and values alternate every 30 units
        // down the column: 20, 50, 80, 110, 140, 170.
        tsc.addText(205, 20,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "样品类型：");
        tsc.addText(205, 50,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("sample_type"));
        tsc.addText(205, 80,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "样品编码：");
        tsc.addText(205, 110,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("sample_code"));
        tsc.addText(205, 140,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "打印时间：");
        tsc.addText(205, 170,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("print_time"));
        // QR code at the lowest error correction level with size parameter 5, encoding the qr_id
        // value; the text column starts at x 205 to keep clear of it.
        tsc.addQRCode(10, 15,
                LabelCommand.EEC.LEVEL_L,
                5,
                LabelCommand.ROTATION.ROTATION_0,
                sample.get("qr_id"));
        // The address caption and value sit at y 205 and 245, below the QR code, with a 40-unit
        // step instead of 30.
        tsc.addText(10, 205,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "采样地址：");
        tsc.addText(10, 245,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("sample_position"));

        // 打印标签
        tsc.addPrint(1, 1);
        // 打印标签后 蜂鸣器响
        tsc.addSound(2, 100);
        // Appended after the print and sound commands, so it travels in the same byte stream as
        // the label.
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        // getCommand collects every command added above into one byte vector; addPrint must
        // already be in it, or the printer receives the layout without printing it.
        Vector<Byte> datas = tsc.getCommand();
        // 发送数据
        BTManager.getInstance().getDeviceConnFactoryManager().sendDataImmediately(datas);
    }

    /**
     * Layout for the secondary-code label used by btnLabelPrintLZ. The text column at x 205 runs
     * from y 90 to 240 in 30-unit steps, and the QR code moves down to (10, 90) to line up with
     * the first caption.
     */
    static void sendLabelTB(Map<String, String> sample) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 40); // 标签纸的大小
        tsc.addGap(2); // 两标签之间的间隙
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        // 询问打印机是否处于暂停或错误状态
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 清除打印缓冲区
        tsc.addCls();
        // 绘制文本
        tsc.addText(205,
                90,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "二次编码：");
        // The value for sample_second_code sits 30 units under its caption, the same pairing used
        // for the batch code and print time below.
        tsc.addText(205,
                120,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("sample_second_code"));
        tsc.addText(205,
                150,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "批次编号：");
        tsc.addText(205,
                180,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("sample_package_code"));
        tsc.addText(205,
                210,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "打印时间：");
        tsc.addText(205,
                240,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                sample.get("print_time"));

        // 绘制二维码
        tsc.addQRCode(10, 90,
                LabelCommand.EEC.LEVEL_L,
                5,
                LabelCommand.ROTATION.ROTATION_0,
                sample.get("qr_id"));
        // 打印标签
        tsc.addPrint(1, 1);
        // 打印标签后 蜂鸣器响
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand();
        // 发送数据
        BTManager.getInstance().getDeviceConnFactoryManager().sendDataImmediately(datas);
    }

    /**
     * Layout for a package label, using the same positions as sendLabelTB. It shows the batch
     * code, sender name and sample count, read from the keys package_code, user_name, sample_count
     * and qr_id.
     */
    static void sendLabelPackage(Map<String, String> packageInfo) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 40); // 标签纸的大小
        tsc.addGap(2); // 两标签之间的间隙
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        // 询问打印机是否处于暂停或错误状态
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 清除打印缓冲区
        tsc.addCls();

        // 绘制文本
        tsc.addText(205,
                90,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "批次编号：");
        tsc.addText(205,
                120,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                packageInfo.get("package_code"));
        tsc.addText(205,
                150,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "送样人：");
        tsc.addText(205,
                180,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                packageInfo.get("user_name"));
        tsc.addText(205,
                210,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "样品数量：");
        // sample_count is printed exactly as the string in the map, so any number formatting must
        // be done by the caller before queuing.
        tsc.addText(205,
                240,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                packageInfo.get("sample_count"));
        // 绘制二维码
        tsc.addQRCode(10, 90,
                LabelCommand.EEC.LEVEL_L,
                5,
                LabelCommand.ROTATION.ROTATION_0,
                packageInfo.get("qr_id"));
        // 打印标签
        tsc.addPrint(1, 1);
        // 打印标签后 蜂鸣器响
        tsc.addSound(2, 100);
        // As in the other send methods, the whole label goes out in one sendDataImmediately call
        // on the pool thread that ran the task.
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand();
        // 发送数据
        BTManager.getInstance().getDeviceConnFactoryManager().sendDataImmediately(datas);
    }
}
