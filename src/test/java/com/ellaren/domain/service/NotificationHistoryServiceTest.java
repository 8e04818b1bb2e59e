/*
 * Checks which notification history rows come back for different NotificationFilter values sent
 * through getFilteredHistory. query() fills the filter and passes a callback that joins each
 * entry's RowKey with commas. The test then waits for that callback, and errors come back as text
 * so that a failed call shows up in the assertion message. The JVM's default time zone is switched
 * to America/Sao_Paulo for every test and restored afterwards, to show that filter times go out in
 * UTC. Results come back two to a page, newest first, and the more flag asks for the following
 * page.
 */
package com.ellaren.domain.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.ellaren.model.NotificationFilter;
import com.ellaren.network.ApiCaller;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

/** The history query built from a filter, as the backend reads it (pages of 2, newest first). */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryServiceTest {

    private TimeZone zone;
    private Context context;

    @Before
    public void setUp() {
        Stub.reset();
        // The default time zone is shared by the whole JVM, so the old value is kept here and
        // restored in tearDown; otherwise later tests would run in the São Paulo zone.
        zone = TimeZone.getDefault();
        // Dates must go out in UTC whatever the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(host, "ana@example.com", "Senha123");
        context = host.getApplicationContext();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The row keys the filtered query returns, comma-separated. */
    private String query(String type, int cameraId, String start, String finish, boolean more) {
        NotificationFilter filter = new NotificationFilter();
        filter.setTypeNotification(type);
        filter.setCameraId(cameraId);
        // A null start or finish leaves that bound unset, and the Z suffix makes each string parse
        // as a UTC instant.
        filter.setTimeStart(start == null ? null : Date.from(Instant.parse(start)));
        filter.setTimeFinish(finish == null ? null : Date.from(Instant.parse(finish)));
        // The callback is an anonymous class, so it writes its answer into a one-element array
        // that the waiting lambda can read.
        final Object[] result = new Object[1];
        NotificationHistoryService.getFilteredHistory(context, filter, more, new ApiCaller.ApiCallback() {
            public void onSuccess(Object json) {
                StringBuilder keys = new StringBuilder();
                // path() gives a missing node rather than null when there is no RowKey, and
                // asText() on it yields an empty string, so an entry without a key does not throw.
                for (JsonNode entry : (JsonNode) json) keys.append(keys.length() > 0 ? "," : "").append(entry.path("RowKey").asText());
                result[0] = keys.toString();
            }

            public void onError(Object error) {
                result[0] = "error " + error;
            }
        });
        Flow.waitFor(() -> result[0] != null, 20000);
        return (String) result[0];
    }

    @Test
    public void onlySetFiltersAreSentJoinedAndDatesInUtc() {
        // With no filter set, the first page holds two rows.
        assertEquals("nh-0001,nh-0002", query(null, 0, null, null, false));
        assertEquals("nh-0002", query("CAMERA_STATUS", 0, null, null, false));
        assertEquals("nh-0003", query(null, 13, null, null, false));
        // The start bound is 10:00 UTC, which is 07:00 on a São Paulo clock; sent as local wall
        // time it would move by three hours and let other rows through.
        assertEquals("nh-0001", query(null, 0, "2025-05-02T10:00:00Z", null, false));
        // With more set and only an end bound, the rows returned are nh-0002 and nh-0003.
        assertEquals("nh-0002,nh-0003", query(null, 0, null, "2025-05-02T12:30:00Z", true));
        assertEquals("nh-0002", query("CAMERA_STATUS", 11, "2025-05-02T00:00:00Z", "2025-05-03T00:00:00Z", true));
        // A filter that matches nothing gives an empty string, not an error.
        assertEquals("", query("PLATE", 11, null, null, false));
    }
}
