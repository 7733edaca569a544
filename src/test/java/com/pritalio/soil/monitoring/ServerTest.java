package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.fenlabex.tscprint.BTManager;
import cc.fenlabex.tscprint.BluetoothDeviceList;
import cc.fenlabex.tscprint.ThreadPool;

import com.king.zxing.CaptureActivity;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.AssetsCopyHelper;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.DataDownLoad;
import com.pritalio.soil.monitoring.statics.UserLogin;
import com.pritalio.soil.monitoring.web.WebService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.SurveyServer;

/**
 * The app after its first start (AppConfig copied) pointed at a fresh copy of the replacement server's data. The app's
 * singletons keep the first test's storage paths, so each test class runs in its own JVM, and a class of several tests
 * starts each on firstStartLoggedIn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * A fresh folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The address that the device list's answer hands back.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * Static and never cleared, so it holds every byte sent to the printer in this JVM.
     */
    private static final ByteArrayOutputStream LABELS = new ByteArrayOutputStream();
    /**
     * Null until connectPrinter runs, so printed depends on connectPrinter running first.
     */
    private static InputStream sink;
    protected SurveyServer server;
    /** The server's copy of its data. */
    protected File data;

    @Before
    public void startServer() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.REQUIRED_PERMISSION_LIST);
        data = tmp.newFolder();
        // Port 0 takes a free port. The server works on a copy in data, so edits to its store stay
        // within this test.
        server = SurveyServer.startCopy(0, data);
        TaskListDBHelper.getInstance();
        PropertyHelper.setProperty("IP", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The app on emptied storage, as on a first start, pointed at the server, with the user's login cached as the login
     * dialog leaves it.
     */
    protected void firstStartLoggedIn(String userName) throws Exception {
        // Deleting both directories gives the empty storage of a first start.
        FileManager.DeleteFile(new File(com.pritalio.io.utils.Constants.PATH_DIR_CONFIG));
        FileManager.DeleteFile(new File(com.pritalio.io.utils.Constants.PATH_DIR_ROOT));
        TaskListDBHelper.getInstance();
        // Copies AppConfig only if the helper did not create the config directory itself.
        if (!new File(com.pritalio.io.utils.Constants.PATH_DIR_CONFIG).exists()) {
            AssetsCopyHelper.CopyDirToExternalStorage("AppConfig");
            new File(com.pritalio.io.utils.Constants.PATH_DIR_ROOT).mkdirs();
        }
        SDKTaskDataDBHelper.getInstance().setTaskEmpty();
        // The IP is reset before the property is written, and the property written afterwards is
        // the one that counts.
        WebService.getInstance().resetIP();
        PropertyHelper.setProperty("IP", "127.0.0.1:" + server.getPort());
        // Logs in over HTTP directly with the MD5 of "123456", which is the password every user
        // here shares.
        String json = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort()
                + "/api/Account/login?username=" + userName + "&password=" + Tools.MD5("123456")).build()).execute().body().string();
        JSONObject user = new JSONObject(json).getJSONObject("data");
        PropertyHelper.setUserProperty("user", user.getString("userID"));
        PropertyHelper.setUserProperty("userName", userName);
        PropertyHelper.setUserProperty("userType", user.getString("role"));
        PropertyHelper.setUserProperty("AccessToken", user.getString("access_token"));
        PropertyHelper.setUserProperty("RefreshToken", user.getString("refresh_token"));
        PropertyHelper.setUserProperty("logintime", Tools.getNowTime());
        // Makes UserLogin pick up the cache written above.
        UserLogin.getInstance().checkLogInCache();
    }

    /** Logs in through the app's login dialog, opened over the screen unless the screen opened it already; gives its toast. */
    protected static String login(Activity screen, String user, String password) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reuses the latest dialog only if it is showing and is the login dialog.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.login_button) == null) {
            UserLogin.getInstance().loginWithUserName(screen);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((TextView) dialog.findViewById(R.id.input_login_user)).setText(user);
        ((TextView) dialog.findViewById(R.id.input_login_pwd)).setText(password);
        // Clears earlier toasts so the wait sees this login's answer, success or failure, since
        // both start with "登录".
        ShadowToast.reset();
        dialog.findViewById(R.id.login_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录"));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Downloads the user's online task package as the task manager's online page does. */
    protected static void download(Activity screen, String id) throws Exception {
        List<Map<String, Object>> online = new ArrayList<>();
        // done[0] is set when the list arrives and done[1] when the download finishes. An id not
        // in the list never sets done[1], so the wait times out.
        boolean[] done = {false, false};
        WebService.getInstance().getOnlineTasks(screen, tasks -> { online.addAll(tasks); done[0] = true; });
        waitFor(() -> done[0]);
        for (Map<String, Object> task : online) if (task.get("id").equals(id)) DataDownLoad.downloadTask(screen, task, () -> done[1] = true);
        waitFor(() -> done[1]);
    }

    /** Answers the QR scanner that the screen started last with the scanned text. */
    protected static void scan(Activity screen, String text) {
        // Consumes the screen's latest start-for-result. The scanner must have been started,
        // otherwise this fails.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Builds the screen of the given type that the screen started. */
    protected static <T extends Activity> T open(Activity screen, Class<T> type) {
        // Consumes started intents in order and skips any of another type.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; )
            if (started.getComponent().getClassName().equals(type.getName())) return Robolectric.buildActivity(type, started).setup().get();
        throw new AssertionError(type.getName() + " was not started");
    }

    /** Clicks the drawer item with the given text. */
    protected static void clickDrawerItem(Activity screen, String name) {
        View root = screen.getWindow().getDecorView();
        // Lays out at 480×2000 so the drawer's items exist as views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        View item = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name));
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
    }

    /** The first view in the tree that matches. */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        // A depth-first search in which a parent is tested before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Pairs the printer and connects it through the screen's drawer item 33 and the device list's answer. */
    protected static void connectPrinter(Activity screen) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Connecting through the device list needs an enabled adapter.
        shadowOf(adapter).setEnabled(true);
        clickDrawerItem(screen, "蓝牙打印机");
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothDeviceList.class.getName(), list.getComponent().getClassName());
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("address", PRINTER));
        waitFor(() -> BTManager.getInstance().isConnected());
        // the printer reads what the app sends (the shadow socket's pipe holds only 1 KiB)
        sink = shadowOf(adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // Drains the socket; without a reader the app's writes would stall once the pipe is full.
        Thread printer = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) >= 0; ) synchronized (LABELS) { LABELS.write(b); }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A daemon, because read blocks for the rest of the run.
        printer.setDaemon(true);
        printer.start();
    }

    /** What the app sent to the printer so far, once its print thread is idle. */
    protected static String printed() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a task behind the app's print jobs in its pool and waits up to 10 s for it to
        // run.
        ThreadPool.getInstantiation().addTask(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Then waits until the reader has drained the pipe. The pause gives the last byte read
        // time to reach LABELS.
        waitFor(() -> sink.available() == 0);
        Thread.sleep(50);
        synchronized (LABELS) {
            // Decodes the labels as GB18030, so their Chinese text reads back.
            return new String(LABELS.toByteArray(), Charset.forName("GB18030"));
        }
    }

    /** Runs the main looper until the condition holds (the app's network threads post back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1500 rounds of 20 ms, about 30 s, before timing out.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The text of each row a list shows, laid out as on screen. */
    protected static List<String> rows(RecyclerView list) {
        // Measures unbounded and lays out 20000 px tall, so every row gets a view and not only
        // those a screen would show.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)));
        return rows;
    }

    protected static String text(View view) {
        // Hidden views give "" and are left out of the joined text.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                // Joins the non-empty texts with "|", for example "地区|安徽省-合肥市-蜀山区".
                if (!t.isEmpty()) b.append(b.length() == 0 ? "" : "|").append(t);
            }
        return b.toString();
    }
}
