/*
 * Drives the change-password screen against ServerTest's stub server. It logs in, submits a wrong
 * and then a right old password through change, and then checks on a fresh screen that only the
 * new password logs in and caches the user id.
 */
package com.pritalio.soil.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.activity.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends ServerTest {

    /** A wrong old password is refused; the changed password logs in and the old one no longer does. */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // login returns the toast text, so a successful login is confirmed before any change is
        // tried.
        assertEquals("登录成功", login(screen, "zy01", "123456"));

        change(screen, "654321", "abc789");
        // String.valueOf turns a missing toast into "null", so the poll never throws before the
        // answer arrives.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("密码修改失败"));
        assertEquals("密码修改失败，原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        change(screen, "123456", "abc789");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Clearing the cached user makes the next screen start logged out, so both logins below
        // are judged afresh.
        PropertyHelper.removeUserProperty("user");
        Activity next = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertEquals("登录失败,用户名或密码错误", login(next, "zy01", "123456"));
        // A failed login leaves the cached user empty.
        assertEquals("", PropertyHelper.getUserProperty("user"));
        assertEquals("登录成功", login(next, "zy01", "abc789"));
        assertEquals("103", PropertyHelper.getUserProperty("user"));
    }

    private static void change(Activity screen, String oldPassword, String newPassword) {
        // Reset so the next toast read is the one this click produces.
        ShadowToast.reset();
        ((TextView) screen.findViewById(R.id.input_old_pwd)).setText(oldPassword);
        ((TextView) screen.findViewById(R.id.input_new_pwd)).setText(newPassword);
        screen.findViewById(R.id.btn_change_pwd).performClick();
    }
}
