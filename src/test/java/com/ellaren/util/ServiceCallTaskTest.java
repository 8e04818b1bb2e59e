/*
 * Runs ServiceCallTask against the test backend, turning each ServiceCallback outcome into a
 * string. It then reads back the alerts stored for camera 12 through a stub URL to check the
 * position that was sent.
 */
package com.ellaren.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ellaren.chat.listener.ServiceCallback;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** The panic alert the camera screen sends, with the position it collected. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTaskTest {

    private Activity activity;

    @Before
    public void setUp() {
        Backend.reset();
        activity = Robolectric.setupActivity(Activity.class);
        Flow.login(activity, "ana@example.com", "Senha123");
    }

    private String send(int cameraId, String latitude, String longitude) {
        // Set from the callback and read after waiting. String.valueOf turns the refusal code into
        // text that compares directly.
        final String[] result = new String[1];
        new ServiceCallTask(new ServiceCallback() {
            public void onUnauthorized() {
                result[0] = "unauthorized";
            }

            public void onError(Object error) {
                result[0] = String.valueOf(error);
            }

            public void onSuccess() {
                result[0] = "sent";
            }
        }).execute(activity, cameraId, "stream-token-1", latitude, longitude);
        Flow.waitFor(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void sendsTheLocationAndReportsRefusals() throws Exception {
        assertEquals("sent", send(12, "-23.5610", "-46.6560"));
        // An alert without a position is still sent and is stored with a null latitude.
        assertEquals("sent", send(12, null, null));
        try (Scanner in = new Scanner(new URL("https://portal.example/__stub/cameras/12/panicAlerts").openStream(), "UTF-8")) {
            // The "\A" delimiter matches only the start of input, so next() returns the whole
            // body. Index 0 is the located alert because it was sent first.
            JSONArray alerts = new JSONArray(in.useDelimiter("\\A").next());
            JSONObject located = alerts.getJSONObject(0);
            assertEquals("-23.5610", located.getString("latitude"));
            assertEquals("-46.6560", located.getString("longitude"));
            assertEquals(true, alerts.getJSONObject(1).isNull("latitude"));
        }
        // The camera screen shows panic_alert_buy for these refusals.
        assertEquals("DISABLED_FOR_USER", send(10, null, null));
        assertEquals("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA", send(13, null, null));
    }
}
