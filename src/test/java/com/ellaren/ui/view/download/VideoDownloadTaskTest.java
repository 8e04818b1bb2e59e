/*
 * Runs VideoDownloadTask against the test backend and turns each DownloadCallback outcome into a
 * short string. One test can then compare the saved, file-not-found and permission-denied answers
 * for a clip time range.
 */
package com.ellaren.ui.view.download;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.ui.view.download.callback.DownloadCallback;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server side of "save a clip": what the camera screen shows when the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTaskTest {

    /**
     * One minute in milliseconds, the unit of the clip start and end times.
     */
    private static final long MINUTE = 60_000L;
    private Activity activity;

    @Before
    public void setUp() {
        Backend.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    private String download(int cameraId, long start, long end) {
        // A one-element array lets the anonymous callback set the result that the waiting thread
        // reads. Whichever callback fires first within 10 seconds decides the string.
        final String[] result = new String[1];
        new VideoDownloadTask(new DownloadCallback() {
            public void onSuccess() {
                result[0] = "saved";
            }

            public void onPermissionDenied(String message) {
                result[0] = "denied: " + message;
            }

            public void onError(String message) {
                result[0] = "error: " + message;
            }

            public void onUnauthorized() {
                result[0] = "unauthorized";
            }
        }).execute(activity, cameraId, "Portão", start, end);
        Flow.waitFor(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void reportsNoFileAndNoPermission() {
        // Ranges are relative to now, so they fall inside or outside the 7-day recording window.
        // For example, 8 * 24 * 60 = 11520 minutes back is beyond it.
        long now = System.currentTimeMillis();
        Flow.login(activity, "bruno@example.com", "Senha456");
        // Camera 10 is shared with Bruno and records its last 7 days.
        assertEquals("saved", download(10, now - 30 * MINUTE, now - 20 * MINUTE));
        assertEquals("error: " + activity.getString(R.string.video_file_not_found),
                download(10, now - 8 * 24 * 60 * MINUTE, now - 8 * 24 * 60 * MINUTE + 10 * MINUTE));
        // Camera 12 is not his.
        assertEquals("denied: " + activity.getString(R.string.not_permission_download),
                download(12, now - 30 * MINUTE, now - 20 * MINUTE));
    }
}
