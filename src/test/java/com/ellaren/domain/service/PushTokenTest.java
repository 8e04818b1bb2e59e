/*
 * Checks how a Firebase token is registered. A token that arrives while nobody is signed in is
 * only stored in the "FCM_TOKEN" preferences, with sent_to_server false. Logging in then sends it
 * to the backend as an Android device. A later refresh replaces that device's token instead of
 * adding a second device. The test calls the messaging service directly, then watches the
 * preference flag and the stubbed user's device list.
 */
package com.ellaren.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push-token registration: EllarenFirebaseMessagingService.onNewToken, and at a later login. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    @Test
    public void tokenIsKeptUntilLoginThenRegisteredAndReplacedOnRefresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences fcm = activity.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        EllarenFirebaseMessagingService service = Robolectric.setupService(EllarenFirebaseMessagingService.class);
        // Nobody is logged in: only kept.
        service.onNewToken("tok-1");
        Flow.settle(100);
        assertEquals("tok-1", fcm.getString("token", null));
        // The default of true means a missing flag fails the check, so only an explicitly stored
        // false passes.
        assertFalse(fcm.getBoolean("sent_to_server", true));

        Flow.login(activity, "ana@example.com", "Senha123");
        // The default here is false, so the wait ends only once the login path has stored true.
        Flow.waitFor(() -> fcm.getBoolean("sent_to_server", false), 5000);
        assertEquals("tok-1", Stub.user(1).path("devices").path(0).path("firebaseToken").asText());
        assertEquals("Android", Stub.user(1).path("devices").path(0).path("os").asText());

        // A refreshed token while logged in replaces this device's token.
        service.onNewToken("tok-2");
        // The flag is already true from the first registration, so waiting on it alone would end
        // at once. Requiring tok-2 on the server ties the wait to the second upload.
        Flow.waitFor(() -> fcm.getBoolean("sent_to_server", false)
                && "tok-2".equals(Stub.user(1).path("devices").path(0).path("firebaseToken").asText()), 20000);
        // One device after two tokens shows the refresh replaced the entry rather than appending
        // one.
        assertEquals(1, Stub.user(1).path("devices").size());
    }
}
