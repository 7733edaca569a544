package com.pritalio.soil.monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pritalio.io.map.WMTSTileLayer;
import com.pritalio.soil.monitoring.activity.WelcomeActivity;
import com.pritalio.soil.monitoring.statics.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in its host from the launcher against the survey server of sysConfig's IP (127.0.0.1:8080 as shipped),
 * logs in as -Duser (password -Dpassword) and saves the screen it reaches to target/screen.png:
 * mvn -B test -Dtest=RunApp -Duser=cy01 -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Grants the app's required permissions, so their checks pass as on a device where they
        // were granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.REQUIRED_PERMISSION_LIST);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println(ServerTest.login(screen, System.getProperty("user", "cy01"), System.getProperty("password", "123456")));
        // Follows each screen that the current one starts, until none starts another; the last one
        // is saved.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            // Passing the started intent gives the new screen its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            WMTSTileLayer.mUseAble = false; // the base map's tile service is outside, not called here
            // let the screen's network calls answer
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        View root = screen.getWindow().getDecorView();
        // Without an explicit measure and layout, nothing would be drawn. The size is fixed at
        // 720×1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " saved to target/screen.png");
    }
}
