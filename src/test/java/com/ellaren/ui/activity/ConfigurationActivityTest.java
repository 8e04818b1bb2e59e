/*
 * Checks sending the location with panic alerts. setUp gives user 1 the complement permission and
 * opens the home screen. The test follows the personal panic button from the push settings into
 * ConfigurationActivity, switches the first row on, accepts the GPS question and grants the
 * location permission, then saves. It then checks the stored allowSendLocation flag and the
 * "myLocation" dynamic shortcut, that cancel keeps the saved value, and that switching off and
 * saving clears both.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Sending the location with panic alerts (push settings, personal panic). */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
        // The personal panic button shows for users with the complement permission.
        Stub.patch("{\"users/1\": {\"permissions\": {\"liveAllowed\": true, \"playbackAllowed\": true, \"timelineAccess\": true,"
                + " \"recordingAccess\": true, \"complement\": true, \"locationEnabled\": true}}}");
        Home.open("ana@example.com", "Senha123", 1);
    }

    /**
     * Scans the dynamic shortcuts for the one the location option adds.
     */
    private static boolean hasShortcut(Activity activity) {
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals("myLocation")) return true;
        }
        return false;
    }

    @Test
    public void enablingAsksForLocationAndSavingKeepsItWithTheShortcut() {
        SettingsPushNotificationActivity push = Robolectric.buildActivity(SettingsPushNotificationActivity.class).setup().get();
        push.findViewById(R.id.btn_personal_panic).performClick();
        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        // The tap guard is released a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        // The option starts off.
        assertFalse(config.adapter.getItem(1).isOn());
        SettingsUserTest.row(config, 0).performClick();
        // Turning it on does not switch at once; it first asks with the GPS dialog.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(config.getString(R.string.msg_gps_liberation), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.settle(20);
        ShadowActivity.PermissionsRequest request = shadowOf(config).getLastRequestedPermission();
        // The positive button leads to a runtime permission request with code 1006.
        assertEquals(1006, request.requestCode);

        // Robolectric does not answer permission requests itself. The permission is granted on the
        // application shadow first, and then the result is delivered by hand with the same code
        // and permissions.
        shadowOf(config.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        config.onRequestPermissionsResult(1006, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        config.findViewById(R.id.save).performClick();
        SettingsUserTest.waitToast(config, R.string.updated_notification);
        // Saving writes allowSendLocation to the backend user and adds the shortcut.
        assertTrue(Stub.user(1).path("allowSendLocation").asBoolean());
        assertTrue(hasShortcut(config));
        // Cancel now keeps the saved value.
        config.findViewById(R.id.cancel_editor).performClick();
        // The value read after cancel is the one saved just before.
        assertTrue(config.adapter.getItem(1).isOn());
        assertTrue(hasShortcut(config));

        // Turning it off needs no permission.
        SettingsUserTest.row(config, 0).performClick();
        config.findViewById(R.id.save).performClick();
        // The stored flag and the shortcut removal are waited for separately, since each changes
        // asynchronously after save.
        Flow.waitFor(() -> !Stub.user(1).path("allowSendLocation").asBoolean(), 10000);
        Flow.waitFor(() -> !hasShortcut(config), 5000);
    }
}
