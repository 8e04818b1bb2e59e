/*
 * Exercises PlayerEasyCamActivity against the seeded backend and simulated devices: live HLS, RTSP
 * and device-connection playback, offline recovery, the recordings timeline (scrolling, preview
 * taps, day picker), screenshots, server-side clips, panic alerts, audio, and full-screen
 * rotation. Each test logs in through a blank host Activity, then opens the player with open or
 * openTimeline. Both keep the controller, so tearDown can shut the player down. Tests then call
 * until to advance the players' clock until a view or player state appears. get reads backend
 * state directly, while appGet goes through the app's own client.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.controller.CameraView;
import com.alvobex.timeline.Timeline;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;
import com.oblatix.stream.NativeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The camera screen's jobs, opened as WhitelabelActivity.launchPlayer opens it (the listed camera
 * under MYEASYCAMDEVICE, a start time under TIMESTARTNOTIFICATION), against the stand-in backend
 * and the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEasyCamActivityTest {

    /**
     * Milliseconds in one hour; used to place start times two hours back and to check how far a
     * scroll moved the time.
     */
    private static final long HOUR = 3600_000L;
    /**
     * A blank activity that serves as the Context for login, camera lookups and the app's HTTP
     * client; it outlives each player.
     */
    private Activity host;
    /**
     * Set only by open; it stays null in a test that opens no player, which tearDown checks.
     */
    private ActivityController<PlayerEasyCamActivity> controller;

    @Before
    public void setUp() {
        // Each test starts from the seeded data, so patches, clips and panic alerts from one test
        // do not show up in the next.
        Backend.reset();
        host = Robolectric.setupActivity(Activity.class);
        Flow.login(host, "ana@example.com", "Senha123");
    }

    /** Leaves the screen, so its players stop before the next test. */
    @After
    public void tearDown() {
        // Runs the lifecycle in order, pause before stop before destroy, as the doc comment
        // requires.
        if (controller != null) controller.pause().stop().destroy();
    }

    private PlayerEasyCamActivity open(Camera2 camera, long time) {
        Intent intent = new Intent(host, PlayerEasyCamActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", camera);
        // A time of 0 means no start time, so the extra is left out; the live tests pass 0 this
        // way.
        if (time != 0) intent.putExtra("TIMESTARTNOTIFICATION", time);
        controller = Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup();
        return controller.get();
    }

    /** A camera opened on its recordings at the given time, as a timelapse's "see video" does. */
    private PlayerEasyCamActivity openTimeline(int id, long time) {
        Camera2 camera = Flow.camera(host, id);
        // The "timeline" mode makes the player open on the recordings instead of live.
        camera.setMode("timeline");
        PlayerEasyCamActivity activity = open(camera, time);
        Timeline timeline = activity.findViewById(R.id.camera_view_timeline);
        // Returns only once the timeline is visible and holds at least one entry of records, so
        // callers can read rows and records right away.
        until(() -> timeline.getVisibility() == View.VISIBLE && !timeline.getRecords().isEmpty(), 20000);
        return activity;
    }

    /** Lets time pass (the clock the players run on) until the condition holds. */
    private static void until(BooleanSupplier condition, long timeoutMs) {
        Flow.play(condition, timeoutMs);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String get(String url) throws IOException {
        try (Scanner scanner = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body has no token and gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** A GET through the app's own client (its session cookies). */
    private String appGet(String url) {
        // Written by whichever callback fires; null means no answer yet. Success is turned into
        // text with String.valueOf, and errors are prefixed with "error ".
        final String[] result = new String[1];
        ApiCaller.get(host, url, new ApiCaller.ApiCallback() {
            public void onSuccess(Object answer) {
                result[0] = String.valueOf(answer);
            }

            public void onError(Object error) {
                result[0] = "error " + error;
            }
        });
        Flow.waitFor(() -> result[0] != null, 10000);
        return result[0];
    }

    /**
     * A slow vertical drag in steps of 40 px, the finger lifted and put back at the edges. The
     * finger rests before each lift, so the list does not fling; before the last step it rests
     * until settled holds.
     */
    private static void drag(View view, int dy, BooleanSupplier settled) {
        // A positive dy moves the finger upward in steps of -40, starting near the bottom edge.
        // The loop runs |dy|/40 + 1 times for multiples of 40; for example, dy 2160 gives 55
        // moves.
        int step = dy > 0 ? -40 : 40;
        float x = view.getWidth() / 2f;
        float y = 0;
        long down = 0;
        long t = 0;
        for (int moved = 0; moved <= Math.abs(dy); moved += 40) {
            // A gesture begins on the first pass, and again whenever the next step would bring the
            // finger within 10 px of the top or bottom edge; the running gesture is lifted first.
            if (moved == 0 || y + step < 10 || y + step > view.getHeight() - 10) {
                if (moved > 0) lift(view, down, t, x, y);
                down = SystemClock.uptimeMillis();
                t = down;
                // The finger goes back down 10 px from the edge it moves away from, so each new
                // gesture has the full height to travel.
                y = dy > 0 ? view.getHeight() - 10 : 10;
                view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
            }
            // True only on the last pass; with dy 2160 that is moved 2160, so the wait runs while
            // the finger still holds the list.
            if (moved + 40 > Math.abs(dy)) until(settled, 20000);
            y += step;
            // Each 40 px move is stamped 200 ms after the last one, which keeps the drag slow.
            t += 200;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
            // Runs what the move posted on the main looper before the next event.
            ShadowLooper.idleMainLooper();
        }
        lift(view, down, t, x, y);
    }

    private static void lift(View view, long down, long t, float x, float y) {
        // A MOVE at the same point 1000 ms later brings the measured speed near zero, so the
        // following UP starts no fling.
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void watchesHlsLiveWithControls() throws Exception {
        // Time 0 opens camera 12 live.
        PlayerEasyCamActivity a = open(Flow.camera(host, 12), 0);
        until(() -> shown(a, R.id.playerView), 20000);
        assertTrue(shown(a, R.id.camera_view_live));
        assertFalse(shown(a, R.id.cameraOffOrOffline));
        assertEquals("Recepção", text(a, R.id.cameraTitle));
        assertEquals(a.getString(R.string.live_plan), text(a, R.id.txt_top_message));
        // Live: the timeline and its day and download buttons stay away; panic and chat are there.
        assertFalse(shown(a, R.id.camera_view_timeline));
        assertFalse(shown(a, R.id.camera_view_download));
        assertTrue(shown(a, R.id.camera_view_panic));
        assertTrue(shown(a, R.id.camera_view_chat));
        // Confirms the player itself is in live mode, not only showing the live views.
        assertTrue(((CameraView) a.findViewById(R.id.cameraView)).isPlayingLive());
        // The owner's controls bar offers sharing and settings; sharing opens the share screen.
        assertTrue(shown(a, R.id.configButton));
        a.findViewById(R.id.share_camera).performClick();
        // The click starts the share screen at once, so the intent is already queued here.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(SharedCameraActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(12, share.getIntExtra("id_camera", 0));
    }

    @Test
    public void rtspLiveReconnectsToItsNewUrl() {
        // The platform player as on a device: a call in the wrong state throws.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            String first = "rtsp://video-portal.example:8554/loja";
            String second = first + "2";
            // Each address is given a 60000 ms duration and a 0 ms preparation delay, so preparing
            // it succeeds at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
            ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
            // Keeps the shadow of the newest player the activity creates; if reconnect builds a
            // new player, the array follows it.
            ShadowMediaPlayer.setCreateListener((player, s) -> shadow[0] = s);
            Stub.patch("{\"cameras/13\": {\"lastShot\": \"\"}}");
            PlayerEasyCamActivity a = open(Flow.camera(host, 13), 0);
            until(() -> shadow[0] != null && shadow[0].isPrepared(), 20000);
            assertEquals(DataSource.toDataSource(first), shadow[0].getDataSource());

            // The camera's stream moved: a reconnect prepares the player on the new address.
            Stub.patch("{\"cameras/13\": {\"stream_url\": \"" + second + "\"}}");
            ((CameraView) a.findViewById(R.id.cameraView)).reconnect();
            // Holds only once the latest player both points at the new address and is prepared
            // again.
            until(() -> DataSource.toDataSource(second).equals(shadow[0].getDataSource()) && shadow[0].isPrepared(), 20000);
        } finally {
            // Runs even when an assertion fails, so other tests get the default player behaviour
            // back.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void watchesZoweeLiveOverTutk() {
        PlayerEasyCamActivity a = open(Flow.camera(host, 10), 0);
        CameraView view = a.findViewById(R.id.cameraView);
        // A non-null snapshot means a frame has arrived over the device connection.
        until(() -> view.getTutkConnection() != null && view.getTutkConnection().getSnapshot() != null, 20000);
        assertTrue(shown(a, R.id.tutkPlayer));
        assertFalse(shown(a, R.id.cameraOffOrOffline));
        assertTrue(shown(a, R.id.volume_btn));
        assertEquals("Portão", text(a, R.id.cameraTitle));
    }

    @Test
    public void offlineIc3ShowsOverlayAndTryAgainReconnects() {
        // The device is offline before the player opens. The finally block puts it back online
        // even if the test fails, so later tests find it reachable.
        NativeApi.setDeviceOnline("IC3GAR0001234567_ABC123", false);
        try {
            PlayerEasyCamActivity a = open(Flow.camera(host, 11), 0);
            until(() -> shown(a, R.id.cameraOffOrOffline), 20000);
            assertTrue(shown(a, R.id.tryAgainError));
            assertFalse(shown(a, R.id.intelbras_player));

            NativeApi.setDeviceOnline("IC3GAR0001234567_ABC123", true);
            // The retry comes after the device is back, so the reconnect has something to reach.
            a.findViewById(R.id.tryAgainError).performClick();
            until(() -> shown(a, R.id.intelbras_player), 20000);
            assertFalse(shown(a, R.id.cameraOffOrOffline));
            assertFalse(shown(a, R.id.tryAgainError));
        } finally {
            NativeApi.setDeviceOnline("IC3GAR0001234567_ABC123", true);
        }
    }

    @Test
    public void timelineShowsRecordsAndPlaysFromTappedPreview() throws Exception {
        long start = System.currentTimeMillis() - 2 * HOUR;
        PlayerEasyCamActivity a = openTimeline(12, start);
        CameraView view = a.findViewById(R.id.cameraView);
        Timeline timeline = a.findViewById(R.id.camera_view_timeline);
        // The recording at the start time plays, at that time.
        until(() -> !view.isPlayingLive() && Math.abs(view.getCurrentPosition().getTimeInMillis() - start) < 5000
                && shown(a, R.id.playerView), 20000);
        assertEquals(start, timeline.getTime().getTimeInMillis(), 5000);
        assertEquals(timeline.formatTime(timeline.getTime().getTimeInMillis()), text(a, R.id.timeline_time));
        assertFalse(shown(a, R.id.layout_message_timeline_status));

        // The hour rows on screen carry their record bar and previews.
        RecyclerView rows = (RecyclerView) ((ViewGroup) a.findViewById(R.id.timeline_container)).getChildAt(0);
        View row = rows.getChildAt(0);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.background)).getDrawable());
        ViewGroup previews = row.findViewById(R.id.previewsParent);
        assertTrue(previews.getChildCount() > 1);

        // A tapped preview plays from its own time, the start of its recording. The last of two
        // taps wins, though the reply for the first comes later.
        Stub.slowNext("/api/cameras/12/playback", 2000);
        ((ViewGroup) previews.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) previews.getChildAt(previews.getChildCount() - 1)).getChildAt(0).performClick();
        long tappedTime = timeline.getTime().getTimeInMillis();
        // The selected time differs from the start and falls on a multiple of 600000 ms, ten
        // minutes.
        assertTrue(tappedTime != start && tappedTime % (10 * 60_000) == 0);
        until(() -> Math.abs(view.getCurrentPosition().getTimeInMillis() - tappedTime) < 5000 && shown(a, R.id.playerView), 20000);
        // Waiting 2500 ms outlasts the 2000 ms delay, so the late reply has arrived; the position
        // still matching the second tap shows the late reply was dropped.
        Flow.settle(2500);
        assertEquals(tappedTime, view.getCurrentPosition().getTimeInMillis(), 5000);
    }

    @Test
    public void timelineScrollLiveAndDayPicker() throws Exception {
        long start = System.currentTimeMillis() - 2 * HOUR;
        PlayerEasyCamActivity a = openTimeline(12, start);
        CameraView view = a.findViewById(R.id.cameraView);
        Timeline timeline = a.findViewById(R.id.camera_view_timeline);
        until(() -> !view.isPlayingLive() && Math.abs(view.getCurrentPosition().getTimeInMillis() - start) < 5000, 20000);
        RecyclerView rows = (RecyclerView) ((ViewGroup) a.findViewById(R.id.timeline_container)).getChildAt(0);
        // The record count before scrolling, compared later to show that scrolling loaded more.
        int hoursLoaded = timeline.getRecords().size();

        // Three hours towards older recordings: the time follows, more records load, and the
        // recording under the line plays once the list stops.
        drag(rows, 3 * 720, () -> timeline.findRow(timeline.getTime().getTimeInMillis()) != null);
        long selected = timeline.getTime().getTimeInMillis();
        assertEquals(start - 3 * HOUR, selected, 30 * 60_000);
        until(() -> Math.abs(view.getCurrentPosition().getTimeInMillis() - selected) < 5000 && shown(a, R.id.playerView), 20000);
        assertTrue(timeline.getRecords().size() > hoursLoaded);
        assertFalse(view.isPlayingLive());

        // Up past now: back to live.
        drag(rows, -8 * 720, () -> true);
        until(view::isPlayingLive, 20000);
        assertTrue(timeline.isLive());

        // The day picker: yesterday at noon plays from there.
        a.findViewById(R.id.camera_view_day).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Builds yesterday at 12:00:00.000 in the default time zone, so the picked time can be
        // compared exactly.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.add(java.util.Calendar.DATE, -1);
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        noon.set(java.util.Calendar.SECOND, 0);
        noon.set(java.util.Calendar.MILLISECOND, 0);
        long day = noon.getTimeInMillis();
        ((SingleDateAndTimePicker) picker.findViewById(R.id.date_picker)).setDefaultDate(new java.util.Date(day));
        picker.findViewById(R.id.date_picker_confirm).performClick();
        long picked = timeline.getTime().getTimeInMillis();
        assertEquals(day, picked);
        until(() -> !view.isPlayingLive() && Math.abs(view.getCurrentPosition().getTimeInMillis() - picked) < 5000
                && shown(a, R.id.playerView), 20000);
        // The records stored under the picked time's key are not empty, so that day's recordings
        // have been loaded.
        assertFalse(timeline.getRecords().get(timeline.getRecordsKey(picked)).isEmpty());
    }

    @Test
    public void screenshotSavesPngUnderMoments() throws Exception {
        // With both storage permissions already granted, the screenshot is saved without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayerEasyCamActivity a = open(Flow.camera(host, 10), 0);
        CameraView view = a.findViewById(R.id.cameraView);
        until(() -> view.getTutkConnection() != null && view.getTutkConnection().getSnapshot() != null, 20000);
        a.findViewById(R.id.camera_view_screenshot).performClick();
        // Runs the save work the click posted on the main looper.
        ShadowLooper.idleMainLooper();
        File moments = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                a.getString(R.string.app_name) + "/moments");
        // Exactly one PNG named with the "portao-" prefix must exist under the app-named moments
        // folder in Downloads.
        File[] files = moments.listFiles((dir, name) -> name.startsWith("portao-") && name.endsWith(".png"));
        assertNotNull(files);
        assertEquals(1, files.length);
        // The file must decode as a bitmap, not just exist.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(files[0].getPath()));
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(a.getString(R.string.successfully_captured_image), snack.getText().toString());
    }

    @Test
    public void savesClipOfTheTimelineOnTheServer() throws Exception {
        long start = System.currentTimeMillis() - 2 * HOUR;
        PlayerEasyCamActivity a = openTimeline(12, start);
        CameraView view = a.findViewById(R.id.cameraView);
        until(() -> !view.isPlayingLive() && Math.abs(view.getCurrentPosition().getTimeInMillis() - start) < 5000, 20000);
        assertTrue(shown(a, R.id.camera_view_download));
        a.findViewById(R.id.camera_view_download).performClick();
        ShadowLooper.idleMainLooper();
        // The download dialog is found by its fragment tag "Download".
        com.ellaren.videodownload.VideoDownloadDialog dialog = (com.ellaren.videodownload.VideoDownloadDialog)
                a.getSupportFragmentManager().findFragmentByTag("Download");
        assertNotNull(dialog);
        View content = dialog.getView();
        ((EditText) content.findViewById(R.id.edittext_description)).setText("Entrega");
        content.findViewById(R.id.btn_download).performClick();
        until(() -> a.getString(R.string.video_file_saved).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The clip the dialog offered (ten minutes from the selected time) is now among my videos.
        org.json.JSONArray videos = new org.json.JSONArray(appGet("https://tenant.video-platform.example/api/mobile/myrecords"));
        org.json.JSONObject clip = videos.getJSONObject(0);
        assertEquals("Entrega", clip.getString("title"));
        assertEquals("DOWNLOAD", clip.getString("type"));
        // The clip spans 600000 ms, within one minute.
        assertEquals(10 * 60_000, clip.getLong("finish") - clip.getLong("start"), 60_000);
    }

    @Test
    public void panicAlertIsSentAndKeptByTheServer() throws Exception {
        PlayerEasyCamActivity a = open(Flow.camera(host, 12), 0);
        a.findViewById(R.id.camera_view_panic).performClick();
        until(() -> a.getString(R.string.panic_alert_sent).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The panic button stays disabled after one alert has been sent.
        assertFalse(a.findViewById(R.id.camera_view_panic).isEnabled());
        // Reads the alerts stored for camera 12 straight from the stub; the assertion message
        // prints the body if user 1 is missing.
        String alerts = get("https://portal.example/__stub/cameras/12/panicAlerts");
        assertTrue(alerts, alerts.contains("\"userId\":1"));
    }

    @Test
    public void audioToggleFullScreenRotateAndBack() {
        // Granting RECORD_AUDIO up front keeps a permission prompt from coming up during the audio
        // toggle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayerEasyCamActivity a = open(Flow.camera(host, 10), 0);
        CameraView view = a.findViewById(R.id.cameraView);
        until(() -> view.getTutkConnection() != null && view.getTutkConnection().getSnapshot() != null, 20000);
        com.tutk.IOTC.Camera device = view.getTutkConnection().getCamera();

        // Live ZOWEE starts with sound; the button turns it off and on again.
        until(() -> device.isListening(0), 5000);
        a.findViewById(R.id.volume_btn).performClick();
        until(() -> !device.isListening(0), 5000);
        a.findViewById(R.id.volume_btn).performClick();
        until(() -> device.isListening(0), 5000);

        // Full screen asks for landscape; the rotation lays the player over the whole screen.
        a.findViewById(R.id.fullScreenBtn).performClick();
        // The click only requests landscape; the configuration changes when the test applies the
        // "+land" qualifier below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = a.getResources().getConfiguration();
        // Delivers the landscape configuration to the activity through its controller, then runs
        // what that posts.
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        assertFalse(shown(a, R.id.camera_view_actions));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.camera_view_player_frame).getLayoutParams().height);

        // Back in landscape only rotates; back in portrait leaves with RESULT_OK.
        a.onBackPressed();
        // Back in landscape only asks for portrait and leaves the activity running.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        // Delivers the portrait configuration so the action views come back before the back button
        // is used.
        controller.configurationChange(a.getResources().getConfiguration());
        assertTrue(shown(a, R.id.camera_view_actions));
        a.findViewById(R.id.backBtn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
