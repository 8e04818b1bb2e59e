/*
 * Drives the push-notification settings screen end to end under Robolectric. openFromMenu logs a
 * user in and runs the startup check until its listener answers. It can also store cameras, then
 * clicks one row of the settings menu and builds whatever screen that click started, after
 * asserting its class. The test works the screen through its RecyclerView rows: turning the global
 * switch off hides the other five rows, and cancel restores them. Saving after unticking one row
 * is checked against both the stub backend's record and the locally stored user. Stub.reset before
 * each test keeps backend state from leaking between tests.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.api.SessionListener;
import com.ellaren.api.StartupChecker;
import com.ellaren.data.UserService;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Global push settings, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushNotificationActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    /**
     * Logs Ana in, stores the whitelabel (and her cameras when asked) as the start does, then
     * opens the settings menu row at position and the screen it starts.
     */
    static <T extends Activity> T openFromMenu(int position, Class<T> screen, boolean cameras) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(host, "ana@example.com", "Senha123");
        // A one-slot array lets the listener callbacks, which cannot assign a captured local,
        // record which outcome arrived; any non-null value ends the wait below, whichever callback
        // fired.
        final Object[] ready = new Object[1];
        new StartupChecker(host, new SessionListener() {
            public void onUnauthorized() { ready[0] = "401"; }
            public void onFailure(Object result) { ready[0] = "fail"; }
            public void onSuccess() { ready[0] = "ok"; }
        });
        Flow.waitFor(() -> ready[0] != null, 10000);
        if (cameras) Flow.camera(host, 10);
        // The menu is built only after the startup wait (and the optional camera step), so it is
        // created with that state already stored.
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        SettingsUserTest.row(menu, position).performClick();
        // getNextStartedActivity returns and consumes the intent the row click fired; passing it
        // to buildActivity gives the new screen the same extras the menu set.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Reads the switch inside the row at position through SettingsUserTest.row, so the row is
     * scrolled into view and bound before it is looked up.
     */
    private static boolean on(Activity settings, int position) {
        return ((CompoundButton) SettingsUserTest.row(settings, position).findViewById(R.id.switch_option)).isChecked();
    }

    @Test
    public void globalSwitchHidesTheRowsCancelRestoresAndSaveReachesTheBackend() {
        SettingsPushNotificationActivity settings = openFromMenu(3, SettingsPushNotificationActivity.class, false);
        // all, movement, status, panic (whitelabel panic), chat (whitelabel chat), neural
        assertEquals(6, ((RecyclerView) settings.findViewById(R.id.recycler_config)).getAdapter().getItemCount());
        // Ana lacks the personal-panic permission.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_personal_panic).getVisibility());

        SettingsUserTest.row(settings, 0).performClick();
        // The settle lets the posted UI updates run before the rows' visibility is read; the same
        // holds after cancel below.
        Flow.settle(50);
        assertFalse(on(settings, 0));
        for (int i = 1; i < 6; i++) assertEquals(View.GONE, SettingsUserTest.row(settings, i).getVisibility());
        settings.findViewById(R.id.cancel_editor).performClick();
        Flow.settle(50);
        assertTrue(on(settings, 0));
        for (int i = 1; i < 6; i++) assertEquals(View.VISIBLE, SettingsUserTest.row(settings, i).getVisibility());

        // Row 1 is the movement toggle in the row order listed above; one click turns it off,
        // which the backend assertions below expect.
        SettingsUserTest.row(settings, 1).performClick();
        settings.findViewById(R.id.save).performClick();
        SettingsUserTest.waitToast(settings, R.string.updated_notification);
        // Stub.user(1) reads the stub backend's copy of the logged-in user, so these checks prove
        // the save reached the server; pushAll still true shows the earlier cancelled toggle was
        // not sent.
        assertFalse(Stub.user(1).path("pushMovement").asBoolean());
        assertTrue(Stub.user(1).path("pushAll").asBoolean());
        // The locally stored user must carry the change too, not only the backend.
        assertFalse(UserService.getUser(settings).isPushMovement());
    }
}
