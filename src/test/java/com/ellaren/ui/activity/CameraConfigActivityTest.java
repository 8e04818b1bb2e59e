/*
 * Checks CameraConfigActivity's notification switches for one camera against the stub backend,
 * after a reset and a sign-in through the home screen. open builds the activity with
 * Parcels-wrapped extras and waits for the given row count. states encodes items 1 to 5 as 1 or 0,
 * adding h after a hidden one. Row positions sit one below item ids: clicking rows 1 and 4 flips
 * items 2 and 5, turning 11110 into 10111. Saves are confirmed by polling the server's JSON
 * through a separate UserClient.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.api.SessionListener;
import com.ellaren.api.StartupChecker;
import com.ellaren.model.MenuItem2;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.ellaren.ui.adapter.ConfigAdapter;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A camera's notification switches (the player's settings for brands other than ZOWEE). */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigActivityTest {

    /**
     * The reply is compared as a whole string, so key order and the trailing id must match
     * exactly.
     */
    private static final String NOTIFICATIONS = "https://tenant.video-platform.example/api/mobile/cameras/notifications/12";

    @Before
    public void setUp() {
        Stub.reset();
        // The player is reached from the home screen, which also loads the whitelabel (panic row).
        Home.open("ana@example.com", "Senha123", 1);
    }

    /** Opens the screen with the extras the player passes, and waits for its rows of switches. */
    private static CameraConfigActivity open(int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraConfigActivity.class)
                .putExtra("camera_id", Parcels.wrap(12))
                .putExtra("camera_name", Parcels.wrap("Recepção"))
                .putExtra("camera_owner", Parcels.wrap(true));
        CameraConfigActivity activity = Robolectric.buildActivity(CameraConfigActivity.class, intent).setup().get();
        // The row count follows the whitelabel: 5 with the panic row, 4 once has_panic is false.
        Flow.waitFor(() -> activity.adapter != null && activity.adapter.getItemCount() == rows, 10000);
        return activity;
    }

    /** The switch states of rows 1 (all) to 5 (neural). */
    private static String states(ConfigAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int id = 1; id <= 5; id++) {
            MenuItem2 item = adapter.getItem(id);
            out.append(item.isOn() ? '1' : '0').append(item.isVisible() ? "" : "h");
        }
        return out.toString();
    }

    private static void waitServer(UserClient owner, String json) {
        // Polling is needed because a single read right after the save click could run before the
        // save reaches the server.
        Flow.waitFor(() -> owner.call("GET", NOTIFICATIONS, null).equals(json), 10000);
    }

    @Test
    public void loadsTogglesAndSavesThem() {
        CameraConfigActivity activity = open(5);
        assertEquals("Recepção", ((android.widget.TextView) activity.findViewById(R.id.icon_title)).getText().toString());
        // Seed: all, movement, status, panic on; neural off.
        assertEquals("11110", states(activity.adapter));

        SettingsUserTest.row(activity, 1).performClick();
        SettingsUserTest.row(activity, 4).performClick();
        activity.findViewById(R.id.save).performClick();
        // A separate client signed in as the owner reads what the app saved, outside the app's own
        // state.
        UserClient owner = new UserClient("ana@example.com", "Senha123");
        waitServer(owner, "{\"all\":true,\"panic\":true,\"status\":true,\"movement\":false,\"neural\":true,\"id\":12}");
        // A freshly opened screen shows the saved states, so the values come back from the server,
        // not from the old activity.
        assertEquals("10111", states(open(5).adapter));
    }

    @Test
    public void globalSwitchHidesTheOthersAndCancelRestores() {
        CameraConfigActivity activity = open(5);
        // Row 0 turns item 1 off and hides items 2 to 5 while keeping their states: 01h1h1h0h.
        SettingsUserTest.row(activity, 0).performClick();
        assertEquals("01h1h1h0h", states(activity.adapter));
        activity.findViewById(R.id.cancel_editor).performClick();
        // Cancel restores both the loaded states and visibility.
        assertEquals("11110", states(activity.adapter));

        SettingsUserTest.row(activity, 0).performClick();
        activity.findViewById(R.id.save).performClick();
        UserClient owner = new UserClient("ana@example.com", "Senha123");
        // With the global switch off, all is saved as false while the other four keep their loaded
        // values.
        waitServer(owner, "{\"all\":false,\"panic\":true,\"status\":true,\"movement\":true,\"neural\":false,\"id\":12}");
        ConfigAdapter reopened = open(5).adapter;
        assertFalse(reopened.getItem(1).isOn());
        assertTrue(reopened.getItem(2).isOn());
    }

    @Test
    public void withoutThePanicRowSavingTurnsPanicOff() {
        // A whitelabel without panic, read again as the start reads it.
        Stub.patch("{\"whitelabel\": {\"has_panic\": false}}");
        boolean[] read = {false};
        // StartupChecker reruns on a plain activity, so the patched whitelabel is read into the
        // app's cache again. read is set only on success, and the wait ends there.
        new StartupChecker(Robolectric.buildActivity(Activity.class).setup().get(), new SessionListener() {
            public void onUnauthorized() { }
            public void onFailure(Object result) { }
            public void onSuccess() { read[0] = true; }
        });
        Flow.waitFor(() -> read[0], 10000);
        // Without panic the screen has four rows.
        CameraConfigActivity activity = open(4);
        SettingsUserTest.row(activity, 1).performClick();
        activity.findViewById(R.id.save).performClick();
        // Panic is saved as false even though no panic switch was shown or touched.
        waitServer(new UserClient("ana@example.com", "Senha123"),
                "{\"all\":true,\"panic\":false,\"status\":true,\"movement\":false,\"neural\":false,\"id\":12}");
    }
}
