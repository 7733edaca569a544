package com.pritalio.soil.monitoring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.google.zxing.DecodeHintType;
import com.king.zxing.util.CodeUtils;
import com.pritalio.io.controls.PhotoShowDialog;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.io.map.WMTSTileLayer;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.PhotoHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import srs.DataSource.Vector.IFeature;
import srs.DataSource.Vector.ShapeFileClass;
import srs.Geometry.FormatConvert;
import srs.Geometry.IEnvelope;
import srs.Geometry.IPoint;
import srs.Geometry.Point;
import srs.Layer.wmts.ImageUtils;
import srs.tools.MapControl;

/**
 * The work of a collector (cy01, role 31) on task packages downloaded from the replacement server. The
 * app's singletons and storage paths outlive a test, so each test starts on emptied storage, as on a first start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectorScreensTest extends ServerTest {
    @Before
    public void setUp() throws Exception {
        // storage paths are fixed at the first start in this JVM; the camera's file provider must see the same
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.ExternalPath).toPath());
        // Each test starts logged in as cy01 on emptied storage.
        firstStartLoggedIn("cy01");
        MapHelper.getInstance();
        WMTSTileLayer.mUseAble = false; // no tile server here
        // The map control exists only once a main screen has been built in this JVM; its layers
        // are cleared so that the next main screen loads its task again.
        if (MapHelper.getInstance().getMapControl() != null) {
            MapHelper.getInstance().getMapControl().getMap().getLayers().clear(); // a new process loads the task anew
        }
    }

    /**
     * The main map of a logged-in collector opens on the GPS fix as its location button shows it, and
     * draws the task's samples where they lie; the terrain base map chosen in the layer drawer caches its tiles in its
     * own folder.
     */
    @Test
    public void mainMapShowsTaskObjects() throws Exception {
        download("P002");
        MainActivity main = main();
        MapControl map = main.findViewById(R.id.map_control);
        IEnvelope opened = map.getMap().getExtent();
        // The map opened on the same position the button would centre on, so pressing it leaves
        // the extent unchanged.
        main.findViewById(R.id.fab_location).performClick();
        idle();
        assertEquals(map.getMap().getExtent().XMin(), opened.XMin(), 1e-9);
        assertEquals(map.getMap().getExtent().XMax(), opened.XMax(), 1e-9);
        // The keys are sorted so that the expected string does not depend on map order.
        assertEquals("[P002-01, P002-02, P002-03]", new TreeSet<>(map.getObjectContainer().getObjects().keySet()).toString());
        Bitmap mark = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_position_default);
        PointF at = map.FromWorldPoint(new Point(117.2301, 31.8602));
        // The marker is drawn with its bottom on the point, so its centre pixel lies half its
        // height above. For example, a 48-pixel marker is checked 24 pixels above the sample.
        assertEquals(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2),
                map.getMap().getScreenDisplay().getCanvas().getPixel(Math.round(at.x), Math.round(at.y) - mark.getHeight() / 2));

        main.findViewById(R.id.fab_layer).performClick();
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw(); // the drawer puts its page in before it draws
        idle();
        main.findViewById(R.id.basemap_no).performClick();
        // The terrain cache sits under the task's own folder, so tiles of different tasks stay
        // apart.
        assertTrue(ImageUtils.CacheDir.endsWith("P002" + File.separator + Constants.RELPATH_DIR_CACHE_TER));
    }

    /**
     * A point added from the main map's tools is saved with its WKT and centre, and the map shows it; opened
     * again, its record (empty but for its key) takes attributes, shows its empty photo field and lists its QR labels.
     * Data management then lists it by its sample code, and the export writes it.
     */
    @Test
    public void newPointIsSaved() throws Exception {
        download("P002");
        MainActivity main = main();
        main.findViewById(R.id.fab_add_point).performClick();
        ObjectEditActivity editor = startEditor(main);
        String oid = editor.getIntent().getStringExtra("pritalio.object.id");
        MapControl map = editor.findViewById(R.id.map_control);
        // The world point is taken before the tap, as the expected value for the saved geometry
        // and centre.
        IPoint tapped = map.ToWorldPoint(new PointF(100, 120));
        touch(map, MotionEvent.ACTION_DOWN, 100, 120);
        touch(map, MotionEvent.ACTION_UP, 100, 120);
        shadowOf(editor).clickMenuItem(R.id.navigation_object_save);

        // The WKT holds coordinates rounded by Tools.Decimal, so the expected text is rounded the
        // same way. Geometry type 1 is the one the point is stored under.
        assertEquals(String.format("POINT (%s %s)", Tools.Decimal(tapped.X()), Tools.Decimal(tapped.Y())),
                value("select F_GEOMETRY from DAT_OBJECTS where PK_ID='" + oid + "' and F_GEOMETRY_TYPE=1"));
        // The centre is read as text and compared within 1e-6, because the stored value is the
        // rounded coordinate.
        assertEquals(tapped.X(), Double.parseDouble(value("select cast(F_CENTER_LON as text) from DAT_OBJECTS where PK_ID='" + oid + "'")), 1e-6);
        // The screen that started the editor reloads only once it is handed the result, so the map
        // is found again afterwards.
        returnTo(main, editor);
        map = main.findViewById(R.id.map_control);
        assertTrue(map.getObjectContainer().getObjects().containsKey(oid));

        editor = editTapped(main, tapped);
        editor.findViewById(R.id.navigation_object_attr).performClick();
        idle();
        attributeDialog(editor, "样点编码 *", "XT-09");
        assertEquals("XT-09", value("select F_SampleCode from DAT_ATTRIBUTES where FK_OBJECT='" + oid + "'"));
        editor.findViewById(R.id.navigation_object_photo).performClick();
        idle();
        assertTrue(editor.findViewById(R.id.camera_takePhoto).isShown());
        editor.findViewById(R.id.navigation_object_qr).performClick();
        idle();
        editor.findViewById(R.id.create_sample_qr).performClick();
        idle();
        // Each label reads oid_<QR time>_<1|2>_1. The sample code shown after the space is empty
        // for the new point.
        assertEquals(Arrays.asList(oid + "_" + value("select Agriculture_QR_Time from DAT_OBJECTS where PK_ID='" + oid + "'") + "_1_1 ",
                oid + "_" + value("select Soil_QR_Time from DAT_OBJECTS where PK_ID='" + oid + "'") + "_2_1 "), labels(editor));

        DataManageActivity dataManage = dataManage(main);
        assertTrue(find(dataManage.findViewById(R.id.scrollable_panel), "XT-09") != null);
        dataManage.findViewById(R.id.navigation_datamanage_map).performClick();
        idle();
        dataManage.findViewById(R.id.fab_object).performClick();
        idle();
        ListView objects = dataManage.findViewById(R.id.list_view_object);
        // P002 has three samples already, so the new point is fourth in the list.
        assertEquals("4. XT-09 ", ((TextView) objects.getAdapter().getView(3, null, objects).findViewById(R.id.text_view)).getText().toString());
        ProgressDialog progress = export(dataManage, true);
        // The export runs off the main thread; its progress dialog closes when it is done.
        waitFor(() -> !progress.isShowing());
        List<Double> exported = new ArrayList<>();
        for (IFeature point : ShapeFileClass.OpenShapeFile(SDKTaskDataDBHelper.getInstance().getDirTask() + "/Output/Export_Point.shp", "GBK").getAllFeature())
            exported.add(((IPoint) point.getGeometry()).X());
        // The exported X matches the rounded coordinate, not the raw tapped value.
        assertTrue(exported.toString(), exported.contains(Tools.Decimal(tapped.X())));
    }

    /**
     * On the editor's QR page of a sample of type 3, 生成 lists its crop and soil labels, each QR reading back as
     * oid_<QR time>_<1|2>_1, and 打印 sends both to the connected printer as TSC labels. Re-created (the screen turned),
     * the editor's QR page lists the same labels.
     */
    @Test
    public void sampleLabelsArePrinted() throws Exception {
        download("P002");
        MainActivity main = main();
        connectPrinter(main);
        ObjectEditActivity editor = editTapped(main, new Point(117.2301, 31.8602));
        editor.findViewById(R.id.navigation_object_qr).performClick();
        idle();
        editor.findViewById(R.id.create_sample_qr).performClick();
        idle();
        String crop = "P002-01_" + value("select Agriculture_QR_Time from DAT_OBJECTS where PK_ID='P002-01'") + "_1_1";
        String soil = "P002-01_" + value("select Soil_QR_Time from DAT_OBJECTS where PK_ID='P002-01'") + "_2_1";
        assertEquals(Arrays.asList(crop + " NCP-2024-101", soil + " TR-2024-101"), labels(editor));

        editor.findViewById(R.id.print_sample_qr).performClick();
        // Two labels each end in "PRINT 1,1", so splitting on it leaves three parts, the last one
        // empty.
        String[] labels = printed().split("PRINT 1,1");
        assertEquals(3, labels.length);
        assertTrue(labels[0], labels[0].contains("QRCODE 10,15,L,5,A,0,\"" + crop + "\"") && labels[0].contains("\"NCP-2024-101\""));
        assertTrue(labels[1], labels[1].contains("QRCODE 10,15,L,5,A,0,\"" + soil + "\"") && labels[1].contains("\"TR-2024-101\""));

        // the screen turned on the QR page: the editor is re-created with its pages on the same sample
        ActivityController<ObjectEditActivity> turned = Robolectric.buildActivity(ObjectEditActivity.class, editor.getIntent()).setup();
        turned.get().findViewById(R.id.navigation_object_qr).performClick();
        idle();
        // The activity is re-created while its QR page is showing; the labels must still be those
        // of the same sample.
        turned.recreate();
        idle();
        turned.get().findViewById(R.id.create_sample_qr).performClick();
        idle();
        assertEquals(Arrays.asList(crop + " NCP-2024-101", soil + " TR-2024-101"), labels(turned.get()));
    }

    /**
     * Attributes and photos of the sample tapped on the main map: a required attribute left empty is refused
     * with its message and not stored; another is stored; a number is typed on the number keyboard; a single choice
     * confirmed as it opened keeps its value; a photo taken for the photo field is stored watermarked in Media, in
     * DAT_PHOTOS and in the field of the record shown, not in the sample's second record.
     */
    @Test
    public void attributesAndPhotoAreStored() throws Exception {
        File pack = new File(data, "packages/P002.json");
        // The package gets a second record for P002-01 before download. The replacement matches
        // the file's exact text and line breaks; if they change, nothing is replaced and the file
        // stays as it was.
        Files.write(pack.toPath(), new String(Files.readAllBytes(pack.toPath()), StandardCharsets.UTF_8)
                .replace("\"0\"}\n  ],", "\"0\"},\n    {\"TASKOBJECTID\": \"P002-01\", \"F_SampleCode\": \"XT-01\", \"F_Lon\": \"117.2301\","
                        + " \"F_Lat\": \"31.8602\"}\n  ],").getBytes(StandardCharsets.UTF_8));
        download("P002");
        MainActivity main = main();
        ObjectEditActivity editor = editTapped(main, new Point(117.2301, 31.8602));
        editor.findViewById(R.id.navigation_object_attr).performClick();
        idle();
        // A required field left empty keeps its dialog open with the error, and the stored value
        // stays unchanged.
        AlertDialog dialog = attributeDialog(editor, "样点编码 *", "");
        assertEquals("此项不能为空", ((TextView) dialog.findViewById(R.id.autoCompleteTextView)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals("XT-01", value("select F_SampleCode from DAT_ATTRIBUTES where FK_OBJECT='P002-01'"));
        dialog.dismiss();
        attributeDialog(editor, "市", "六安市");
        assertEquals("六安市", value("select F_City from DAT_ATTRIBUTES where FK_OBJECT='P002-01'"));
        View list = editor.findViewById(R.id.list);
        // Laid out at full height so that rows below the first screen are bound and can be found
        // by caption.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600); // all rows
        TextView number = attributeDialog(editor, "实际经度", "117.2302").findViewById(R.id.autoCompleteTextView);
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType() & InputType.TYPE_MASK_CLASS); // the number keyboard
        View choice = find(list, "采样类型 *");
        // The click is handled by the row directly under the RecyclerView, so the search climbs
        // from the caption to that row.
        while (!(choice.getParent() instanceof RecyclerView)) {
            choice = (View) choice.getParent();
        }
        choice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", value("select F_SampleType from DAT_ATTRIBUTES where FK_OBJECT='P002-01'")); // kept as preselected

        editor.findViewById(R.id.navigation_object_photo).performClick();
        idle();
        editor.findViewById(R.id.camera_takePhoto).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        // The camera is stubbed: a blue JPEG is written to the path the app set up for the
        // capture, and then the result is delivered.
        try (FileOutputStream out = new FileOutputStream(PhotoHelper.currentPhotoPath)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);

        String pkid = value("select F_Photo from DAT_ATTRIBUTES where FK_OBJECT='P002-01'");
        // Only the record shown holds the photo's key; the sample's second record does not.
        assertEquals("1", value("select count(*) from DAT_ATTRIBUTES where FK_OBJECT='P002-01' and F_Photo='" + pkid + "'"));
        String path = value("select F_PATH from DAT_PHOTOS where FK_OBJECT='P002-01' and PK_ID='" + pkid + "'");
        assertTrue(path.startsWith(SDKTaskDataDBHelper.getInstance().getDirTask() + "/Media/"));
        // The tag starts with the sample code and the GPS position to six decimals: "XT-01," (6
        // chars) + "117.235000," (11) + "31.862000," (10) makes 27 characters.
        assertEquals("XT-01,117.235000,31.862000,", value("select substr(F_TAG, 1, 27) from DAT_PHOTOS where PK_ID='" + pkid + "'"));
        Bitmap stored = BitmapFactory.decodeFile(path);
        // The top-right corner is still the captured blue, so the photo itself is kept under the
        // watermark.
        assertTrue(Color.blue(stored.getPixel(390, 10)) > 240 && Color.red(stored.getPixel(390, 10)) < 16);
        boolean marked = false;
        // The bottom-left 200x100 area is searched for a pixel that is high in both red and green,
        // which the blue background does not have.
        for (int x = 0; x < 200 && !marked; x++) {
            for (int y = 200; y < 300 && !marked; y++) {
                marked = Color.red(stored.getPixel(x, y)) > 150 && Color.green(stored.getPixel(x, y)) > 150;
            }
        }
        assertTrue("the watermark's yellow text at the bottom left", marked);
    }

    /**
     * Data management from the drawer lists the task's samples in columns that show; a
     * row tap selects the sample on the map; the map page opens at the main map's scale, a tap there selects the
     * sample under it alone, and its edit button opens the editor; a vertex of the polygon dragged there, finished and
     * saved is stored.
     */
    @Test
    public void dataManagementSelectsAndEditsPolygon() throws Exception {
        download("P002");
        MainActivity main = main();
        IPoint xt01 = new Point(117.2301, 31.8602);
        IPoint xt02 = new Point(117.2350, 31.8650);
        MapControl mainMap = main.findViewById(R.id.map_control);
        // The screen distance between the two samples on the main map, so the map page's scale can
        // be compared with it.
        float apart = mainMap.FromWorldPoint(xt02).x - mainMap.FromWorldPoint(xt01).x;
        DataManageActivity dataManage = dataManage(main);
        View panel = dataManage.findViewById(R.id.scrollable_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 800); // a phone's width: the attribute columns show
        assertTrue(find(panel, "样点编码").getWidth() > 0);
        assertTrue(find(panel, "XT-01") != null);
        find(panel, "XT-02").performClick();
        assertEquals("[P002-02]", MapHelper.getInstance().getSelectedObjects().keySet().toString());

        dataManage.findViewById(R.id.navigation_datamanage_map).performClick();
        idle();
        MapControl page = dataManage.findViewById(R.id.map_control);
        // The same distance within a pixel means the same scale.
        assertEquals(apart, page.FromWorldPoint(xt02).x - page.FromWorldPoint(xt01).x, 1); // opens at the main map's scale
        tap(page, xt01);
        assertEquals("[P002-01]", MapHelper.getInstance().getSelectedObjects().keySet().toString());
        // No sample point lies here, so only the polygon is hit.
        tap(page, new Point(117.2425, 31.862)); // inside the polygon
        assertEquals("[P002-03]", MapHelper.getInstance().getSelectedObjects().keySet().toString());
        View edit = dataManage.findViewById(R.id.fab_edit_object);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        ObjectEditActivity editor = startEditor(dataManage);
        MapControl map = editor.findViewById(R.id.map_control);
        // The expected point is computed before dragging. The press lands 2 px off the vertex, and
        // the move comes in two steps before the release.
        PointF vertex = map.FromWorldPoint(new Point(117.245, 31.860));
        IPoint moved = map.ToWorldPoint(new PointF(vertex.x + 30, vertex.y - 20));
        touch(map, MotionEvent.ACTION_DOWN, vertex.x + 2, vertex.y);
        touch(map, MotionEvent.ACTION_MOVE, vertex.x + 15, vertex.y - 10);
        touch(map, MotionEvent.ACTION_MOVE, vertex.x + 30, vertex.y - 20);
        touch(map, MotionEvent.ACTION_UP, vertex.x + 30, vertex.y - 20);
        editor.findViewById(R.id.fab_add_finish).performClick();
        shadowOf(editor).clickMenuItem(R.id.navigation_object_save);

        // The dragged vertex is the ring's second point, and it is stored with rounded
        // coordinates.
        IPoint saved = FormatConvert.WKTToPolygon(value("select F_GEOMETRY from DAT_OBJECTS where PK_ID='P002-03'")).Parts()[0].Points()[1];
        assertEquals(Tools.Decimal(moved.X()), saved.X(), 1e-9);
        assertEquals(Tools.Decimal(moved.Y()), saved.Y(), 1e-9);
        returnTo(dataManage, editor);
        // Back from the editor, the map helper points to the data management map, not the main
        // one.
        assertTrue(MapHelper.getInstance().getMapControl() == dataManage.findViewById(R.id.map_control));
    }

    /**
     * Export from data management writes one shapefile per geometry type and the photo list; its progress bar
     * shows each stage's total. The photo list alone is written too.
     */
    @Test
    public void exportWritesShapefilesAndPhotoList() throws Exception {
        download("P001");
        DataManageActivity dataManage = dataManage(main());
        File output = new File(SDKTaskDataDBHelper.getInstance().getDirTask(), "Output");
        // The photo list is written alone first, and no shapefile appears.
        ProgressDialog photosOnly = export(dataManage, false);
        waitFor(() -> !photosOnly.isShowing());
        assertTrue(new File(output, "photos.txt").isFile());
        assertTrue(!new File(output, "Export_Point.shp").exists());

        ProgressDialog progress = export(dataManage, true);
        TreeSet<Integer> shown = new TreeSet<>();
        // The main looper is run one task at a time so that the progress is sampled after each
        // update. The loop stops after 1500 tries of 20 ms, about 30 s.
        for (int i = 0; i < 1500 && progress.isShowing(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                shown.add(progress.getProgress());
            }
        }
        // Each stage sets the bar to its own total, so all four must have been seen.
        assertTrue("the stages' totals: " + shown, shown.containsAll(Arrays.asList(20, 40, 60, 80)));
        waitFor(() -> new File(output, "photos.txt").exists() && !ShadowDialog.getLatestDialog().isShowing());

        // P001's three point samples are written to the point shapefile.
        assertEquals(3, ShapeFileClass.OpenShapeFile(output + "/Export_Point.shp", "GBK").getAllFeature().size());
        assertTrue(new String(Files.readAllBytes(new File(output, "photos.txt").toPath()), StandardCharsets.UTF_8)
                .contains(SDKTaskDataDBHelper.getInstance().getDirTask() + "/Media/P001-01_1.jpg"));
    }

    /**
     * Data management on P001, whose first sample alone has a photo: a photo cell scrolled out and back in opens only its own
     * row's photos; the row tapped stays lit when the table reloads after attribute records are viewed.
     */
    @Test
    public void dataManagementRowsKeepTheirState() throws Exception {
        download("P001");
        DataManageActivity dataManage = dataManage(main());
        View panel = dataManage.findViewById(R.id.scrollable_panel);
        Runnable layout = () -> {
            panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 480, 800);
        };
        layout.run();
        View cell = find(panel, "NCP-01");
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        RecyclerView cells = (RecyclerView) cell.getParent();
        // Scrolled far right and back so that the cells are recycled and bound again before the
        // photo cells are tapped.
        for (int dx : new int[]{20000, -20000, 20000}) { // the first row's cells to the photo column, back and again
            cells.scrollBy(dx, 0);
            layout.run();
        }
        // "（无）" appears in several rows, and find gives the last one drawn.
        find(panel, "（无）").performClick(); // the last row's
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PhotoShowDialog));
        find(panel, "照片（1）").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoShowDialog);

        find(panel, "NCP-02").performClick();
        ((View) find(panel, "（1）").getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveTextView).performClick();
        layout.run();
        // White text marks the row tapped before the reload.
        assertEquals(dataManage.getColor(R.color.vw_color_White), ((TextView) find(panel, "NCP-02")).getCurrentTextColor());
    }

    /** MainActivity for the logged-in user on a GPS fix, its window focused. */
    private static MainActivity main() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.235);
        fix.setLatitude(31.862);
        // The position is stamped with the current time, so it is not treated as old.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen is given window focus, as a shown window has.
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** DataManageActivity as the main screen's drawer item starts it. */
    private static DataManageActivity dataManage(MainActivity main) {
        View item = find(main.getWindow().getDecorView(), main.getString(R.string.drawer_item_2_2));
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts data management for result under request code 10015.
        assertEquals(10015, started.requestCode);
        DataManageActivity dataManage = Robolectric.buildActivity(DataManageActivity.class, started.intent).setup().get();
        idle();
        return dataManage;
    }

    /** Starts the export from data management's menu, with or without the shapefiles; gives its progress dialog. */
    private static ProgressDialog export(DataManageActivity dataManage, boolean shapefiles) {
        shadowOf(dataManage).clickMenuItem(R.id.navigation_datanamage_export);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        if (!shapefiles) {
            choice.getListView().measure(0, 0);
            choice.getListView().layout(0, 0, 480, 800); // the list checks its items as it shows them
            shadowOf(choice.getListView()).performItemClick(0);
        }
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** Each label the editor's QR page lists: its QR code read back, and its sample code. */
    private static List<String> labels(Activity editor) {
        ListView list = editor.findViewById(R.id.sample_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Bitmap qr = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
            // The bitmap holds only the code, so PURE_BARCODE reads it without searching.
            labels.add(CodeUtils.parseCode(qr, Collections.singletonMap(DecodeHintType.PURE_BARCODE, (Object) true)) + " " + ((TextView) row.findViewById(R.id.tv_sample_id)).getText());
        }
        return labels;
    }

    /** An attribute row of the editor's attribute page, given a value in its dialog and confirmed. */
    private static AlertDialog attributeDialog(Activity editor, String caption, String text) {
        View row = find(editor.findViewById(R.id.list), caption);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.autoCompleteTextView)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * Opens the task database read-only on each call. Gives the first column of the first row, or
     * null when no row matches.
     */
    private static String value(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SDKTaskDataDBHelper.getInstance().getDirTask() + "/data.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** The editor started for result, as the screen that started it sees it, with the result handed back. */
    private static ObjectEditActivity startEditor(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The editor is started for result under request code 10014.
        assertEquals(10014, started.requestCode);
        ObjectEditActivity editor = Robolectric.buildActivity(ObjectEditActivity.class, started.intent).setup().get();
        idle();
        return editor;
    }

    /** The editor of the sample tapped at the point on the main map, opened with its edit button. */
    private static ObjectEditActivity editTapped(MainActivity main, IPoint point) {
        tap(main.findViewById(R.id.map_control), point);
        main.findViewById(R.id.fab_edit_object).performClick();
        return startEditor(main);
    }

    /** The saved editor's result handed to the screen that started it. */
    private static void returnTo(Activity from, ObjectEditActivity editor) {
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's own intent stands in for the result data that is handed back.
        shadowOf(from).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
        idle();
    }

    private static void tap(MapControl map, IPoint point) {
        PointF at = map.FromWorldPoint(point);
        touch(map, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(map, MotionEvent.ACTION_UP, at.x, at.y);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The last view, in drawing order, that shows the text. */
    private static View find(View view, String text) {
        // Later matches replace earlier ones, so the last one drawn wins. Gives null when no view
        // shows the text.
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = find(((ViewGroup) view).getChildAt(i), text);
            found = child != null ? child : found;
        }
        return found;
    }

    /** Downloads a package as the online task page does. */
    private static void download(String id) throws Exception {
        download(Robolectric.buildActivity(Activity.class).setup().get(), id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
