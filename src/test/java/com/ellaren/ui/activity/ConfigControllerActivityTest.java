/*
 * Follows a logout from the settings menu back to the login screen. A saved FCM token is
 * registered as a device at login. The session cookie is taken from the persisted cookie store and
 * checked against the authenticate endpoint before and after. The home screen's bottom navigation
 * opens the menu, whose logout row finishes it with result 1800. The test then checks the device
 * list, the session, the stored user and the token flag, and passes the result back to the home
 * screen to see it start AuthActivity.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ellaren.data.UserService;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigControllerActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    @Test
    public void logoutUnregistersTheDeviceClosesTheSessionAndReturnsToLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("FCM_TOKEN", 0);
        // The token is saved before login with sent_to_server false, so the login should register
        // it as user 1's first device.
        prefs.edit().putString("token", "tok-1").putBoolean("sent_to_server", false).apply();
        Flow.login(activity, "ana@example.com", "Senha123");
        assertEquals("tok-1", Stub.user(1).path("devices").path(0).path("firebaseToken").asText());
        String session = null;
        for (Object cookie : activity.getSharedPreferences("CookiePersistence", 0).getAll().values()) {
            // Each stored value is a cookie line; only the part before the first ";" is kept, so
            // "session=x; Path=/" becomes "session=x".
            if (cookie.toString().startsWith("session=")) session = cookie.toString().split(";")[0];
        }
        String check = "https://portal.example/api/mobile/v2/authenticate/check?auth=true";
        // The cookie gets 200 while the session is live; the same cookie must get 401 after
        // logout.
        assertEquals(200, Stub.status(check, session));

        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        // The "more" item is started for a result, which is why the home screen can later receive
        // the 1800 code.
        ShadowActivity.IntentForResult more = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ConfigControllerActivity.class.getName(), more.intent.getComponent().getClassName());
        ConfigControllerActivity config = Robolectric.buildActivity(ConfigControllerActivity.class, more.intent).setup().get();
        // Without terms enabled, logout is at index 4.
        SettingsUserTest.row(config, 4).performClick();
        SettingsUserTest.waitToast(config, R.string.logout_success);
        assertEquals(1800, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertEquals(0, Stub.user(1).path("devices").size());
        assertEquals(401, Stub.status(check, session));
        assertNull(UserService.loadUser(home, true));
        // Reading with default true means false proves the flag was written false, not merely
        // removed.
        assertFalse(prefs.getBoolean("sent_to_server", true));

        // Delivering 1800 to the home screen is what makes it open AuthActivity.
        shadowOf(home).receiveResult(more.intent, 1800, null);
        assertEquals(AuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
