/*
 * Runs the welcome screen once under Robolectric with every required permission granted, then
 * checks its first-start work. The config folder must hold the task and model databases and three
 * properties files. The task database must open with an empty task list. A login dialog with user
 * and password fields must be showing.
 */
package com.pritalio.soil.monitoring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** First start with the permissions granted and no cached login. */
    @Test
    public void firstStartCopiesAppConfigAndShowsLogin() {
        // Granted before the activity is built, so setup() runs with every permission in
        // REQUIRED_PERMISSION_LIST already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.REQUIRED_PERMISSION_LIST);

        // setup() takes the activity through create, start, resume and visible, so the work
        // checked below has happened by the time it returns.
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        // io.utils.Constants fixes the external storage folder when it loads
        File config = new File(com.pritalio.io.utils.Constants.PATH_DIR_CONFIG);
        for (String name : new String[]{"tasks.db", "model.db", "sysConfig.properties", "user.properties", "model.properties"}) {
            assertTrue(name, new File(config, name).isFile());
        }
        // the copied task list has its table, and no task yet
        assertEquals(0, TaskListDBHelper.getInstance().LoadTasksByUser("").size());
        // getLatestDialog returns the most recently created dialog; the two id lookups below
        // confirm that it is the login dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.input_login_user));
        assertNotNull(login.findViewById(R.id.input_login_pwd));
    }
}
