package com.ellaren.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A timelapse's series: playback position (ms) to the capture time it shows. */
@RunWith(RobolectricTestRunner.class)
public class TimeSeriesTest {

    @Test
    public void stepsDownToTheLastThresholdReached() throws Exception {
        TimeSeries series = new TimeSeries(new JSONObject("{\"0\":1000,\"1000\":5000,\"2000\":9000,\"x\":1}"));
        assertEquals(1000, series.valueAt(999));
        assertEquals(5000, series.valueAt(1000));
        assertEquals(9000, series.valueAt(60_000));
        assertEquals(9000, series.getLastValue());
        // Before the first threshold the earliest capture is shown.
        assertEquals(1000, series.valueAt(-5));
        assertEquals(1000, series.getLastValue());
        // The keys may come in any order.
        assertEquals(9000, new TimeSeries(new JSONObject("{\"2000\":9000,\"0\":1000,\"1000\":5000}")).valueAt(2500));
    }

    @Test
    public void emptySeriesGivesZero() throws Exception {
        assertEquals(0, new TimeSeries(new JSONObject("{}")).valueAt(1000));
        assertEquals(0, new TimeSeries(null).valueAt(1000));
    }
}
