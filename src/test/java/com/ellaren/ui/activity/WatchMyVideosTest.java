/*
 * Tests the recorded-video player screen reached from the videos tab, against a stub backend reset
 * before each test. start opens home as the owner, waits for the four list rows, taps one and
 * builds the player screen from the intent that tap started. open then waits until the player is
 * prepared and the seek bar spans the duration. The tests use the header row's download,
 * screenshot, rename and share actions, plus speed, seeking, switching timelapse and jumping to
 * the camera timeline. They check toasts, started intents, files on disk and the stub's event log.
 * tearDown destroys both screens between tests.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.controller.CameraView;
import com.alvobex.timeline.Timeline;
import com.ellaren.model.Camera2;
import com.ellaren.model.Video;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.Screen;
import com.ellaren.testing.UserClient;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The recorded-video jobs, from a tap in the videos tab to what the player screen does. */
@RunWith(RobolectricTestRunner.class)
public class WatchMyVideosTest {

    /**
     * STORAGE and GRANTED are passed together to onRequestPermissionsResult, so each result lines
     * up with the permission at the same index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    /** Rows of ana's list, newest first. */
    private static final int ROW_502 = 1;
    /**
     * Position 0 holds recording 503, which is still processing, so the playable ones start at
     * position 1.
     */
    private static final int ROW_501 = 2;

    /**
     * The controllers are kept so tearDown can take both screens through destroy; opened keeps the
     * intent the tap sent, whose extras several tests read.
     */
    private ActivityController<BaseActivity> home;
    private ActivityController<WatchMyVideos> screen;
    private Intent opened;
    private WatchMyVideos watch;

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** Leaves both screens, so the player's position timer and ExoPlayer stop before the next test. */
    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /** Lays the list out tall enough to hold every row; returns the row at position. */
    static View row(RecyclerView list, int position) {
        // An exact height of 20000 px makes the RecyclerView lay out every row at once, so any
        // position has a holder without scrolling; the width is fixed at 1080.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the videos tab as ana, taps a recording and starts the screen with the intent it sent. */
    private void start(int position) {
        home = Home.open("ana@example.com", "Senha123", 0);
        RecyclerView list = home.get().findViewById(R.id.recycler_view_my_videos);
        // All four rows must be loaded before the tap, because the ROW constants index into the
        // full list.
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 4, 10000);
        row(list, position).performClick();
        // The tap starts the screen; getNextStartedActivity takes that intent, which is both
        // checked and used to build the screen.
        opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WatchMyVideos.class.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(WatchMyVideos.class, opened).setup();
        watch = screen.get();
    }

    /** start, then waits until the recording plays. */
    private void open(int position) {
        start(position);
        // Playing: the seek bar spans the video's duration (unknown, negative, until it is prepared).
        SeekBar seek = watch.findViewById(R.id.seekbar_video_position);
        PlayerView video = watch.findViewById(R.id.playerView);
        Flow.play(() -> video.getPlayer().getDuration() > 0 && seek.getMax() == video.getPlayer().getDuration(), 10000);
    }

    /** The header row of the screen: the video being played and its actions. */
    private View header() {
        // Position 0 of the player's own list is the header; row() lays the list out before
        // fetching it.
        return row(watch.findViewById(R.id.recycler_list), 0);
    }

    private String headerTitle() {
        return ((TextView) header().findViewById(R.id.txt_video_title)).getText().toString();
    }

    private String playerTitle() {
        return ((TextView) watch.findViewById(R.id.cameraTitle)).getText().toString();
    }

    /** Lets the click guards of the screen (1-2 s) run out. */
    private static void pass(int seconds) {
        // Idling the main looper for the given seconds runs everything scheduled in that span,
        // which moves the player's position and lets click guards expire without real waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static void waitForToast(String text) {
        Flow.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static String events() {
        // The stub returns its recorded events at this path; tests search the returned text for
        // the event each action should log.
        return new UserClient("ana@example.com", "Senha123").call("GET", "https://portal.example/__stub/events", null);
    }

    private long playerPosition() {
        // The short settle lets posted position updates run before the view's position is read.
        Flow.settle(200);
        return ((CameraView) watch.findViewById(R.id.my_video_view)).getCurrentVideoPosition();
    }

    @Test
    public void playsRecordingWithSeekAndSpeedAndSwitchesToAnotherDailyTimelapse() {
        open(ROW_501);
        // Only a timelapse carries the list of daily timelapses (503 is still processing).
        ArrayList<?> daily = (ArrayList<?>) opened.getSerializableExtra("listTimelapse");
        assertEquals(2, daily.size());
        assertEquals("Timelapse Portão 02/05", playerTitle());
        SeekBar seek = watch.findViewById(R.id.seekbar_video_position);
        // The seek bar max equals this timelapse's duration, 4000 ms, once playback is prepared.
        assertEquals(4000, seek.getMax());
        assertEquals(View.VISIBLE, seek.getVisibility());

        long before = playerPosition();
        pass(1);
        // Position deltas over one idled second: about 1000 ms at normal speed and about 2000 ms
        // at 2x, each allowed 500 ms either way by the checks below.
        long atNormalSpeed = playerPosition() - before;
        Spinner speed = watch.findViewById(R.id.txt_speed_video);
        // Index 2 of the speed spinner is the 2x entry, as the next assertion confirms.
        speed.setSelection(2);
        Flow.settle(200);
        assertEquals("2x", speed.getSelectedItem());
        before = playerPosition();
        pass(1);
        long atDoubleSpeed = playerPosition() - before;
        assertTrue(atNormalSpeed > 500 && atNormalSpeed < 1500);
        assertTrue(atDoubleSpeed > 1500 && atDoubleSpeed < 2500);

        // The user drags the bar to 1 s.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        long seeked = playerPosition();
        assertTrue(seeked >= 1000 && seeked < 1500);

        // Below the player: the video, "more daily", then the camera's daily timelapses.
        RecyclerView list = watch.findViewById(R.id.recycler_list);
        // Four items: the header, the "more daily" label and the two daily timelapses at positions
        // 2 and 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(watch.getString(R.string.more_daily), ((TextView) row(list, 1).findViewById(R.id.header_text_daily_report)).getText().toString());
        View other = row(list, 3);
        assertEquals("Timelapse Portão 01/05", ((TextView) other.findViewById(R.id.txt_timelapse_title)).getText().toString());
        // Waiting 2 s first lets the click guard expire, so the tap on the other timelapse is
        // handled.
        pass(2);
        other.performClick();
        Flow.waitFor(() -> "Timelapse Portão 01/05".equals(headerTitle()), 5000);
        assertEquals("Timelapse Portão 01/05", playerTitle());
        // After the switch the list still holds four items, with the new timelapse in the header.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void timelapseOpensCameraTimelineAtTheMomentShown() {
        open(ROW_501);
        TextView seeVideo = watch.findViewById(R.id.btn_see_timeline);
        // The button is ready only when enabled and showing the see_video text; tapping earlier
        // would not start the timeline.
        Flow.waitFor(() -> seeVideo.isEnabled() && watch.getString(R.string.see_video).equals(seeVideo.getText().toString()), 10000);
        SeekBar seek = watch.findViewById(R.id.seekbar_video_position);
        // At 3 s the timelapse shows the recording 3/24 of the day after its start.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3000, true);
        Flow.settle(200);
        seeVideo.performClick();
        Flow.waitFor(() -> shadowOf(watch).peekNextStartedActivity() != null, 10000);
        Intent player = shadowOf(watch).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        // The timeline screen gets the camera as a serializable extra in timeline mode, and the
        // moment in milliseconds under TIMESTARTNOTIFICATION.
        Camera2 camera = (Camera2) player.getSerializableExtra("MYEASYCAMDEVICE");
        assertEquals(10, camera.getCameraId());
        assertEquals("timeline", camera.getMode());
        Video timelapse = (Video) opened.getSerializableExtra("video");
        // Multiplying before dividing by 24 keeps precision; a span of 86400000 ms gives 3 *
        // 86400000 / 24 = 10800000 ms past the start.
        long moment = timelapse.getStart() + 3 * (timelapse.getFinish() - timelapse.getStart()) / 24;
        assertEquals(moment, player.getLongExtra("TIMESTARTNOTIFICATION", 0));

        // The player opens the camera's timeline at that moment, with that hour's records.
        ActivityController<PlayerEasyCamActivity> timelineScreen = Robolectric.buildActivity(PlayerEasyCamActivity.class, player).setup();
        // try/finally destroys the timeline screen even if an assertion fails, since tearDown only
        // knows home and screen.
        try {
            Timeline timeline = timelineScreen.get().findViewById(R.id.camera_view_timeline);
            // The records key for the moment is used to wait until that hour's records are loaded
            // and non-empty.
            long hour = timeline.getRecordsKey(moment);
            Flow.play(() -> timeline.getVisibility() == View.VISIBLE && !timeline.getRecords().get(hour).isEmpty(), 20000);
            // The 5000 delta lets the timeline's time sit up to 5 s from the requested moment.
            assertEquals(moment, timeline.getTime().getTimeInMillis(), 5000);
        } finally {
            timelineScreen.pause().stop().destroy();
        }
    }

    @Test
    public void downloadsRecordingAfterLoggingIt() {
        open(ROW_502);
        header().findViewById(R.id.btn_download).performClick();
        Flow.settle(100);
        // The system asks for storage; the user allows it.
        assertEquals(1000, shadowOf(watch).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer permission requests by itself, so the test grants them in
        // the shadow and then delivers the result.
        watch.onRequestPermissionsResult(1000, STORAGE, GRANTED);
        waitForToast(watch.getString(R.string.init_download));
        // The download is logged for record 502 in the stub's event log before it starts.
        assertTrue(events().contains("\"source\":\"RECORD\",\"id\":502,\"action\":\"DOWNLOAD\""));

        DownloadManager manager = (DownloadManager) watch.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = 0;
        // The test does not know the id the shadow DownloadManager assigned, so it scans upward
        // from 0 until a request appears, giving up at 1000.
        while (shadowOf(manager).getRequest(id) == null && id < 1000) {
            id++;
        }
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("https://video-portal.example/media/videos/502.mp4", shadowOf(request).getUri().toString());
        // The destination file is named after the recording's title.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Entrega na recepção.mp4"));
        // The system finishes the download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and then broadcasting ACTION_DOWNLOAD_COMPLETE with its
        // id plays the system finishing, after which the screen shows open_download.
        watch.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitForToast(watch.getString(R.string.open_download));

        // Another user signed in on this phone may not download ana's recording.
        Flow.login(watch, "bruno@example.com", "Senha456");
        // Switching to the second user and waiting out the click guard, the download is refused
        // and the request count stays at one.
        pass(2);
        header().findViewById(R.id.btn_download).performClick();
        waitForToast(watch.getString(R.string.not_has_permission));
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The user removes the download; its row is gone when the system reports it again.
        manager.remove(id);
        // The completion broadcast is sent again for the removed id, and the settle lets the
        // screen handle it.
        watch.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Flow.settle(100);
    }

    @Test
    public void screenshotSavesPngOfTheMoment() throws Exception {
        open(ROW_502);
        // The device gives the video's texture a surface to read frames from.
        TextureView texture = (TextureView) ((PlayerView) watch.findViewById(R.id.playerView)).getVideoSurfaceView();
        // The SurfaceTexture and a 160x90 layout give the TextureView a surface and size, so a
        // frame can be read from it.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.layout(0, 0, 160, 90);
        header().findViewById(R.id.btn_screenshot).performClick();
        Flow.settle(100);
        // Screenshot uses request code 1001, which keeps its permission result apart from the
        // download's 1000.
        assertEquals(1001, shadowOf(watch).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        watch.onRequestPermissionsResult(1001, STORAGE, GRANTED);
        waitForToast(watch.getString(R.string.successfully_captured_image));

        // Captures go under the public Downloads directory, in a folder named after the app with a
        // moments subfolder; exactly one file is expected.
        File moments = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), watch.getString(R.string.app_name) + "/moments");
        File[] files = moments.listFiles();
        assertEquals(1, files.length);
        // The file name is the title lowercased, with accents dropped and spaces hyphenated, then
        // a suffix and .png: "Entrega na recepção" becomes "entrega-na-recepcao-…png".
        assertTrue(files[0].getName(), files[0].getName().startsWith("entrega-na-recepcao-") && files[0].getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(files[0].toPath());
        // The first two bytes match the PNG signature, 0x89 then 'P', so real image data was
        // written, not just a file name.
        assertEquals(0x89, png[0] & 0xFF);
        assertEquals('P', png[1]);
        Flow.waitFor(() -> events().contains("\"id\":502,\"action\":\"PRINT_SCREEN\""), 5000);
    }

    @Test
    public void renamesRecordingButNotToEmptyTitle() {
        open(ROW_502);
        header().findViewById(R.id.btn_edit_title).performClick();
        Flow.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = Screen.field(dialog.getWindow().getDecorView());
        // The rename dialog opens filled with the current title.
        assertEquals("Entrega na recepção", field.getText().toString());

        field.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty title is rejected in the field with empty_edittext, and the dialog stays open.
        assertEquals(watch.getString(R.string.empty_edittext), field.getError().toString());
        assertTrue(dialog.isShowing());

        field.setText("Entrega da tarde");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.waitFor(() -> !dialog.isShowing(), 10000);
        assertEquals("Entrega da tarde", headerTitle());
        // Both the header row and the player's title show the new name.
        assertEquals("Entrega da tarde", playerTitle());

        // Back on the list, the reload shows the title the backend now keeps.
        home.pause().resume();
        RecyclerView list = home.get().findViewById(R.id.recycler_view_my_videos);
        Flow.waitFor(() -> "Entrega da tarde".equals(((TextView) row(list, ROW_502).findViewById(R.id.txt_video_title)).getText().toString()), 10000);
    }

    @Test
    public void sharesRecordingLink() {
        open(ROW_502);
        header().findViewById(R.id.btn_share).performClick();
        Flow.settle(100);
        // The share button starts a chooser wrapping an ACTION_SEND whose text is the recording's
        // media link.
        Intent chooser = shadowOf(watch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://video-portal.example/media/videos/502.mp4", send.getStringExtra(Intent.EXTRA_TEXT));
        long start = ((Video) opened.getSerializableExtra("video")).getStart();
        // The SHARE event carries the recording's start time, so the expected fragment is built
        // from the video extra.
        Flow.waitFor(() -> events().contains("\"id\":502,\"action\":\"SHARE\",\"time\":" + start), 5000);
    }

    @Test
    public void sharesNothingOfRecordingInProcessing() {
        // 503 is still being processed and has no link yet.
        start(0);
        // start is used instead of open, which would wait for playback; the share tap then starts
        // no activity.
        header().findViewById(R.id.btn_share).performClick();
        Flow.settle(100);
        assertNull(shadowOf(watch).getNextStartedActivity());
        // The other actions still answer.
        pass(2);
        header().findViewById(R.id.btn_edit_title).performClick();
        Flow.settle(100);
        // The edit dialog opening shows the other header actions still work on a recording in
        // processing.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
