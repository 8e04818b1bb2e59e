/*
 * Tests Timeline's time arithmetic and record bookkeeping under Robolectric, with no network: the
 * vertical scale that maps times to pixel offsets, and how a recording is split into one row per
 * hour with previews attached. setUp builds a Timeline on a plain Activity and fixes an hour
 * boundary two days back, and the tests place every recording relative to that boundary, so the
 * numbers do not depend on when the test runs.
 */
package com.alvobex.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvobex.controller.CameraParameters;
import com.alvobex.controller.CameraViewConfig;
import com.alvobex.timeline.model.TimelineRow;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The timeline's rules: its vertical time scale and how recordings become hour rows. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private Timeline timeline;
    /** The start of an hour, two days ago. */
    private long hour;

    @Before
    public void setUp() {
        // Built on an empty Activity from Robolectric so the view has a real Context.
        timeline = new Timeline(Robolectric.setupActivity(Activity.class), null);
        CameraViewConfig config = new CameraViewConfig();
        config.setBrand(CameraViewConfig.Brand.DEFAULT);
        timeline.setup(null, 12, "token", new CameraParameters(config), null, null);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Clearing minutes, seconds and milliseconds in local time gives the start of an hour; the
        // two-day shift keeps it well inside the list's range.
        hour = c.getTimeInMillis();
    }

    @Test
    public void newestOnTopAtSevenHundredTwentyPixelsAnHour() {
        // The list starts at the top of the hour 24 hours from now and goes back in time.
        double top = timeline.offsetToTime(0);
        long now = System.currentTimeMillis();
        // The top of the list lies on a whole hour of epoch time, between 23 and 24 hours ahead of
        // now.
        assertEquals(0, top % HOUR, 0);
        assertTrue(top > now + 23 * HOUR && top <= now + 24 * HOUR);
        // One hour down is 720 px, so the scale is 0.2 px per second: 3600 s × 0.2 = 720.
        assertEquals(720, timeline.timeToOffset(top - HOUR), 0.01);
        // 1080 px ÷ 720 px per hour = 1.5 hours, so offset 1080 is 90 minutes below the top.
        assertEquals(top - 90 * MINUTE, timeline.offsetToTime(1080), 1);
        // Converting a time to an offset and back returns it within 1 ms.
        assertEquals(hour + 30 * MINUTE, timeline.offsetToTime(timeline.timeToOffset(hour + 30 * MINUTE)), 1);
        // getRecordsKey rounds down to the hour start: minute 59 still belongs to hour, while the
        // next exact hour boundary starts a new key.
        assertEquals(hour, timeline.getRecordsKey(hour + 59 * MINUTE));
        assertEquals(hour + HOUR, timeline.getRecordsKey(hour + HOUR));
    }

    @Test
    public void recordsSplitAtHoursWithBarsInPixels() throws Exception {
        // A recording from 50 to 80 minutes past hour, with previews starting at 50 and 65
        // minutes.
        String record = "{\"start\":" + (hour + 50 * MINUTE) + ",\"end\":" + (hour + 80 * MINUTE) + ",\"previews\":["
                + "{\"start\":" + (hour + 50 * MINUTE) + ",\"url\":\"a.png\"},{\"start\":" + (hour + 65 * MINUTE) + ",\"url\":\"b.png\"}]}";
        ObjectMapper json = new ObjectMapper();
        // The list reply wraps recordings in a "records" array; the second call passes the same
        // recording unwrapped.
        timeline.addRecords(json.readTree("{\"records\":[" + record + "]}"));
        // A pushed record comes alone; the same record again adds nothing.
        timeline.addRecords(json.readTree(record));

        List<TimelineRow> first = timeline.getRecords().get(hour);
        List<TimelineRow> second = timeline.getRecords().get(hour + HOUR);
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        // Each row's bar is placed from the top of its hour row (the hour's end), at 0.2 px/s.
        assertEquals(hour + 60 * MINUTE, first.get(0).getEndTime(), 0);
        // The first row runs from 50 minutes to its hour's end, so its top is 0 and its height is
        // 600 s × 0.2 = 120 px.
        assertEquals(0, first.get(0).getTop());
        assertEquals(120, first.get(0).getHeight());
        assertEquals("a.png", first.get(0).getItems().get(0).getUrl());
        assertEquals(hour + 60 * MINUTE, second.get(0).getStartTime(), 0);
        // The second row's top is 480 px: the 40 minutes from the next hour's end down to the
        // recording's end at 80 minutes give 2400 s × 0.2 = 480.
        assertEquals(480, second.get(0).getTop());
        assertEquals(720, second.get(0).getHeight());
        // Each preview goes to the row covering its start, so b.png at 65 minutes lands in the
        // second hour's row.
        assertEquals("b.png", second.get(0).getItems().get(0).getUrl());
        assertEquals("b.png", timeline.getPreviews().get(0).getUrl());

        // findRow still finds a row at the recording's last millisecond, 80 minutes, and nothing
        // one minute later.
        assertEquals(second.get(0), timeline.findRow(hour + 80 * MINUTE));
        assertNull(timeline.findRow(hour + 81 * MINUTE));
        // The hour before the recording has a key with an empty list rather than none.
        assertTrue(timeline.getRecords().get(hour - HOUR).isEmpty());
        assertTrue(timeline.hasRecords(hour + 79 * MINUTE, hour + 90 * MINUTE));
        // hasRecords needs an overlap: a range that starts exactly at the recording's end, or ends
        // exactly at its start, finds nothing.
        assertFalse(timeline.hasRecords(hour + 80 * MINUTE, hour + 90 * MINUTE));
        assertFalse(timeline.hasRecords(hour + 40 * MINUTE, hour + 50 * MINUTE));

        timeline.clearRecords();
        assertFalse(timeline.hasRecords(hour, hour + 2 * HOUR));
    }
}
