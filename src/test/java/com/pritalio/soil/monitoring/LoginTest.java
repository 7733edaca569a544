/*
 * Walks the welcome screen's login flow against the stub server. An empty password is refused
 * locally. A role with no screen is edited into the server's store and leaves the welcome screen
 * in place, while each known role is routed to its own activity. It then checks the update dialog
 * on the pack screen and logging out from its drawer. Last comes the cached-login countdown, which
 * must not open a screen once the welcome screen has been left.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.EnterSampleActivity;
import com.pritalio.soil.monitoring.activity.MainActivity;
import com.pritalio.soil.monitoring.activity.PackActivity;
import com.pritalio.soil.monitoring.activity.TestPackageActivity;
import com.pritalio.soil.monitoring.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stubs.server.SurveyServer;

public class LoginTest extends ServerTest {

    /** Each role logs in at the start and lands on its screen, which offers the server's newer version; log out goes back to the start. */
    @Test
    public void rolesLandOnTheirScreensAndLogOut() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen opens the login dialog itself, so the latest dialog is its login
        // form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_login_user)).setText("cj01");
        ShadowToast.reset();
        // No password was entered, so the click must mark the password field with an error, show
        // no toast and cache no user.
        dialog.findViewById(R.id.login_button).performClick();
        assertNotNull(((TextView) dialog.findViewById(R.id.input_login_pwd)).getError());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", PropertyHelper.getUserProperty("user"));

        // a role without a screen (jc01's, changed on the server): the login dialog again, and the next login routes
        server.stop();
        // The store is rewritten while the server is stopped. The restarted server reads the
        // changed role on a new port, so the app's IP must be pointed at it again.
        Path store = new File(data, "store.json").toPath();
        Files.write(store, new String(Files.readAllBytes(store), UTF_8).replace("\"role\": 51", "\"role\": 60").getBytes(UTF_8));
        server = SurveyServer.start(0, data);
        PropertyHelper.setProperty("IP", "127.0.0.1:" + server.getPort());
        assertEquals("登录成功", login(welcome, "jc01", "123456"));
        // The login succeeds, but no activity is started for this role.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Object[][] routes = {{"cj01", MainActivity.class}, {"zy01", EnterSampleActivity.class},
                {"jcdw01", TestPackageActivity.class}, {"lz01", PackActivity.class}};
        for (Object[] route : routes) {
            // A routed login finishes the welcome screen, so the cached user and login time are
            // cleared and a fresh welcome screen is built before the next role, keeping its
            // countdown from routing a cached login.
            if (welcome.isFinishing()) {
                PropertyHelper.removeUserProperty("user");
                PropertyHelper.removeUserProperty("logintime");
                welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            }
            assertEquals("登录成功", login(welcome, (String) route[0], "123456"));
            // The next started activity is compared with the role's expected screen by class name.
            assertEquals(((Class<?>) route[1]).getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }

        // The update dialog is found by scanning every showing dialog's view tree for the version
        // text, because it need not be the latest dialog.
        PackActivity pack = Robolectric.buildActivity(PackActivity.class).setup().get();
        // the configured server publishes 2.0.3, newer than the app's 2.0.2
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && find(d.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("发现新版本 2.0.3")) != null));

        // Logging out asks for confirmation; accepting it clears the cached user and starts the
        // welcome screen.
        clickDrawerItem(pack, "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", PropertyHelper.getUserProperty("user"));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(pack).getNextStartedActivity().getComponent().getClassName());

        // a cached login: the countdown opens the role's screen, but not after the user has left the start
        login(pack, "cj01", "123456");
        // This screen is left by back and destroyed before the clock moves, so its countdown must
        // start nothing. The second welcome screen stays open and is routed to cj01's
        // MainActivity.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // idleFor advances the paused main looper's clock by four seconds, running the delayed
        // posts that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        WelcomeActivity stayed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(stayed).getNextStartedActivity().getComponent().getClassName());
    }
}
