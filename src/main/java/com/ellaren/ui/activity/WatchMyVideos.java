/*
 * Plays one recorded video in a CameraView and lists that video, plus the same camera's daily
 * timelapse videos, in a RecyclerView below it. onCreate takes the video from the "video" and
 * "listTimelapse" extras, or, when a "type" extra is present, loadFromBundle rebuilds it from
 * string extras after a ConfigSync. Both paths reach bindVideo, which configures the player, fills
 * adapterItems and calls setupList. Picking another list entry copies it into currentVideo and
 * binds again. Header actions pass tryAcquireClick first; a download runs sendDownloadLog, then
 * startDownload, then downloadVideo, and one receiver reports the result for downloadId.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ellaren.AppConfig;
import com.ellaren.chat.listener.RequestListener;
import com.ellaren.chat.listener.ValidateCallback;
import com.ellaren.chat.listener.TimelapseHolderListener;
import com.ellaren.chat.task.CameraAccessValidator;
import com.ellaren.chat.task.ConfigSync;
import com.ellaren.chat.task.EventLogTask;
import com.ellaren.chat.view.holder.HeaderHolder;
import com.ellaren.core.view.Utils;
import com.ellaren.api.DownloadLogSender;
import com.ellaren.data.api.video.TimeSeriesRequest;
import com.ellaren.data.UserService;
import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;
import com.ellaren.model.User2;
import com.ellaren.model.Video;
import com.ellaren.model.VideoCamera;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.video.TimelapseAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.StickyHeaderDecoration;
import com.ellaren.util.StringUtils;
import com.ellaren.util.TimeUtils;
import com.solucoes.clean.R;
import com.alvobex.controller.CameraView;
import com.alvobex.controller.PlayerConfig;
import com.alvobex.controller.PlayerListener;
import com.alvobex.controller.UserInfo;
import com.alvobex.controller.VideoInfo;
import com.alvobex.timeline.model.TimelinePreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WatchMyVideos extends WhitelabelActivity {


    /**
     * Package-private so TitleUpdateRunnable can push a new title into the player.
     */
    CameraView videoView;
    private EmptyRecyclerView recyclerList;
    private com.ellaren.ImageLoader imageLoader;
    /**
     * The video shown in the player, kept at index 0 of adapterItems by bindVideo. onVideoSelected
     * replaces it with a copy, so it is not the same object as its timelapseVideos entry.
     */
    Video currentVideo;
    /**
     * Read from the "listTimelapse" extra. It stays null on a notification launch or when that
     * cast fails.
     */
    ArrayList<Video> timelapseVideos;
    /**
     * Count of timelapseVideos from the current video's camera that bindVideo added to the list;
     * refreshAdapter passes it to the adapter.
     */
    private int dailyCount;

    /**
     * Read in onCreate before loadFromBundle runs, and only null-checked there; bindVideo reads
     * the user again through UserService.
     */
    private User2 userSession;

    /**
     * Both permissions are requested together, with code 1000 for a download and 1001 for a
     * screenshot.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Id returned by the latest enqueue in downloadVideo; the completion receiver queries only
     * this id.
     */
    private long downloadId;
    private AnalyticsTracker analytics;

    private Camera2 cameraRecord;

    /**
     * Extra keys read by loadFromBundle on a notification launch. Every value arrives as a String,
     * and the numeric ones are parsed there.
     */
    private String keyCameraId = "cId";
    private String keyCameraTitle = "cTitle";
    private String keyStreamName = "cStreamName";
    private String keySlug = "cSlug";
    private String keyDownloadId = "dId";
    private String keyDownloadTitle = "dTitle";
    private String keyDownloadType = "dType";
    private String keyDownloadStatus = "dStatus";
    private String keyDownloadStart = "dStart";
    private String keyDownloadFinish = "dFinish";
    private String keyDownloadCreated = "dCreatedDate";
    private String keyDownloadUrl = "dURL";
    private String keyDownloadShotUrl = "dShotURL";

    /**
     * Set only when loadFromBundle finds nonzero video and camera ids. It makes back on a task
     * root open the base activity instead of returning.
     */
    private boolean fromNotification = false;
    /**
     * True when the video type equals AUTO_TIMELAPSE. A time series is then fetched in bindVideo,
     * and onResume does not call videoView.resume.
     */
    private boolean autoTimelapse = false;

    /**
     * Shared by downloadVideo and the completion receiver, so only the first download failure per
     * activity instance is sent to Sentry; toasts still show every time.
     */
    private boolean firstDownloadError = true;

    /**
     * Backing list handed to TimelapseAdapter. Index 0 is the current video; when timelapseVideos
     * is non-empty, the Integer more_daily string id follows, then the same camera's timelapse
     * videos.
     */
    ArrayList<Object> adapterItems = new ArrayList<>();


    /**
     * Player callbacks, set on videoView in every bindVideo.
     */
    PlayerListener cameraListener = new PlayerListener() {

        @Override
        public void onVideoInfo(VideoInfo info) {

        }

        @Override
        public void onUnauthorized() {
            reopenLogin();
        }
        @Override
        public void onExitFullScreenTap() {
            // Forcing portrait makes onConfigurationChanged leave full screen. After 5000 ms the
            // orientation goes back to the sensor, so rotating the device works again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 5000);
        }

        @Override
        public void onTimelineTap(final long position) {
            // When tryAcquireClick returns true the tap is ignored; the validator callbacks in
            // openTimeline call resetClickGuardDelayed.
            if (tryAcquireClick()) {
                return;
            }
            openTimeline(position);
        }

        @Override
        public void onNoPermission() {
            Toast.makeText(WatchMyVideos.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingChanged(boolean isPlaying) {
        }

        @Override
        public void onVideoEnd() {

        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onSpeedTap() {
            super.onSpeedTap();
            if(analytics != null) {
                analytics.logTap("rec_speed_tap");
            }
        }

        @Override
        public void onFullScreenTap() {
            analytics.logTap("rec_expand_tap");
            // The landscape request leads to onConfigurationChanged, which enters full screen and
            // hides the list.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void onPlayPause(boolean isPlaying) {
            if (isPlaying) {
                if(analytics != null){
                    analytics.logTap("rec_play_tap");
                }
            } else {
                if(analytics != null){
                    analytics.logTap("rec_pause_tap");
                }
            }
        }

        @Override
        public void onTimelinePreviews(List<TimelinePreview> timelinePreviews) {

        }

        @Override
        public void onBackTap() {
            onBackPressed();
        }
    };
    /**
     * Header actions handed to TimelapseAdapter in setupList; the work of each is posted with
     * runOnUiThread.
     */
    private HeaderHolder.Listener downloadListener = new HeaderHolder.Listener() {
        @Override
        public void onDownload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On a denied check, code 1000 brings onRequestPermissionsResult back to
                    // sendDownloadLog once every permission is granted.
                    if (checkStoragePermission(1000)) {
                        sendDownloadLog();
                    }
                }
            });
        }
        @Override
        public void onScreenshot() {
            if (videoView != null)
                videoView.getFirstScreenshot();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same test as checkStoragePermission, but with code 1001, whose grant result
                    // calls takeScreenshot. Below API 23 it goes straight to the capture.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(WatchMyVideos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(STORAGE_PERMISSIONS, 1001);
                        return;
                    }
                    takeScreenshot();
                }
            });
        }
        @Override
        public void onEditTitle() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tryAcquireClick()) {
                        return;
                    }
                    showEditTitleDialog();
                }
            });
        }
        @Override
        public void onShare() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareVideo();
                }
            });
        }
    };

    /**
     * Ends a download attempt with a toast and schedules resetClickGuardDelayed(2000); it does
     * nothing once the activity is no longer active.
     */
    private void showDownloadError(final int resId) {
        if (!isActive()) {
            return;
        }

        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", "Error on download");
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        resetClickGuardDelayed(2000);
    }

    /**
     * Called on the UI thread by the download receiver when the status is STATUS_SUCCESSFUL.
     */
    private void onDownloadFinished() {
        if (!isActive()) {
            return;
        }

        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", "finish download");
        Toast.makeText(this, R.string.open_download, Toast.LENGTH_SHORT).show();
        resetClickGuardDelayed(2000);
    }

    /**
     * Reached only from DownloadLogSender's success callback; it enqueues the current video's URL
     * under its title.
     */
    private void startDownload() {
        if (!isActive()) {
            return;
        }


        Toast.makeText(this, R.string.init_download, Toast.LENGTH_SHORT).show();

        downloadVideo(currentVideo.getVideoUrl(), currentVideo.getTitle());
        resetClickGuardDelayed(2000);
    }

    /**
     * Rebuilds currentVideo from string extras. Missing numeric extras default to "0", and a
     * non-numeric value throws NumberFormatException, which is logged before the screen finishes.
     * With both ids set and a user present, ConfigSync runs first and loadVideo follows on the UI
     * thread.
     */
    private void loadFromBundle(Bundle extras) {
        try {
            VideoCamera camera = new VideoCamera();
            currentVideo = new Video();
            camera.setId(Integer.parseInt(extras.getString(keyCameraId, "0")));
            camera.setTitle(extras.getString(keyCameraTitle, ""));
            camera.setStreamName(extras.getString(keyStreamName, ""));
            camera.setSlug(extras.getString(keySlug, ""));
            currentVideo.setMyCamera(camera);
            currentVideo.setToken("");
            currentVideo.setId(Integer.parseInt(extras.getString(keyDownloadId, "0")));
            currentVideo.setTitle(extras.getString(keyDownloadTitle));
            currentVideo.setTypeVideo(extras.getString(keyDownloadType, ""));
            currentVideo.setStatus(Integer.parseInt(extras.getString(keyDownloadStatus, "0")));
            currentVideo.setStart(Long.parseLong(extras.getString(keyDownloadStart, "0")));
            currentVideo.setFinish(Long.parseLong(extras.getString(keyDownloadFinish, "0")));
            currentVideo.setCreatedDate(extras.getString(keyDownloadCreated, ""));
            currentVideo.setVideoUrl(extras.getString(keyDownloadUrl, ""));
            currentVideo.setShotUrl(extras.getString(keyDownloadShotUrl, ""));

            // Both ids must be nonzero. For example, dId "57" with cId missing gives camera id 0,
            // and the screen closes.
            if (currentVideo.getId() != 0 && currentVideo.getMyCamera().getId() != 0) {
                fromNotification = true;
                // userSession was read in onCreate just before this method is called.
                if (this.userSession != null) {
                    new ConfigSync(new RequestListener() {
                        @Override
                        public void onSuccess() {
                            WatchMyVideos.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadVideo();
                                }
                            });
                        }

                        @Override
                        public void onError(Object error) {
                            finish();
                        }

                        @Override
                        public void onUnauthorized(String error) {
                            reopenLogin();
                        }
                    }).execute(this);
                } else {
                    reopenLogin();
                }

            } else {
                finish();
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
            finish();
        }
    }

    /**
     * First step of a download: it reports the download through DownloadLogSender for the current
     * video id and starts the file only on success. The error, no-permission and success paths
     * each end in showDownloadError or startDownload, and both schedule resetClickGuardDelayed.
     */
    private void sendDownloadLog() {
        if (tryAcquireClick()) {
            return;
        }

        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", "Send Log Download");

        new DownloadLogSender(this, currentVideo.getId(), new DownloadLogSender.Callback() {
            @Override
            public void onUnauthorized() {
                WatchMyVideos.this.reopenLogin();
            }

            @Override
            public void onError(Object error) {
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadError(R.string.connection_error_simple);
                    }
                });
            }

            @Override
            public void onNoPermission() {
                showDownloadError(R.string.not_has_permission);
            }

            @Override
            public void onSuccess() {
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", "onSuccess");
                        startDownload();
                    }
                });

            }
        });
    }

    private void refreshAdapter() {
        // In onCreate, setupList runs before currentVideo is set, so this check skips the update
        // then.
        if (recyclerList != null && recyclerList.getAdapter() != null && currentVideo != null) {
            ((TimelapseAdapter) recyclerList.getAdapter()).setPageInfo(currentVideo.getId(), dailyCount);
        }

    }

    private void setListHidden(boolean hidden) {
        // GONE, so the hidden list takes no layout space.
        recyclerList.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void enterFullScreen() {
        // Keeps the screen on, sets FULLSCREEN and hides the list. It pairs with exitFullScreen,
        // and onConfigurationChanged and onBackPressed choose between them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setListHidden(true);
    }

    private void exitFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setListHidden(false);
    }

    private void showEditTitleDialog() {
        // A dialog with one EditText prefilled with the current title. TitleDialogShowListener
        // receives the activity, field and dialog, which TitleSaveClickListener and
        // TitleUpdateRunnable later read as videos, text and dialog.
        analytics.logTap("rec_edit_tap");

        final AlertDialog.Builder builder = DialogFactory.createTitledDialog(this, R.string.change_camera_title);
        final LinearLayout alertDialogLayout = DialogFactory.createLinearLayout(this);
        final EditText edittext = DialogFactory.createEditText(this, currentVideo.getTitle(), R.string.new_title, new int[]{24, 24, 24, 24});
        alertDialogLayout.addView(edittext);
        builder.setView(alertDialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new TitleDialogShowListener(this, edittext, dialog));
        dialog.show();
        // The guard reset is scheduled once the dialog is shown, not when it closes.
        resetClickGuardDelayed(1000);
    }

    final void setupList() {
        // The first call creates the layout manager, adapter and sticky header decoration over
        // adapterItems; later calls only refresh page info and notify the adapter of changes.
        if (recyclerList.getAdapter() == null) {
            RecyclerViewHelper.createLinearLayoutManagerWithDivider(this, recyclerList, true);
            final TimelapseAdapter adapterTimelapse = new TimelapseAdapter(
                    this,
                    adapterItems,
                    getScreenWidth(),
                    imageLoader,
                    new TimelapseHolderListener.TimelapseListener() {
                        @Override
                        public void onTimelapseClick(Video video) {
                            onVideoSelected(video);
                        }
                    },
                    downloadListener
            );

            recyclerList.setAdapter(adapterTimelapse);
            // Added once, because this branch runs only while no adapter is set; adding it on
            // every call would stack decorations.
            recyclerList.addItemDecoration(new StickyHeaderDecoration(recyclerList, adapterTimelapse));
            refreshAdapter();
        } else {

            refreshAdapter();
            Utils.MyNotifyDataSetChanged(this, recyclerList);
        }
    }


    /**
     * First bind, so the player gets a full load rather than a URL swap.
     */
    private void loadVideo() {
        bindVideo(false);
    }

    /**
     * Configures the player for the current video; when changeVideo is true the
     * running player only receives the new video.
     */
    private void bindVideo(final boolean changeVideo) {
        // A missing or unreadable "video" extra leaves currentVideo null, and the screen closes.
        if (this.currentVideo == null) {
            finish();
            return;
        }
        // True only when the type passes the emptiness check and equals the AUTO_TIMELAPSE name
        // string.
        autoTimelapse = !Utils.validateStringEmpty(currentVideo.getTypeVideo()) && this.currentVideo.getTypeVideo().equals(PlayerConfig.VideoType.AUTO_TIMELAPSE.toString());

        // Recorded-video mode: not live, with no camera list, PTZ, audio or alerts, and playback
        // starting at the video's start time.
        PlayerConfig playerVideo = new PlayerConfig();
        playerVideo.setBaseUrl("https://portal.example");
        playerVideo.setLiveStream(null);
        playerVideo.setMode(PlayerConfig.Mode.VIDEO);
        playerVideo.setLive(false);
        playerVideo.setShowControls(true);
        playerVideo.setShowCameraList(false);
        playerVideo.setShowPtz(false);
        playerVideo.setShowAudio(false);
        playerVideo.setShowAlerts(false);
        playerVideo.setShowSpeed(true);
        playerVideo.setShowTimeline(true);
        playerVideo.setShowExpand(true);
        playerVideo.setShowBack(true);
        playerVideo.setShowPlayPause(true);
        playerVideo.setStartTime(currentVideo.getStart());
        playerVideo.setAutoHideControls(false);
        playerVideo.setMuted(false);

        playerVideo.setShowTitle(true);

        // Without a stored user, login reopens and neither the player nor the list is set up.
        User2 user = UserService.getUser(this);
        if (user == null) {
            reopenLogin();
            return;
        }

        playerVideo.setVideoInfo(new VideoInfo(currentVideo.getId(), currentVideo.getMyCamera().getSlug(), currentVideo.getTitle(), currentVideo.getVideoUrl(), currentVideo.getShot(), this.currentVideo.getTypeVideo()));
        playerVideo.setUserInfo(new UserInfo(
                user.getRecordId(),
                user.getToken(),
                user.getPermissions().getTimelineAccess(),
                user.getPermissions().getRecordingAccess())
        );

        videoView.setListener(cameraListener);

        // changeVideo true keeps the running player and only swaps in the new video, which
        // onVideoSelected needs.
        if (!changeVideo) {
            videoView.load(playerVideo);
        } else {
            videoView.setNewVideoUrl(playerVideo);
        }

        // Called on every bind; after the first registration the method returns at once.
        registerDownloadReceiver();

        // For auto timelapse videos, the time series request also supplies cameraRecord, which
        // openTimeline validates and passes to launchPlayer. No other line assigns cameraRecord.
        if (autoTimelapse) {
            new TimeSeriesRequest(this, new ValidateCallback() {
                @Override
                public void onUnauthorized() {
                    reopenLogin();
                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void onNoPermission() {

                }

                @Override
                public void onSuccess(final TimeSeries timeSeries, Camera2 myCamera) {
                    // Results that arrive after the activity is no longer active, or that lack the
                    // series or camera, are dropped.
                    if (!isActive() || timeSeries == null || myCamera == null) {
                        return;
                    }
                    cameraRecord = myCamera;

                    WatchMyVideos.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null) {
                                videoView.setTimeSeries(timeSeries);
                            }
                        }
                    });
                }
            }).load(currentVideo.getId());
        }

        // The list is built only on the first bind. Example: 5 timelapse videos, 3 of them from
        // this camera, give the current video, the more_daily entry and those 3, so 5 items and
        // dailyCount 3.
        if (adapterItems.size() == 0) {
            adapterItems.add(currentVideo);
            if (timelapseVideos != null && !timelapseVideos.isEmpty()) {
                dailyCount = 0;
                adapterItems.add(R.string.more_daily);
                for (Video v : timelapseVideos) {
                    if (v.getMyCamera().getId() == currentVideo.getMyCamera().getId()) {
                        // Marks entries shown in the list; the copy made in onVideoSelected gets
                        // false.
                        v.setItemList(true);
                        adapterItems.add(v);
                        dailyCount++;
                    }
                }
            }
        }else {
            // Later binds replace only index 0, keeping the daily entries and dailyCount as they
            // were.
            adapterItems.remove(0);
            adapterItems.add(0, currentVideo);
        }
        setupList();
    }

    /**
     * Saves the player's current frame as a PNG under Downloads/<app name>/moments, named from the
     * title and the frame's formatted time, and logs a PRINT_SCREEN event. Any exception on the
     * way gives the failure toast.
     */
    private void takeScreenshot() {
        if (tryAcquireClick()) {
            return;
        }

        analytics.logTap("rec_shot_tap");
        SentryLogger.addBreadcrumb( "WatchMyVideos take video screenshot");

        Toast.makeText(this, R.string.wait_capturing_image, Toast.LENGTH_SHORT).show();
        try {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/moments";
            File myDir = new File(root);
            boolean success = true;
            if (!myDir.exists() || !myDir.isDirectory()) {
                success = myDir.mkdirs();
            }
            if (success) {
                String title = currentVideo.getTitle();
                // Frame time is the recording start plus the playback position. For example, start
                // 1000000 and position 30000 give 1030000, which formatDateTime turns into the
                // time string.
                long timeMilli = currentVideo.getStart() + videoView.getCurrentVideoPosition();
                String time = TimeUtils.formatDateTime(timeMilli);
                new EventLogTask(
                        getApplicationContext(),
                        EventLogTask.Source.CAMERA
                ).execute(
                        currentVideo.getId(),
                        EventLogTask.Action.PRINT_SCREEN,
                        time
                );

                // The same title at the same formatted time gives the same name, and
                // FileOutputStream then overwrites the earlier file.
                String slugName = StringUtils.toSlug(title + "-" + time);

                String imagePath = myDir + "/" + slugName + ".png";
                FileOutputStream outputStream = new FileOutputStream(imagePath);

                // PNG is lossless, so the quality value 100 is ignored by compress.
                videoView.getCurrentFrame().compress(Bitmap.CompressFormat.PNG, 100, outputStream);


                // MediaStore refuses a file path from API 29 on, so no gallery entry is added there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.DATA, imagePath);

                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                outputStream.flush();
                outputStream.close();

                Toast.makeText(this, R.string.successfully_captured_image, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("WatchCameraActivity", "Failed to capture image");
            Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT).show();
        }
        // Runs on every path past the guard, failures included.
        resetClickGuardDelayed(100);
    }

    private void onVideoSelected(Video video) {
        // Selecting the video already playing does nothing. Another video is copied field by
        // field, becomes currentVideo and is bound with changeVideo true, which replaces only
        // adapterItems index 0.
        if (currentVideo.getId() != video.getId()) {
            if (tryAcquireClick()) {
                return;
            }

            Video newVideo = new Video();

            newVideo.setId(video.getId());
            newVideo.setTitle(video.getTitle());
            newVideo.setDescription(video.getDescription());
            newVideo.setToken(video.getToken());
            newVideo.setShot(video.getShot());
            newVideo.setStart(video.getStart());
            newVideo.setFinish(video.getFinish());
            newVideo.setMyCamera(video.getMyCamera());
            newVideo.setStatus(video.getStatus());
            newVideo.setCreatedDate(video.getCreatedDate());
            newVideo.setVideoUrl(video.getVideoUrl());
            newVideo.setShotUrl(video.getShotUrl());
            newVideo.setTypeVideo(video.getTypeVideo());
            newVideo.setItemList(false);
            currentVideo = newVideo;

            bindVideo(true);
            resetClickGuardDelayed(2000);
        }

    }

    private void registerDownloadReceiver() {
        // One receiver serves every video: it always queries the current downloadId.
        if (downloadReceiver != null) return;
        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", " Configure downloadManager");

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SentryLogger.logBreadcrumbOnly("terminou o download");

                // downloadManager is set only by downloadVideo, so a broadcast before any enqueue
                // is ignored.
                if (!isActive() || downloadManager == null) {
                    return;
                }

                SentryLogger.logBreadcrumbOnly("atividade nao e nula");
                intent.getAction();

                DownloadManager.Query query = new DownloadManager.Query();

                // Only the latest downloadId is looked up, whatever id the broadcast carries.
                query.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(query);

                // A download removed meanwhile (e.g. cancelled by the user) has no row to read.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                int status = cursor.getInt(columnIndex);

                // The reason is read before the cursor closes, because the switch below needs it
                // after the status check.
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                cursor.close();

                // Every status other than STATUS_SUCCESSFUL takes the error branch.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    SentryLogger.addBreadcrumb("WatchMyVideos download video mobile success");

                    WatchMyVideos.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFinished();
                        }
                    });
                } else {
                    SentryLogger.addBreadcrumb("WatchMyVideos download video mobile error");
                    String failedReason = "";
                    // Maps the reason code to its constant name for the report; a code no case
                    // matches leaves an empty string.
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            failedReason = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            failedReason = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            failedReason = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            failedReason = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            failedReason = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            failedReason = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            failedReason = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            failedReason = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            failedReason = "ERROR_UNKNOWN";
                            break;
                    }
                    if (firstDownloadError){
                        firstDownloadError = false;
                        SentryLogger.captureFatal("Error to download : Status = " + status, new Exception(failedReason));
                    }
                    WatchMyVideos.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadError(R.string.error_download);
                        }
                    });
                }
            }
        };
        // Unregistered in onDestroy, where an exception is logged instead of thrown.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Shares the current video's URL as plain text through a chooser titled share_video, then logs
     * a SHARE event with the video's start time. With no current video or an empty URL nothing is
     * shared, and only the guard reset is scheduled.
     */
    public void shareVideo() {
        if (tryAcquireClick()) {
            return;
        }

        analytics.logTap("rec_share_tap");
        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", "Share video");

        final String link;
        final String title;
        final long timeStamp;
        final int videoId;
        if (currentVideo != null) {
            link = currentVideo.getVideoUrl();
            title = getResources().getString(R.string.share_video);
            timeStamp = currentVideo.getStart();
            videoId = currentVideo.getId();
        } else {
            link = "";
            title = "";
            timeStamp = 0;
            videoId = 0;
        }

        if (link.length() == 0) {
            resetClickGuardDelayed(1000);
            return;
        }

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setType("text/plain");

        startActivityForResult(Intent.createChooser(shareIntent, title), 5050);


        new EventLogTask(
                this,
                EventLogTask.Source.CAMERA).execute(
                videoId,
                EventLogTask.Action.SHARE,
                timeStamp
        );
        resetClickGuardDelayed(1000);
    }


    /**
     * Validates access to cameraRecord. On success it opens launchPlayer at the tapped position;
     * an unauthorized error reopens login, and any other error shows a toast while the activity is
     * still active. Both callbacks schedule the guard reset.
     */
    public void openTimeline(final long position) {
        new CameraAccessValidator(this, new CameraAccessValidator.Listener() {
            @Override
            public void onError(Object error) {
                resetClickGuardDelayed(1000);
                if (Utils.isUnauthorized(error)) {
                   WatchMyVideos.super.reopenLogin();
                    return;
                }
                if (!checkActive("doNotHasPermission")) {
                    return;
                }
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", " notHasPermission");
                        Toast.makeText(WatchMyVideos.this, R.string.not_permission_view_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Camera2 camera) {
                analytics.logTap("rec_timeline_tap");
                resetClickGuardDelayed(1000);
                WatchMyVideos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchPlayer(WatchMyVideos.this, cameraRecord, position, true);
                    }
                });
            }
        }).validate(cameraRecord);
    }

    /**
     * Function to check and request permission
     */
    public boolean checkStoragePermission(int code) {
        // Below API 23 it returns true without asking. Otherwise, if WRITE_EXTERNAL_STORAGE is not
        // granted, it requests both storage permissions with the given code and returns false,
        // leaving the follow-up to onRequestPermissionsResult.
        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            SentryLogger.addBreadcrumb("WatchMyVideos permission external_storage requested");

            requestPermissions(STORAGE_PERMISSIONS, code);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back in landscape only returns to portrait and leaves full screen. A notification launch
        // that is the task root closes and opens the base activity, and any other case sets
        // RESULT_OK before the normal back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            exitFullScreen();
        } else if (isTaskRoot() && fromNotification) {
            finish();
            openBaseActivity();
        } else {
            this.setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Follows the orientation now in effect: portrait leaves full screen and shows the list,
        // and any other orientation enters it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setFullScreenVideo(false);
            exitFullScreen();
        } else {
            videoView.setFullScreenVideo(true);
            enterFullScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_my_videos);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", " created");
        analytics = new AnalyticsTracker(this);

        // Views and imageLoader must exist before setupList builds the adapter over the
        // still-empty adapterItems.
        videoView = findViewById(R.id.my_video_view);
        recyclerList = findViewById(R.id.recycler_list);



        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded; videoView is already set, so onDestroy can still
        // release it.
        if (extras == null) {
            finish();
            return;
        }

        imageLoader = AppConfig.with(this);

        setupList();
        userSession = UserService.getUser(this);

        // A "type" extra marks a notification launch: loadFromBundle does the loading, and
        // rec_access is not logged.
        if (extras.getString("type") != null) {
            analytics.logAccess("rec_notification_acess");
            SentryLogger.applyUserContext(getApplicationContext());

            SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", " open for notification: " + extras.getString("type"));

            loadFromBundle(extras);
            return;
        }
        this.currentVideo = (Video) getIntent().getSerializableExtra("video");
        try {
            // A failing cast is logged and leaves timelapseVideos null, so the list shows only the
            // current video.
            this.timelapseVideos = (ArrayList<Video>) getIntent().getSerializableExtra("listTimelapse");
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "WatchMyVideos");
        }
        loadVideo();
        analytics.logAccess("rec_access");
    }

    @Override
    protected void onDestroy() {
        SentryLogger.addBreadcrumbWithDetail("WatchMyVideos", " destroy");

        super.onDestroy();
        // The receiver exists only after a bind, hence the null check below.
        videoView.release();
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "onDestroy: WatchMyVideos");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000: storage for video download, 1001: storage for screenshot
        switch (requestCode) {
            case 1000:
                if (grantResults.length > 0) {
                    // The download goes ahead only if every result is granted; an empty array, as
                    // after an interrupted request, does nothing.
                    boolean granted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }

                    SentryLogger.addBreadcrumb("WatchMyVideos permission external_storage: " + String.valueOf(granted));

                    if (granted) {
                        WatchMyVideos.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendDownloadLog();
                            }
                        });
                    }
                }
                break;
            case 1001:
                // The screenshot needs only the first result; anything else, including an empty
                // array, shows permission_required.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(this, R.string.permission_required, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto timelapse videos are not resumed here; other videos resume the playback paused in
        // onPause.
        if (!autoTimelapse) {
            videoView.resume();
        }
    }

    /**
     * Enqueues the URL with DownloadManager into the public Downloads directory. The file name is
     * the title plus the extension of the URL's file, query left out. Example: title "Gate" with
     * ".../clip.mp4?sig=1" gives "Gate.mp4". Below API 29 the file goes into an <app name>/videos
     * subfolder.
     */
    public void downloadVideo(final String url, final String title) {
        try {
            if (!isActive()) {
                return;
            }

            analytics.logTap("rec_save_tap");

            // Stored in the field so the completion receiver can query it; a null service is
            // stored too, and the receiver then ignores broadcasts.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                SentryLogger.captureWarning("WatchMyVideos Problem to initiate download", new IllegalStateException());
                showDownloadError(R.string.error_download);
                return;
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            fileName = title + (extension.isEmpty() ? "" : "." + extension);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // subFolder is set only here and never cleared, so it keeps this value for later
                // calls.
                subFolder = File.separator + getString(R.string.app_name) + File.separator + "videos";
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(downloadFolder + subFolder, fileName);
            // The returned id replaces any earlier downloadId, and the receiver follows only this
            // one.
            downloadId = downloadManager.enqueue(request);

            SentryLogger.addBreadcrumb("WatchMyVideosDownloading video to mobile");
        } catch (IllegalStateException e) {
            showDownloadError(R.string.error_download);

            if (firstDownloadError){
                firstDownloadError = false;
                SentryLogger.captureWarning("WatchMyVideos Error to get download", e);
            }
        }
    }

    /**
     * Per-download file name, base folder and subfolder; downloadVideo sets them, and they stay in
     * these fields between calls.
     */
    private String fileName = "";
    private String downloadFolder = Environment.DIRECTORY_DOWNLOADS;
    private String subFolder = "";
}
