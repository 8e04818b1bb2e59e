/*
 * Drives the home-screen "status" shortcut end to end under Robolectric. A signed-in user gets the
 * dynamic shortcut, and each tap launches ChangeStatusNotificationActivity from the shortcut's own
 * intent. After the first tap the test checks the toast, the pushAll flag on the backend user and
 * the shortcut's new label. A second tap after Backend.reset() should send the user to
 * AuthActivity and leave pushAll reading true, and a fresh login then becomes the app's user.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.ellaren.data.UserService;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notifications on/off ("status") home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStatusNotificationActivityTest {

    /**
     * Runs before each test, so user flags such as pushAll start from the values Stub.reset gives
     * rather than from an earlier test's changes.
     */
    @Before
    public void setUp() {
        Stub.reset();
    }

    /**
     * The shortcut is looked up again on every call because each tap rebuilds it with a new label.
     * A missing shortcut throws AssertionError here instead of returning null, so the failure
     * names the cause.
     */
    private static ShortcutInfo status(Activity activity) {
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals("status")) return shortcut;
        }
        throw new AssertionError("no status shortcut");
    }

    /**
     * Starts the activity with the shortcut's intent, as a launcher tap would, and polls for up to
     * 20 s until it finishes itself. The instance is returned so a caller can inspect what it
     * started next.
     */
    private static ChangeStatusNotificationActivity tap(ShortcutInfo shortcut) {
        ChangeStatusNotificationActivity change = Robolectric.buildActivity(ChangeStatusNotificationActivity.class, shortcut.getIntent()).setup().get();
        Flow.waitFor(change::isFinishing, 20000);
        return change;
    }

    @Test
    public void shortcutTurnsAllNotificationsOffRebuildsItselfAndAnExpiredSessionLogsOutToLogin() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(home, "ana@example.com", "Senha123");
        // As the home screen does when it starts.
        ViewHelper.addStatusShortcut(home);
        // Labels are compared with string resources, not literal text, so the assertions hold in
        // any locale the resources provide.
        assertEquals(home.getString(R.string.short_status_notification_enable), status(home).getShortLabel().toString());

        tap(status(home));
        assertEquals(home.getString(R.string.status_notification_disable), ShadowToast.getTextOfLatestToast());
        // Stub.user(1) is read as the backend record of the account just signed in; the tap must
        // have written pushAll false to it.
        assertFalse(Stub.user(1).path("pushAll").asBoolean());
        assertEquals(home.getString(R.string.short_status_notification_disable), status(home).getShortLabel().toString());

        Backend.reset();
        // The second tap runs after Backend.reset(). The test expects it to end by starting
        // AuthActivity rather than by toggling the flag.
        ChangeStatusNotificationActivity expired = tap(status(home));
        assertEquals(AuthActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Stub.user(1).path("pushAll").asBoolean());
        // Whoever logs in next is the app's current user.
        Flow.login(home, "bruno@example.com", "Senha456");
        // UserService.getUser reads the app's stored user, so this shows the second login replaced
        // the first account.
        assertEquals("bruno@example.com", UserService.getUser(home).getEmail());
    }
}
