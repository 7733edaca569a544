/*
 * Draws a 400 x 200 map control with native graphics into bitmaps, then checks that objects,
 * raster and shapefile layers, tiles and the GPS marker land on the pixels their coordinates give.
 * Touches are dispatched as single-pointer MotionEvents, and the tests check that taps and drags
 * reach the tools rather than moving the map. Each expected pixel comes from the 0.005 degree per
 * pixel scale that setUp fixes.
 */
package com.pritalio.io.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.clans.fab.FloatingActionButton;
import com.pritalio.io.R;
import com.pritalio.io.map.edittool.PointEditTool;
import com.pritalio.io.map.edittool.PolygonEditTool;
import com.pritalio.io.map.labelelement.LabelFillElement;
import com.pritalio.io.map.labelelement.LabelLineElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import srs.Element.PictureElement;
import srs.Geometry.Envelope;
import srs.Geometry.FormatConvert;
import srs.Geometry.IEnvelope;
import srs.Layer.FeatureLayer;
import srs.Layer.ILayer;
import srs.Layer.RasterLayer;
import srs.Layer.wmts.ImageUtils;
import srs.Rendering.SimpleRenderer;
import srs.tools.MapControl;

/**
 * A 400 x 200 map control over 116..118 E, 39..40 N: 0.005 degree per pixel, (116, 40) at the top
 * left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControlTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MapControl control;

    @Before
    public void setUp() {
        control = new MapControl(RuntimeEnvironment.getApplication(), null);
        // The map is attached before layout, so the layout's onSizeChanged gives it its 400 x 200
        // device extent and refreshes it.
        control.setMap(new srs.Map.Map(new Envelope(0, 0, 400, 200)));
        control.layout(0, 0, 400, 200);
        // 2 degrees over 400 pixels and 1 degree over 200 pixels give 0.005 degree per pixel.
        control.getMap().setExtent(new Envelope(116, 39, 118, 40));
    }

    /** Point, line and polygon objects as MapHelper._loadObjectLayers makes them (render mode 2). */
    private void addObjects() throws Exception {
        PictureElement point = new PictureElement();
        Bitmap mark = BitmapFactory.decodeResource(control.getResources(), R.drawable.ic_position_done);
        // Offsets of minus half the width and minus the full height put the marker's bottom centre
        // on the point.
        point.setPic(mark, -mark.getWidth() / 2, -mark.getHeight());
        // (116.5, 39.5) maps to ((116.5 - 116) / 0.005, (40 - 39.5) / 0.005), which is pixel (100,
        // 100).
        point.setGeometry(FormatConvert.WKTToPoint("POINT (116.5 39.5)"));
        control.getObjectContainer().AddObject("p", point);

        LabelLineElement line = new LabelLineElement();
        line.setSymbol(MapConstants.getInstance().doneLineSymbol);
        line.setText("");
        // The line runs from x 200 to x 360 at y (40 - 39.2) / 0.005 = 160.
        line.setGeometry(FormatConvert.WKTToPolyline("MULTILINESTRING ((117 39.2,117.8 39.2))"));
        control.getObjectContainer().AddObject("l", line);

        LabelFillElement fill = new LabelFillElement();
        fill.setSymbol(MapConstants.getInstance().undoneFillSymbol);
        fill.setText("");
        // The square maps to the pixels from (20, 20) to (80, 80).
        fill.setGeometry(FormatConvert.WKTToPolygon("MULTIPOLYGON (((116.1 39.6,116.4 39.6,116.4 39.9,116.1 39.9,116.1 39.6)))"));
        control.getObjectContainer().AddObject("a", fill);
        // Refresh redraws the map bitmap and sets it as the background, which screen() snapshots.
        control.Refresh();
    }

    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // draw paints the background and then onDraw, which adds nothing outside a gesture.
        control.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsObjectsWhereTheirCoordinatesFall() throws Exception {
        addObjects();
        Bitmap screen = screen();
        // The colour is read from the marker bitmap itself, so the check does not depend on the
        // resource's colours.
        int marker = BitmapFactory.decodeResource(control.getResources(), R.drawable.ic_position_done).getPixel(16, 40);
        // the marker's bottom centre on (100, 100): above the point, not below it
        assertEquals(marker, screen.getPixel(100, 90));
        assertEquals(Color.WHITE, screen.getPixel(100, 105));
        // the line along y = 160 from x = 200 to 360
        assertEquals(MapConstants.getInstance().doneLineSymbol.getColor(), screen.getPixel(280, 160));
        assertEquals(Color.WHITE, screen.getPixel(280, 155));
        // x 370 lies past the line's end at x 360.
        assertEquals(Color.WHITE, screen.getPixel(370, 160));
        // the polygon from (20, 20) to (80, 80): translucent fill inside, outline on its edge
        int inside = screen.getPixel(50, 30);
        // Full red with green strictly between 0 and 255 means a translucent fill blended over
        // white.
        assertTrue(Color.red(inside) == 255 && Color.green(inside) < 255 && Color.green(inside) > 0);
        assertEquals(MapConstants.getInstance().undoneLineSymbol.getColor(), screen.getPixel(20, 50));
        // y 90 lies below the polygon's bottom edge at y 80.
        assertEquals(Color.WHITE, screen.getPixel(50, 90));
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tapSelectsTheObjectUnderIt() throws Exception {
        control.setDrawTool(new ObjectSelectTool());
        // With a map already attached, the tolerance is applied at once at the current scale, and
        // the Refresh in addObjects applies it again.
        control.setTOUCH_PRICISIONl(MapConstants.getInstance().TOUCH_PRICISION);
        addObjects();
        final List<String> fired = new ArrayList<>();
        control.getObjectContainer().getObjectSelectedChanged().addListener(() -> fired.add(
                String.join(",", control.getObjectContainer().getSelectedObjects().keySet())));

        // (70, 70) lies inside the polygon's pixel square.
        tap(70, 70);
        assertEquals("a", fired.get(fired.size() - 1));
        int selected = screen().getPixel(50, 25);
        // The selected fill has less red than green, with green equal to blue, unlike the
        // red-dominated unselected fill.
        assertTrue(Color.red(selected) < Color.green(selected) && Color.green(selected) == Color.blue(selected));
        // within the touch tolerance of the line, 20 pixels = 0.1 degree
        tap(280, 175);
        assertEquals("l", fired.get(fired.size() - 1));
        // (380, 20) is clear of every object, so the selection empties and the listener reports an
        // empty key list.
        tap(380, 20);
        assertEquals("", fired.get(fired.size() - 1));
        // a tap begun before the tool became the draw tool (MainActivity sets a new one when its window regains focus)
        int events = fired.size();
        touch(MotionEvent.ACTION_DOWN, 70, 70);
        // The new tool receives only the up, and no selection event may follow it.
        control.setDrawTool(new ObjectSelectTool());
        touch(MotionEvent.ACTION_UP, 70, 70);
        assertEquals(events, fired.size());
    }

    /** The survey server's task attachments, unpacked as DataDownLoad leaves them. */
    private String unzip(String name) throws Exception {
        // The path is relative to the directory the tests run in.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("stubs/server/data/files/" + name + ".zip"))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entries are copied flat by their names, so the base name plus an extension finds
                // each file.
                Files.copy(in, new File(dir.getRoot(), entry.getName()).toPath());
            }
        }
        return dir.getRoot() + File.separator + name;
    }

    /**
     * terrain.tif: 16 x 16 pixels of 0.00375 x 0.001875 degrees from (117.19, 31.87), pixel (c, r)
     * coloured (40 + 10c, 120 + 8r, 60); survey_area.shp: two polygons, the first over
     * 117.195..117.215 E, 31.845..31.86 N. Shown over 117.16..117.28, 31.825..31.885 (0.0003 degree
     * per pixel), the raster covers x 100..300, y 50..150.
     */
    @Test
    public void shapefileAndGeoTiffLayersDrawWhereTheirCoordinatesSay() throws Exception {
        ILayer raster = new RasterLayer(unzip("terrain") + ".tif");
        ILayer area = new FeatureLayer(unzip("survey_area") + ".shp", null);
        ((SimpleRenderer) area.getRenderer()).setSymbol(MapConstants.getInstance().defaultFillSymbol);
        control.getMap().AddLayer(raster);
        control.getMap().AddLayer(area);
        // 0.12 degrees over 400 pixels and 0.06 degrees over 200 pixels give 0.0003 degree per
        // pixel.
        control.getMap().setExtent(new Envelope(117.16, 31.825, 117.28, 31.885));
        control.Refresh();
        Bitmap screen = screen();

        // The raster starts at x (117.19 - 117.16) / 0.0003 = 100.
        assertEquals(Color.WHITE, screen.getPixel(98, 100));
        // A raster pixel is 12.5 x 6.25 screen pixels. Offset (6, 3) falls in raster pixel (0, 0),
        // which has the colour (40, 120, 60).
        assertEquals(Color.rgb(40, 120, 60), screen.getPixel(106, 53));
        // Offset (50, 10) gives column 50 / 12.5 = 4 and row floor(10 / 6.25) = 1, so the colour
        // is (80, 128, 60).
        assertEquals(Color.rgb(80, 128, 60), screen.getPixel(150, 60));
        // Offset (194, 97) gives column 15 and row 15, so the colour is (190, 240, 60).
        assertEquals(Color.rgb(190, 240, 60), screen.getPixel(294, 147));
        assertEquals(Color.WHITE, screen.getPixel(302, 100));
        // inside the first polygon (x 117..183, y 83..133) the raster shows through its blue fill
        int filled = screen.getPixel(150, 110);
        assertTrue(Color.blue(filled) > 60 && Color.red(filled) < 80 && Color.green(filled) < 192);
        // y 83 is the polygon's top edge at 31.86 N, drawn in the default line colour.
        assertEquals(MapConstants.getInstance().defaultLineSymbol.getColor(), screen.getPixel(150, 83));
    }

    /**
     * Editing a sample's polygon: its vertex (116.4, 39.6) at (80, 80) is dragged to (120, 100). Of a polygon with a
     * hole, the outer ring is edited.
     */
    @Test
    public void draggedVertexMovesInTheExportedPolygon() {
        Context context = control.getContext();
        PolygonEditTool tool = new PolygonEditTool(context, control, new FloatingActionButton(context),
                new FloatingActionButton(context), new FloatingActionButton(context));
        tool.SetGeometry("a", "POLYGON ((116.1 39.6,116.4 39.6,116.4 39.9,116.1 39.9,116.1 39.6))");
        control.setDrawTool(tool);
        control.Refresh();

        // The down lands a few pixels off the vertex at (80, 80); the tool is expected to pick the
        // vertex up anyway.
        touch(MotionEvent.ACTION_DOWN, 82, 78);
        touch(MotionEvent.ACTION_MOVE, 100, 90);
        // (120, 100) maps to (116 + 120 * 0.005, 40 - 100 * 0.005), which is (116.6, 39.5), the
        // vertex that appears in the exported WKT.
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        touch(MotionEvent.ACTION_UP, 120, 100);
        tool.Finish();

        assertEquals("POLYGON ((116.1 39.6,116.6 39.5,116.4 39.9,116.1 39.9,116.1 39.6))", tool.ExportWKT());
        // the drag did not pan the map
        assertEquals(116, control.getMap().getExtent().XMin(), 1e-9);
        // a polygon with a hole: the outer ring's vertices are the ones edited
        tool.SetGeometry("b", "POLYGON ((117 39.2,117.8 39.2,117.8 39.8,117 39.8,117 39.2),(117.2 39.4,117.4 39.4,117.4 39.6,117.2 39.4))");
        // The test expects the outer ring's four corners, without its repeated closing point.
        assertEquals(4, tool.getPoints().size());
    }

    /** Without a login the map opens on the GPS fix (MainActivity.checkLogin). */
    @Test
    public void gpsFixCentresTheMap() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) control.getContext().getSystemService(Context.LOCATION_SERVICE);
        // This makes the fix the GPS provider's last known location.
        shadowOf(manager).simulateLocation(fix);
        MapHelper helper = MapHelper.getInstance();
        WMTSTileLayer.mUseAble = false; // no tile server here

        helper.initMapControlNoLogin(control);

        IEnvelope extent = control.getMap().getExtent();
        assertEquals(116.4, (extent.XMin() + extent.XMax()) / 2, 1e-9);
        assertEquals(39.9, (extent.YMin() + extent.YMax()) / 2, 1e-9);
        int marker = BitmapFactory.decodeResource(control.getResources(), R.drawable.location_you).getPixel(16, 16);
        // The view centre (200, 100) must show the marker's centre pixel, read from the bitmap
        // itself; GPSContainer centres a marker on its point.
        assertEquals(marker, screen().getPixel(200, 100));
    }

    /**
     * A service base map (TileLayerFactory.serviceMap) over a local tile server: at 0.005 degree
     * per pixel the layer takes level 9, whose 0.703125-degree tiles 420..423 x 71..72 cover the
     * view; they are fetched once, then drawn from the cache.
     */
    @Test
    public void tileLayerFetchesAndCachesTiles() throws Exception {
        // Every tile request is answered with this same red 256 x 256 PNG.
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the layer's URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Requests may arrive on several server threads, so the list is guarded.
            synchronized (asked) {
                asked.add(exchange.getRequestURI().getQuery());
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Tiles are cached in the temporary folder, and the wait loop watches that folder's file
        // count.
        ImageUtils.CacheDir = dir.getRoot().getPath();
        control.getMap().AddLayer(TileLayerFactory.serviceMap("vec_c_1", "http://127.0.0.1:" + server.getAddress().getPort() + "/wmts?layer=vec"));
        control.Refresh();
        // The loop waits up to 100 x 50 ms = 5 s for the 8 tiles (4 columns by 2 rows) to reach
        // the cache.
        for (int i = 0; i < 100 && dir.getRoot().list().length < 8; i++) {
            Thread.sleep(50);
        }
        server.stop(0);
        // Idling the main looper runs the redraws that arriving tiles post through the display's
        // invalidate callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Eight requests mean each tile was fetched exactly once.
        assertEquals(8, asked.size());
        assertTrue(asked.contains("layer=vec&style=default&Service=WMTS&Request=GetTile&Version=1.0.0&Format=tiles&tilematrix=9&tilerow=71&tilecol=420"));
        assertEquals(Color.RED, screen().getPixel(200, 100));
        control.Refresh();
        // The second refresh is served from the cache, so no new request reaches the server.
        assertEquals(8, asked.size());
    }

    /** A sample point dragged from (100, 100) to (120, 100) is saved at its new place. */
    @Test
    public void draggedPointIsTheExportedPoint() {
        Context context = control.getContext();
        PointEditTool tool = new PointEditTool(context, control, new FloatingActionButton(context),
                new FloatingActionButton(context), new FloatingActionButton(context));
        tool.SetGeometry("p", "POINT (116.5 39.5)");
        control.setDrawTool(tool);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 20-pixel drag to the right is 0.1 degree, which gives 116.6.
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        touch(MotionEvent.ACTION_UP, 120, 100);
        tool.Finish();

        assertEquals("POINT (116.6 39.5)", tool.ExportWKT());
    }
}
