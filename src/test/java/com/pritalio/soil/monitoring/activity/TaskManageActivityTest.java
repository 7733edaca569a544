package com.pritalio.soil.monitoring.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.map.WMTSTileLayer;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.FileManager;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.ServerTest;
import com.pritalio.soil.monitoring.web.WebService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import srs.tools.MapControl;
import stubs.server.SurveyServer;

/**
 * TaskManageActivity against the replacement server, logged in as cy01 (packages P001 and P002).
 * The app's singletons and io.utils.Constants paths outlive a test, so each test starts on emptied storage at the
 * same paths, as on a first start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskManageActivityTest extends ServerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // cy01 appears as user 102 in the task rows and user properties.
        firstStartLoggedIn("cy01");
        activity = Robolectric.buildActivity(TaskManageActivity.class).setup().get();
    }

    /** The online page lists the user's two packages. */
    @Test
    public void onlinePageListsPackages() throws Exception {
        waitFor(() -> online().getCount() == 2);
        assertEquals("2024年农产品例行监测（蜀山区）", text(online(), 0, R.id.tv_type));
        assertEquals("2024年农产品土壤协同采样（庐阳区）", text(online(), 1, R.id.tv_type));
    }

    /** The downloaded package becomes a task row, a folder with its data and its unpacked attachments. */
    @Test
    public void downloadWritesTask() throws Exception {
        download(0);
        assertEquals("2024年农产品例行监测", TaskListDBHelper.getInstance().getTasksByID("P001").get("F_NAME"));
        assertEquals("102", TaskListDBHelper.getInstance().getTasksByID("P001").get("F_USER"));
        File task = new File(Constants.PATH_DIR_ROOT, "P001");
        for (String f : new String[]{"data.db", "config.properties", "Map/Vector/survey_area.shp", "Map/Image/terrain.tif", "Media/P001-01_1.jpg"})
            assertTrue(f, new File(task, f).isFile());
        assertEquals(3, count("DAT_OBJECTS", "1=1"));
        assertEquals(3, count("DAT_ATTRIBUTES", "F_SampleCode<>''"));
        assertEquals(1, count("DAT_PHOTOS", "FK_OBJECT='P001-01'"));
        // Both layers point into the task's own Map folder.
        assertEquals(2, count("DAT_LAYERS", "F_PATH like '" + task + "/Map/%'"));
        assertEquals(1, local().getCount());
        assertEquals(1, online().getCount());
        // A fresh screen reloads the online list from the server, not from the earlier screen's
        // state.
        activity = Robolectric.buildActivity(TaskManageActivity.class).setup().get();
        waitFor(() -> online().getCount() > 0);
        assertEquals("2024年农产品土壤协同采样（庐阳区）", text(online(), 0, R.id.tv_type)); // reopened: no longer offered
    }

    /** Confirming a tapped local task makes it current, reloads the main map with its objects and returns. */
    @Test
    public void switchMakesTaskCurrent() throws Exception {
        download(1);
        download(0);
        // P002, downloaded first, stays current after P001 arrives, so P001 has to be switched to
        // by hand.
        assertEquals("P002", SDKTaskDataDBHelper.getInstance().getCurrentTask());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WMTSTileLayer.mUseAble = false; // no tile server here
        MapControl map = main.findViewById(R.id.map_control);
        assertFalse(map.getObjectContainer().getObjects().containsKey("P001-01"));
        // The order of the local list is not relied on. The row is found by its name.
        int row = text(local(), 0, R.id.tv_type).equals("2024年农产品例行监测") ? 0 : 1;
        ((SwipeLayout) row(local(), row)).getSurfaceView().performClick();
        confirm();
        assertEquals("P001", SDKTaskDataDBHelper.getInstance().getCurrentTask());
        assertEquals("P001", PropertyHelper.getProperty("TASK_ID"));
        // The user property under the user id holds that user's current task.
        assertEquals("P001", PropertyHelper.getUserProperty("102"));
        assertTrue(map.getObjectContainer().getObjects().containsKey("P001-01"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * A package changed on the server is offered for update, and the update merges the change, also
     * the values of a field that the server renamed.
     */
    @Test
    public void changedPackageIsUpdated() throws Exception {
        download(0);
        File pack = new File(data, "packages/P001.json");
        Files.write(pack.toPath(), new String(Files.readAllBytes(pack.toPath()), StandardCharsets.UTF_8)
                .replace("\"NCP-01\"", "\"NCP-01A\"").replace("\"F_Village\"", "\"F_Hamlet\"").getBytes(StandardCharsets.UTF_8));
        // The store is edited with the server stopped. A fresh server on port 0 gets a new port,
        // so the app's IP is pointed at it and the user logs in again.
        server.stop();
        File store = new File(data, "store.json");
        Files.write(store.toPath(), new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)
                .replace("\"F_Village\"", "\"F_Hamlet\"").getBytes(StandardCharsets.UTF_8));
        server = SurveyServer.start(0, data);
        PropertyHelper.setProperty("IP", "127.0.0.1:" + server.getPort());
        login(activity, "cy01", "123456");
        Thread.sleep(1000);
        server.touchPackage("P001");
        // Checks for changed packages against user 102's online tasks. Waiting on getUpdateTasks
        // shows when the check has ended.
        WebService.getInstance().getIsRefreshTasks(TaskListDBHelper.getInstance().OnLineTasksByUser("102"), null);
        waitFor(() -> WebService.getInstance().getUpdateTasks().contains("P001"));
        View update = row(local(), 0).findViewById(R.id.btn_Local_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        confirm();
        waitFor(() -> !WebService.getInstance().getUpdateTasks().contains("P001"));
        assertEquals(1, count("DAT_OBJECTS", "PK_ID='P001-01' and F_NAME='NCP-01A'"));
        assertEquals(3, count("DAT_OBJECTS", "1=1"));
        // The value of the renamed field reaches the new column F_Hamlet.
        assertEquals(1, count("DAT_ATTRIBUTES", "FK_OBJECT='P001-01' and F_Hamlet='桂花村'"));
    }

    /** An upload with the access token expired: renewed once, then the data and the photo archive (over 1 MiB) reach the server. */
    @Test
    public void uploadSendsDataAndPhotoArchive() throws Exception {
        download(0);
        // Puts a second between the download and the edit, so their times differ.
        Thread.sleep(1000);
        ObjectsManage.updateAttribute("P001-02", "F_IsAbandoned", "1", false, 1);
        File photo = photo("P001-02_1.jpg", 1000);
        byte[] taken = Files.readAllBytes(photo.toPath());
        PhotoManage.addPhoto("P001-02", photo.getName(), photo.getPath(), Tools.getNowTime(), "117.2", "31.8", "NCP-02", 0, "");
        // One attribute edit and one new photo together count as one object to upload, so the task
        // row shows 1.
        assertEquals(1, TaskListDBHelper.getInstance().LoadTasksByUser("102").get(0).get("F_ToUploadNum"));
        String token = PropertyHelper.getUserProperty("AccessToken");
        server.expireAccessTokens();
        File blocked = new File(photo.getParent(), "photos.zip/x");
        assertTrue(blocked.mkdirs()); // a folder in photos.zip's place: packing the photos fails, which is no success
        ShadowToast.reset();
        row(local(), 0).findViewById(R.id.btn_local_upload).performClick();
        confirm();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传数据失败", ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves the count to upload unchanged.
        assertEquals(1, TaskListDBHelper.getInstance().LoadTasksByUser("102").get(0).get("F_ToUploadNum"));
        FileManager.DeleteFile(blocked.getParentFile());
        // the server holds the start of an earlier archive, the local one is gone: the new one is sent whole
        Files.write(new File(data, "uploads/P001/photos.zip.part").toPath(), new byte[1000]);
        SDKTaskDataDBHelper.getInstance().setTaskEmpty(); // no task to return to, as after deleting the current one
        row(local(), 0).findViewById(R.id.btn_local_upload).performClick();
        confirm();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The token expired at the server was replaced, and only after that did the upload
        // succeed.
        assertNotEquals(token, PropertyHelper.getUserProperty("AccessToken"));
        File zip = new File(photo.getParent(), "photos.zip");
        // 1024 * 1024 is 1,048,576 bytes. The archive holds the 1000 x 1000 photo of random opaque
        // pixels saved as JPEG at quality 100, which compresses too little to stay under that.
        assertTrue(zip.length() > 1024 * 1024);
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(data, "uploads/P001/photos.zip").toPath()));
        assertTrue(new File(data, "media/P001/P001-02_1.jpg").isFile());
        String[] sent = new File(data, "uploads/P001").list((d, n) -> n.endsWith("-data.json"));
        assertTrue(new String(Files.readAllBytes(new File(data, "uploads/P001/" + sent[0]).toPath()), StandardCharsets.UTF_8).contains("P001-02"));
        assertEquals(0, TaskListDBHelper.getInstance().LoadTasksByUser("102").get(0).get("F_ToUploadNum"));
        // With no current task, no folder named "null" may be built from it under the root.
        assertFalse(new File(Constants.PATH_DIR_ROOT, "null").exists());
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath())); // the watermark went into the sent copy only
    }

    /**
     * Data that cannot be packed is offered as the raw database instead; a failed zip is no success. The
     * failed read lets the task database go: the other task, switched to, shows its own samples.
     */
    @Test
    public void dataErrorSendsRawDatabase() throws Exception {
        download(0);
        // Each download removes its row from the online list, so row 0 now holds P002.
        download(0); // P002, P001 staying current
        Thread.sleep(1000);
        ObjectsManage.updateAttribute("P001-02", "F_IsAbandoned", "1", false, 1);
        // a field renamed on the server keeps its old column after an update
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.PATH_DIR_ROOT + "/P001/data.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update DIC_ATTRIBUTE_FIELDS set F_NAME='F_Abandoned' where F_NAME='F_IsAbandoned'");
        db.close();
        Object uploaded = TaskListDBHelper.getInstance().getTasksByID("P001").get("F_TIME_UPLOAD");
        File blocked = new File(Constants.PATH_DIR_ROOT, "P001/data.zip/x");
        assertTrue(blocked.mkdirs()); // a folder in data.zip's place: zipping fails
        int row = text(local(), 0, R.id.tv_type).equals("2024年农产品例行监测") ? 0 : 1;
        // On the first pass data.zip is blocked, so the offer of the raw database ends without
        // success. On the second pass the block is gone and the same steps succeed.
        for (int i = 0; i < 2; i++) {
            row(local(), row).findViewById(R.id.btn_local_upload).performClick();
            confirm();
            // The failed packing opens a further AlertDialog that offers the raw database. The
            // second confirm accepts it.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            confirm();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(i == 1, "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            if (i == 0) FileManager.DeleteFile(blocked.getParentFile());
        }
        File zip = new File(Constants.PATH_DIR_ROOT, "P001/data.zip");
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(data, "uploads/P001/data.zip").toPath()));
        // The raw database goes as data.zip only, so no data JSON reaches the server.
        assertEquals(0, new File(data, "uploads/P001").list((d, n) -> n.endsWith("-data.json")).length);
        // Sending the raw database does not count as an upload of the data, so the upload time
        // stays as it was.
        assertEquals(uploaded, TaskListDBHelper.getInstance().getTasksByID("P001").get("F_TIME_UPLOAD"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WMTSTileLayer.mUseAble = false; // no tile server here
        ((SwipeLayout) row(local(), 1 - row)).getSurfaceView().performClick();
        confirm();
        assertEquals("P002", SDKTaskDataDBHelper.getInstance().getCurrentTask());
        assertTrue(((MapControl) main.findViewById(R.id.map_control)).getObjectContainer().getObjects().containsKey("P002-01"));
    }

    /**
     * Only the photo that the server lacks is sent, re-encoded, the photo itself left as taken. A task with no
     * photo folder has nothing to send; an expired login opens the login dialog over this screen, and neither it nor an
     * unreachable server ends in success.
     */
    @Test
    public void singlePhotoUploadSendsOnlyMissing() throws Exception {
        download(0);
        File photo = photo("P001-02_1.jpg", 64);
        byte[] taken = Files.readAllBytes(photo.toPath());
        SDKTaskDataDBHelper.getInstance().setTaskEmpty();
        row(local(), 0).findViewById(R.id.btn_all_upload).performClick();
        confirm();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
        // The copy sent keeps the 64-pixel width although it is re-encoded.
        assertEquals(64, BitmapFactory.decodeFile(new File(data, "media/P001/P001-02_1.jpg").getPath()).getWidth());
        // P001-01's photo, already on the server, is left exactly as the server had it.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/P001/P001-01_1.jpg").toPath()),
                Files.readAllBytes(new File(data, "media/P001/P001-01_1.jpg").toPath()));
        assertFalse(new File(Constants.PATH_DIR_ROOT, "null").exists());

        download(0); // P002, no photos
        int p001 = text(local(), 0, R.id.tv_type).equals("2024年农产品例行监测") ? 0 : 1;
        // Pass 0 uploads P002, which has no photos, and succeeds. Pass 1 uploads with expired
        // tokens. Pass 2 uploads with the server stopped. Only pass 0 may end in success.
        for (int i = 0; i < 3; i++) {
            if (i == 1) server.expireAccessTokens();
            if (i == 2) server.stop();
            ShadowToast.reset();
            row(local(), i == 0 ? 1 - p001 : p001).findViewById(R.id.btn_all_upload).performClick();
            confirm();
            // A toast that begins 登录已过期 only announces the login dialog, so the wait goes past it
            // to the final toast.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("登录已过期"));
            assertEquals(i == 0, "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            if (i == 1) { // the login dialog is over this screen
                Context owner = ShadowDialog.getLatestDialog().getContext();
                while (owner != activity && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
                assertSame(activity, owner);
            }
        }
    }

    /** Deleting the (current) task removes its rows and its folder. */
    @Test
    public void deleteRemovesRowAndFolder() throws Exception {
        download(0);
        row(local(), 0).findViewById(R.id.btn_local_delete).performClick();
        confirm();
        assertTrue(TaskListDBHelper.getInstance().getTasksByID("P001").isEmpty());
        assertFalse(new File(Constants.PATH_DIR_ROOT, "P001").exists());
        assertEquals(0, local().getCount());
    }

    private ListView local() {
        return activity.findViewById(R.id.lv_tasks_local);
    }

    private ListView online() {
        return activity.findViewById(R.id.lv_tasks_online);
    }

    private View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog. Idling the
     * main looper then runs the work that the press posted.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads the online row i through its download button, as a user does. */
    private void download(int i) throws Exception {
        // Waits until the list has loaded, and a download is complete only once its row has left
        // the online list.
        waitFor(() -> online().getCount() > 0);
        int before = online().getCount();
        row(online(), i).findViewById(R.id.btn_online_download).performClick();
        confirm();
        waitFor(() -> online().getCount() == before - 1);
    }

    private File photo(String name, int side) throws Exception {
        int[] pixels = new int[side * side];
        Random random = new Random(1);
        // The fixed seed gives the same pixels on every run. The top byte makes each pixel opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        // The photo is written into the current task's Media folder, so a task must be current.
        File file = new File(SDKTaskDataDBHelper.getInstance().getDirTask() + "/Media/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Always counts in P001's database. The where clause is inserted as given.
     */
    private int count(String table, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.PATH_DIR_ROOT + "/P001/data.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from " + table + " where " + where, null)) {
            c.moveToNext();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The start after an update that changes the config folder's version: the task list carried over keeps its values. */
    @Test
    public void configFolderUpdateKeepsTasks() throws Exception {
        download(0);
        List<Map<String, Object>> tasks = TaskListDBHelper.getInstance().LoadTasksByUser("102");
        Map<String, Object> task = TaskListDBHelper.getInstance().getTasksByID("P001");
        // An older version number makes the rebuilt helper see a start after an update, and the
        // assertion after it shows that the helper then stores 2.0.2.
        PropertyHelper.setProperty("VERSION_CODE", "2.0.1");
        // The constructor is private, so a new instance is built by reflection.
        Constructor<TaskListDBHelper> start = TaskListDBHelper.class.getDeclaredConstructor();
        start.setAccessible(true);
        start.newInstance(); // as the app's next start builds it
        assertEquals("2.0.2", PropertyHelper.getProperty("VERSION_CODE"));
        assertEquals(tasks, TaskListDBHelper.getInstance().LoadTasksByUser("102"));
        assertEquals(task, TaskListDBHelper.getInstance().getTasksByID("P001"));
    }
}
