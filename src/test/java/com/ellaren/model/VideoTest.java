/*
 * Checks how Video reports its age, type and length. The age text counts from the creation date,
 * given either as an ISO UTC string or as epoch milliseconds. When the date is null or cannot be
 * parsed, it counts from the finish time. A creation time in the future reads "AGORA". The type is
 * empty when unset, and the duration is whole minutes and seconds between start and finish.
 */
package com.ellaren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvobex.controller.PlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** How a recording tells its age, length and type. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final long MINUTE = 60_000L;

    private static Video created(String createdDate, long finish) {
        Video video = new Video();
        video.setCreatedDate(createdDate);
        video.setFinish(finish);
        return video;
    }

    @Test
    public void timeAgoCountsFromCreationDateInEitherFormElseFromTheEnd() {
        long now = System.currentTimeMillis();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 125 minutes ago gives 2 hours; the extra 5 minutes are dropped.
        assertEquals("HÁ 2 HORAS", created(iso.format(new Date(now - 125 * MINUTE)), 0).getTimeAgo());
        // Three days and one minute ago give "HÁ 3 DIAS " with a trailing space, and the assertion
        // expects that space exactly.
        assertEquals("HÁ 3 DIAS ", created(String.valueOf(now - 3 * 24 * 60 * MINUTE - MINUTE), 0).getTimeAgo());
        // Without a readable creation date the end of the recording counts.
        assertEquals("HÁ 1 MINUTO", created(null, now - 90_000).getTimeAgo());
        // "ontem" does not parse, so the finish time counts: 5 min 1 s ago gives 5 minutes.
        assertEquals("HÁ 5 MINUTOS", created("ontem", now - 5 * MINUTE - 1000).getTimeAgo());
        // A creation time one minute ahead gives "AGORA", not a negative age.
        assertEquals("AGORA", created(String.valueOf(now + MINUTE), 0).getTimeAgo());
    }

    @Test
    public void typeIsEmptyWhenMissingAndTimelapseOnlyWhenNamedSo() {
        Video video = new Video();
        assertEquals("", video.getTypeVideo());
        video.setTypeVideo("DOWNLOAD");
        assertFalse(video.getTypeVideo().equals(PlayerConfig.VideoType.AUTO_TIMELAPSE.toString()));
        video.setTypeVideo("AUTO_TIMELAPSE");
        assertEquals(PlayerConfig.VideoType.AUTO_TIMELAPSE.toString(), video.getTypeVideo());
    }

    @Test
    public void durationIsMinutesAndWholeSeconds() {
        Video video = new Video();
        video.setStart(1_000_000L);
        video.setFinish(1_125_900L);
        // 1,125,900 minus 1,000,000 is 125,900 ms, or 125.9 s, which is 2 min 5 s with the
        // fraction dropped.
        assertEquals("2m 5s", video.getDurationText());
    }
}
