/*
 * Plays one camera's live stream or recorded timeline in a CameraView and handles the view's user
 * actions: screenshots, clip download, panic alert, sharing, chat, settings, audio and
 * orientation. onCreate builds the device from either a serialized camera extra or a notification
 * bundle, and then startCamera prepares the view, starts the stream and asks CameraStatusTask for
 * the camera's status. buildCameraViewConfig turns the shared fields device, factory, isLive,
 * deviceLoaded and startTimeNotification into the view's config, and it is rebuilt after each
 * status result. For some brands, tutkCallback handles connection-level events: the wrong-password
 * fallback, password changes, firmware discovery and firmware update progress. Push messages are
 * filtered by the camera on screen before they reach the inherited dispatch.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellaren.AppConfig;
import com.ellaren.ImageLoader;
import com.ellaren.api.DeviceBrand;
import com.ellaren.api.ImageListener;
import com.ellaren.api.ResultCode;
import com.ellaren.chat.listener.CredentialsCallback;
import com.ellaren.chat.listener.LoginCallback;
import com.ellaren.chat.listener.ServiceCallback;
import com.ellaren.chat.task.EventLogTask;
import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.Camera2;
import com.ellaren.model.User2;
import com.ellaren.task.CameraStatusTask;
import com.ellaren.task.ChangePasswordTask;
import com.ellaren.task.FirmwareUpdateChecker;
import com.ellaren.ui.view.download.callback.DownloadCallback;
import com.ellaren.ui.view.download.VideoDownloadTask;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.ViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ServiceCallTask;
import com.ellaren.util.StringUtils;
import com.ellaren.util.TimeUtils;
import com.ellaren.videodownload.VideoDownloadDialog;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.RemoteMessage;
import com.solucoes.clean.R;
import com.tutk.IOTC.Packet;
import com.alvobex.controller.CameraControllerListener;
import com.alvobex.controller.CameraInfo;
import com.alvobex.controller.CameraView;
import com.alvobex.controller.CameraViewConfig;
import com.alvobex.controller.UserInfo;
import com.alvobex.player.TutkConnection;
import com.alvobex.timeline.model.TimelinePreview;
import app.firmware.FirmwareUpdateDialog;
import easycam.utils.CameraStatusUtils;
import app.tutk.CameraEventHandler.CameraListener;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Calls such as isActive, checkActive, tryAcquireClick, resetClickGuardDelayed, reopenLogin,
 * createCameraShortcut, openBaseActivity and dispatchPush are not declared here, so they come from
 * WhitelabelActivity or its ancestors.
 */
public class PlayerEasyCamActivity extends WhitelabelActivity {

    /**
     * The camera being shown. It is set in onCreate or loadFromNotification and replaced when a
     * password change saves a new Camera2. Most methods dereference it without a null check, so it
     * must be set before startCamera runs.
     */
    private Camera2 device = null;
    private User2 currentUser;
    private CameraView cameraView;
    private TutkConnection tutkConnection;
    private AnalyticsTracker analytics;
    /**
     * Brand string compared against DeviceBrand values. It selects the view brand, the settings
     * screen, the thumbnail capture and whether configuration results are read in
     * onActivityResult.
     */
    private String factory;
    private CountDownTimer retryTimer = null;
    private VideoDownloadDialog downloadDialog;
    private FirmwareUpdateChecker firmwareUpdateChecker;
    private FirmwareUpdateDialog updateDialog;
    /**
     * Set in onStart and cleared in onStop, except while EasycamSettingsActivity reports itself
     * visible.
     */
    public static boolean isActivityStarted = false;
    public static int settingsCameraId = 0;
    /**
     * Both are set only in onActivityResult: the flag for request 1003 returning RESULT_OK with
     * data, and the intent holds that data or null.
     */
    private boolean hasConfigResult = false;
    private Intent configResultIntent = null;
    /**
     * isResumed gates the firmware prompt. deviceLoaded is true only on the notification path,
     * where it makes the config editable and sends back-press to the base activity.
     * notificationPending pauses playback while the notification screen is open. notificationShown
     * keeps that screen to a single launch.
     */
    private boolean isResumed, deviceLoaded = false, notificationPending = false, notificationShown = false;
    /**
     * currentVersion comes from the camera's info packet, while latestVersion and updateAddress
     * come from the firmware checker. An empty updateAddress means no checker result has been
     * handled yet.
     */
    private String currentVersion = "", updateAddress = "", latestVersion = "";
    private ImageLoader imageLoader;
    /**
     * Requested with code 1001 for screenshots, and the result is handled in
     * onRequestPermissionsResult.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Requested with code 1002 when audio is switched on.
     */
    private static String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Overlay views that show timeline loading, timeline errors and plan or permission messages
     * over the player.
     */
    private LinearLayout timelineMessageLayout;
    private RelativeLayout timelineStatusLayout;
    private ProgressBar timelineProgressBar;
    private TextView loadingMessageText;
    private ImageView timelineErrorImage;
    private ImageView messageImage;
    private TextView topMessageText;
    private TextView downMessageText;
    /**
     * Derived in startCameraStream from the device mode "aovivo". In live mode playback is
     * disabled, timeline requests are ignored and status errors do not start a retry countdown.
     */
    private boolean isLive;
    private boolean openedFromShortcut = false;
    /**
     * Prevents overlapping retry countdowns. It is set when a countdown starts and cleared only
     * when a CameraStatusTask result arrives.
     */
    private boolean isLoadingTimeline = false;
    /**
     * Prevents a second ChangePasswordTask while one is open. It is cleared on a saved camera or
     * on failure, but not on an unauthorized result.
     */
    private boolean isChangingPassword = false;
    /**
     * Playback start time from the launching extras. buildCameraViewConfig uses it only when the
     * config is in playback, and uses 0 otherwise.
     */
    private long startTimeNotification = 0L;

    /**
     * Receives every CameraView user event. startCameraStream registers it before the stream
     * starts.
     */
    private CameraControllerListener controllerListener = new CameraControllerListener() {
        @Override
        public void onStateChanged(boolean isPlaying) {
        }

        @Override
        public void onTimeChanged(long elapsedTime) {
        }

        @Override
        public void onVisibilityChanged(boolean isShowing) {
            if (isShowing) {
                // While the notification screen launched by openNotificationActivity is open,
                // showing the controls pauses playback again.
                if (notificationPending) cameraView.pause();
            }
        }

        @Override
        public void onTimelineRequested() {
            if (isLive) return;
            startTimelineCountdown();
        }

        @Override
        public void onTimelineData(List<TimelinePreview> previews) {
            try {
                if (!isActive()) return;
                // Only ZOWEE cameras take their thumbnail from timeline previews.
                if (!factory.equals(DeviceBrand.ZOWEE.toString())) return;
                runOnUiThread(() -> {
                    // A thumbnail is only filled in when the stored one is empty, using the first
                    // preview. The camera is then saved through CameraService so the list screens
                    // see it.
                    if (device != null && Utils.validateStringEmpty(device.getThumbnail()) && previews != null && !previews.isEmpty()) {
                        device.setThumbnail(previews.get(0).getThumbnail());
                        CameraService.addCamera(PlayerEasyCamActivity.this, device);
                    }
                });
            } catch (Exception ignore) {}
        }

        @Override
        public void onDownloadTap(Calendar selectedDate) {
            showDownloadDialog(selectedDate);
        }

        @Override
        public void onScreenshotTap() {
            // Before API 23, storage permission is granted at install time, so the screenshot runs
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(PlayerEasyCamActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // On a grant, onRequestPermissionsResult case 1001 takes the screenshot, so
                    // the tap is not lost.
                    requestPermissions(storagePermissions, 1001);
                } else {
                    takeScreenshot();
                }
            } else {
                takeScreenshot();
            }
        }

        @Override
        public void onSelectDayTap() {
            if (analytics != null)
                analytics.logTap("cam_selectDay_tap");
        }

        @Override
        public void onSpeedTap() {
            analytics.logTap("cam_speed_tap");
            hideSystemUi();
            super.onSpeedTap();
        }

        @Override
        public void onShareTap() {
            if (!isActive()) return;
            // A true result from the inherited click guard drops the tap. The guard is released
            // 1000 ms after the share screen starts.
            if (tryAcquireClick()) return;

            runOnUiThread(() -> {
                Intent intent = new Intent(PlayerEasyCamActivity.this, SharedCameraActivity.class);
                intent.putExtra("id_camera", device.getCameraId());
                startActivityForResult(intent , 1050);
                resetClickGuardDelayed(1000);
            });
        }

        @Override
        public void onExpandTap() {
            analytics.logTap("cam_expand_tap");
            // Forces landscape. onConfigurationChanged then applies the full-screen layout once
            // the rotation happens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setPortraitLayout();
        }

        @Override
        public void onPanicTap() {
            sendPanicWithLocation();
        }

        @Override
        public void onFullScreenTap() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // Portrait is forced at first, and after 5000 ms the orientation is handed back to the
            // sensor so the user can rotate again.
            new Handler().postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR), 5000);
            setFullScreenLayout();
        }

        @Override
        public void onAudioToggled(boolean enabled) {
            analytics.logTap("cam_audio_tap");
            if (enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            PlayerEasyCamActivity.this,
                            Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED) {
                        // Audio stays off when permission is missing. A later grant in case 1002
                        // does not switch it on, so the user has to toggle again.
                        requestPermissions(audioPermissions, 1002);
                        return;
                    }
                }
                cameraView.enableAudio();
            } else {
                cameraView.disableAudio();
            }
        }

        @Override
        public void onChatTap() {
            analytics.logAccess("cam_chat_tap");
            Intent intent = new Intent(PlayerEasyCamActivity.this, ChatListActivity.class);
            intent.putExtra("CAMERA_ID", device.getCameraId());
            intent.putExtra("CAMERA_TITLE", device.getName());
            startActivity(intent);
        }

        @Override
        public void onSettingsTap() {
            analytics.logAccess("cam_config_tap");
            SentryLogger.addBreadcrumb("PlayerEasycamActivty  startactivity EasycamSettingsActivity");
            Intent intent;
            Bundle extras = new Bundle();
            // ZOWEE opens EasycamSettingsActivity with the camera reloaded from CameraService plus
            // the firmware versions and update address. Other brands open CameraConfigActivity
            // with Parcels-wrapped values, and their extras bundle stays empty.
            if (factory.equals(DeviceBrand.ZOWEE.toString())) {
                intent = new Intent(PlayerEasyCamActivity.this, EasycamSettingsActivity.class);
                Camera2 camera = CameraService.getCameraById(PlayerEasyCamActivity.this, device.getCameraId());
                extras.putSerializable("MYEASYCAMDEVICE", camera);
                extras.putString("MYVERSION", currentVersion);
                extras.putString("MYVERSIONUPDATE", latestVersion);
                extras.putString("MYADDRESSUPDATE", updateAddress);
                extras.putBoolean("IS_CAMERA_OWNER", isCameraOwner());
            } else {
                intent = new Intent(PlayerEasyCamActivity.this, CameraConfigActivity.class);
                intent.putExtra("camera_id", Parcels.wrap(device.getCameraId()));
                intent.putExtra("camera_name", Parcels.wrap(device.getName()));
                intent.putExtra("camera_owner", Parcels.wrap(isCameraOwner()));
            }

            intent.putExtras(extras);
            // onActivityResult reads the returned configuration for request 1003 only for ZOWEE.
            startActivityForResult(intent, 1003);
        }

        @Override
        public void onCameraInfoChanged(CameraInfo cameraInfo) {}

        @Override
        public void onLoginRequired() {
            reopenLogin();
        }

        @Override
        public void onPermissionDenied() {
            if (!checkActive("PlayerEasycamActivty  notHasPermission")) return;

            runOnUiThread(() -> Toast.makeText(PlayerEasyCamActivity.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onBackTap() {
            onBackPressed();
        }

    };
    
    @Override
    public boolean onSupportNavigateUp() {
        // Calls the base back handling directly, so the landscape and notification handling in
        // this class's onBackPressed is skipped for the toolbar's up button.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("PlayerEasycamActivty  created");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_easycam);
        // Keeps the display on while video plays. Both layout methods set this flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();

        Bundle extras = getIntent().getExtras();
        // Without extras there is no camera to show, so the activity returns RESULT_CANCELED and
        // closes before any view or service is set up.
        if (extras == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        analytics = new AnalyticsTracker(this);
        new SentryLogger(this.getApplicationContext());
        imageLoader = AppConfig.with(this);
        updateDialog = new FirmwareUpdateDialog(this);
        cameraView = findViewById(R.id.cameraView);
        currentUser = UserService.getUser(getApplicationContext());
        timelineMessageLayout = findViewById(R.id.layout_message_timeline);
        timelineStatusLayout = findViewById(R.id.layout_message_timeline_status);
        timelineProgressBar = findViewById(R.id.timeline_progress_bar);
        loadingMessageText = findViewById(R.id.txt_loading_top_message);
        timelineErrorImage = findViewById(R.id.img_timeline_error);
        messageImage = findViewById(R.id.img_message);
        topMessageText = findViewById(R.id.txt_top_message);
        downMessageText = findViewById(R.id.txt_down_message);
        // Launcher shortcuts use the action "CAMERA_SHORTCUT", and they take the notification path
        // below.
        openedFromShortcut = getIntent().getAction() != null && getIntent().getAction().equals("CAMERA_SHORTCUT");

        // Either a "type" extra or a shortcut launch rebuilds the device from bundle fields.
        // Otherwise the full Camera2 is read from the "MYEASYCAMDEVICE" extra.
        if (extras.getString("type") != null || openedFromShortcut) {
            analytics.logAccess("cam_notification_access");
            SentryLogger.applyUserContext(getApplicationContext());
            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " open for notification: " + extras.getString("type"));
            loadFromNotification(extras);
        } else {
            device = (Camera2) extras.getSerializable("MYEASYCAMDEVICE");
            // A missing camera falls back to the DEFAULT brand string.
            factory = device != null ? device.getFactory() : DeviceBrand.DEFAULT.toString();

            if (factory.equals(DeviceBrand.ZOWEE.toString())) {
                // Only this path calls TutkConnection.initialize, and only for ZOWEE.
                TutkConnection.initialize();
            }

            analytics.logAccess("cam_access");
            // A missing "TIMESTARTNOTIFICATION" extra gives 0.
            startTimeNotification = extras.getLong("TIMESTARTNOTIFICATION", 0);
            startCamera();
        }
    }

    /**
     * Rebuilds a Camera2 from notification extras, with the brand defaulting to ZOWEE.
     * restoreFromBundle returns the playback start time. The user owns the camera when their
     * record id equals the parsed "userId" extra, and Integer.parseInt throws if that extra is
     * missing or not numeric.
     */
    private void loadFromNotification(Bundle extras) {
        factory = extras.getString("factory", DeviceBrand.ZOWEE.toString());
        device = new Camera2();
        startTimeNotification = device.restoreFromBundle(extras);
        device.setFactory(factory);
        device.setOwner(currentUser != null && currentUser.getRecordId() == Integer.parseInt(extras.getString("userId")));
        // Marks the notification path. deviceLoaded is passed as the editable flag and changes
        // back-press handling.
        deviceLoaded = true;
        startCamera();
    }

    /**
     * Shows a retry countdown after a status failure or a timeline request. The device is marked
     * disconnected, kept online only for owners, and the view is reconfigured. After 7000 ms the
     * status is requested again, and that request can loop back here on a further error.
     */
    private void startTimelineCountdown() {
        if (!isActive()) return;
        if (isLoadingTimeline) return;
        isLoadingTimeline = true;
        runOnUiThread(() -> {
            device.setConnected(false);
            // With the owner's online flag set, the reapplied config can still reach the camera.
            // Non-owners are shown as offline.
            device.setOnline(isCameraOwner());
            if (cameraView != null) {
                cameraView.applyConfig(buildCameraViewConfig(deviceLoaded), false);
            }
            hideTimeline();
            setTimelineErrorVisible(true);
            retryTimer = new CountDownTimer(7000, 1000) {
                // Ticks arrive roughly once a second from the start of the 7000 ms run, so the
                // label shows 5, 4, 3, 2, 1, 0. The guard then stops any later tick from showing a
                // negative number.
                private int remainingTerm = 5;

                @Override
                public void onTick(long millisUntilFinished) {
                    if (remainingTerm < 0) return;
                    loadingMessageText.setText(getString(R.string.error_loading_timeline, String.valueOf(remainingTerm--)));
                }

                @Override
                public void onFinish() {
                    refreshCameraStatus();
                }
            };
            retryTimer.start();
        });
    }

    /**
     * Sends the panic request through ServiceCallTask with the camera id, the user token and the
     * coordinates, which are null when no location is known. Results are shown as top-centered
     * toasts on the UI thread.
     */
    private void sendPanicAlert(String latitude, String longitude) {
        SentryLogger.addBreadcrumb("Panic send");
        if (!Utils.activityIsActive(this)) return;

        analytics.logTap("cam_panic_tap");
        new ServiceCallTask(new ServiceCallback() {
            @Override
            public void onUnauthorized() {
                reopenLogin();
            }

            @Override
            public void onError(Object message) {
                SentryLogger.addBreadcrumb("Panic failed");
                if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) return;

                String messageString = Utils.getMessageString(message);
                runOnUiThread(() -> {
                    // The three result codes for disabled, missing permission or a public camera
                    // all map to the purchase message. Any other error shows the generic failure.
                    String resultMessage =
                            (messageString.equals(ResultCode.DISABLED_FOR_USER.toString())
                            || messageString.equals(ResultCode.NO_HAS_PERMISSION.toString())
                            || messageString.equals(ResultCode.PUBLIC_CAMERA.toString())
                            ? getResources().getString(R.string.panic_alert_buy)
                            : getResources().getString(R.string.panic_alert_unknow_error));
                    Toast toast = Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                });
            }

            @Override
            public void onSuccess() {
                SentryLogger.addBreadcrumb("Panic spread");
                if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) return;

                runOnUiThread(() -> {
                    // Lets the view mark the panic button as already sent.
                    cameraView.markPanicSent();
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.panic_alert_sent), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                });
            }
        }).execute(
                getApplicationContext(),
                device.getCameraId(),
                currentUser.getToken(),
                latitude,
                longitude
        );
    }

    /**
     * The user's own "allow send location" setting is checked first. On API 23 and later both fine
     * and coarse location must also be granted, otherwise the alert goes without coordinates.
     */
    private boolean hasLocationPermission() {
        boolean allow = currentUser.isAllowSendLocation();
        if (allow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allow = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return allow;
    }

    /**
     * Each call sends exactly one alert: with the last known coordinates, or with nulls when there
     * is no permission, no cached location or a lookup failure.
     */
    public void sendPanicWithLocation() {
        runOnUiThread(() -> {
            if (hasLocationPermission()) {
                LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, location -> {
                    String latitude = null, longitude = null;
                    // getLastLocation can succeed with a null location when none is cached, so the
                    // alert then goes without coordinates.
                    if (location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                    sendPanicAlert(latitude, longitude);
                }).addOnFailureListener(this, e -> {
                    e.printStackTrace();
                    sendPanicAlert(null, null);
                });
            } else {
                sendPanicAlert(null, null);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources and not from newConfig. Portrait leaves
        // full screen and any other orientation enters it.
        boolean isInPortraitOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isInPortraitOrientation) {
            cameraView.setFullScreen(false);
            setPortraitLayout();
        } else {
            cameraView.setFullScreen(true);
            setFullScreenLayout();

        }
    }

    /**
     * Leaves full screen by clearing both fullscreen window flags. The overlay message is then
     * refreshed using isLive and the view's playback flag as the allowed argument.
     */
    private void setPortraitLayout() {
        if (getWindow() == null || !isActive()) return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (cameraView != null && cameraView.getParameters() != null) {
            runOnUiThread(() -> setLivePlanMessage(isLive, cameraView.getParameters().isPlayback()));
        }

    }

    /**
     * Sticky immersive mode hides the status and navigation bars until the user swipes, and they
     * hide again on their own. Several handlers call this again after dialogs, because dialogs can
     * bring the bars back.
     */
    private void hideSystemUi() {
        if (!isActive()) return;

        if (getWindow() != null && getWindow().getDecorView() != null) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * setLivePlanMessage(false, true) hides both the message image and the message layout, so full
     * screen shows only video.
     */
    private void setFullScreenLayout() {
        if (getWindow() == null || !isActive()) return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        runOnUiThread(() -> setLivePlanMessage(false, true));
    }

    /**
     * The device's owner flag, or the result of hasCameraAccess(false).
     */
    private boolean isCameraOwner() {
        return device.isOwner() || hasCameraAccess(false);
    }

    private boolean hasCameraAccess(boolean connectionError) {
        return false;
    }

    /**
     * Builds the view config from current state. As a side effect it registers tutkCallback on the
     * view for ZOWEE and INTELBRAS_IC3. Any brand not listed maps to Brand.DEFAULT.
     */
    private CameraViewConfig buildCameraViewConfig(boolean changePassword) {
        CameraViewConfig.Brand brand = factory.equals(DeviceBrand.ZOWEE.toString())
                ? CameraViewConfig.Brand.ZOWEE : factory.equals(DeviceBrand.INTELBRAS_IC3.toString())
                ? CameraViewConfig.Brand.INTELBRAS_IC3
                : factory.equals(DeviceBrand.HIKVISION.toString())
                ? CameraViewConfig.Brand.HIKVISION
                : CameraViewConfig.Brand.DEFAULT;

        CameraViewConfig config = new CameraViewConfig();

        config.setServerUrl("https://video-portal.example");
        config.setImageLoader(imageLoader);
        config.setBrand(brand);
        // Playback needs a non-live camera that is also allowed.
        config.setPlaybackEnabled(!isLive && device.isAllowed());
        config.setAutoStart(true);
        config.setRecordEnabled(device.isRecordEnabled());
        // Motion and logo options also depend on the white-label chat and panic switches, not only
        // on the camera.
        config.setMotionEnabled(WhiteLabelService.isChatEnabled(getApplicationContext()) && device.isMotionEnabled());
        config.setStatusEnabled(true);
        config.setLogoEnabled(WhiteLabelService.isPanicEnabled(getApplicationContext()));

        /** Botões **/
        config.setMenuEnabled(false); // desabilitado em todas as fábricas
        config.setHomeEnabled((!config.isPlayback() || !device.isRecordEnabled())); // ativado no live e desativado no timeline caso tenha gravação
        config.setSupportEnabled(!config.isPlayback()); // não habilitado para timeline
        config.setTopbarEnabled(!config.isPlayback()); // desabilitado para timeline
        config.setSeekEnabled(!config.isSeekable());
        config.setBottomEnabled(!config.isBottomEnabled());

        // Starting from the notification time only makes sense in playback, so live starts at 0.
        config.setStartTime(config.isPlayback() ? startTimeNotification : 0);
        // The parameter arrives as deviceLoaded from every caller in this class, so only
        // notification launches get an editable config.
        config.setEditable(changePassword);
        config.setOwner(isCameraOwner());

        // These two brands connect with uid, password and username, and tutkCallback receives
        // their connection events. Other brands connect with secret, IP and port and use a
        // non-fullscreen layout.
        if (factory.equals(DeviceBrand.ZOWEE.toString()) || factory.equals(DeviceBrand.INTELBRAS_IC3.toString())) {
            config.setFullscreen(true);
            cameraView.setTutkCallback(tutkCallback);

            config.setCameraInfo(new CameraInfo(
                    device.getCameraId(),
                    device.getUid(),
                    device.getName(),
                    false,
                    device.isShared(),
                    device.getMode(),
                    null,
                    device.getPassword(),
                    device.getUsername()
            ));
        } else {
            config.setFullscreen(false);
            config.setCameraInfo(new CameraInfo(
                    device.getCameraId(),
                    device.getUid(),
                    device.getName(),
                    device.getSecret(),
                    device.isShared(),
                    device.getMode(),
                    device.getIp(),
                    device.getPort()
            ));
        }

        // Carries the user's token and live and playback permissions, which the view checks on its
        // own.
        config.setUserInfo(new UserInfo(
                currentUser.getRecordId(),
                currentUser.getToken(),
                currentUser.getPermissions().isLiveAllowed(),
                currentUser.getPermissions().isPlaybackAllowed()
        ));

        return config;
    }

    /**
     * Opens the clip-range dialog behind the click guard. The guard is released after 2000 ms
     * whether or not showing succeeds. A chosen range is first checked against the view's recorded
     * video, then downloaded with VideoDownloadTask using the camera id, title and
     * epoch-millisecond bounds.
     */
    private void showDownloadDialog(Calendar date) {
        if (!isActive()) return;
        if (tryAcquireClick()) return;

        analytics.logAccess("cam_download_tap");
        DateRangeListener.ResultListener listener = new DateRangeListener.ResultListener() {

            @Override
            public void onDownloadRequested(String cameraTitle, Calendar startDate, Calendar endDate) {
                // Verifica se existe vídeo para baixar
                if (!cameraView.hasVideoInRange(startDate.getTimeInMillis(), endDate.getTimeInMillis())) {
                    SentryLogger.addBreadcrumb("PlayerEasycamActivty  not has video to download");
                    if (!isActive()) return;

                    runOnUiThread(() -> Toast.makeText(PlayerEasyCamActivity.this, R.string.video_file_not_found, Toast.LENGTH_SHORT).show());
                    return;
                }

                SentryLogger.addBreadcrumb("PlayerEasycamActivty  download selected");
                hideSystemUi();
                new VideoDownloadTask(new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isActive()) return;

                        runOnUiThread(() -> {
                            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " download granted");
                            if (getResources() != null) {
                                Toast.makeText(PlayerEasyCamActivity.this, getResources().getString(R.string.video_file_saved), Toast.LENGTH_SHORT).show();
                            }

                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            // The field is cleared so onPause does not dismiss a dialog that is
                            // already gone.
                            downloadDialog = null;
                            if (analytics != null)
                                analytics.logAccess("createRec_created");
                        });

                    }

                    @Override
                    public void onPermissionDenied(String message) {
                        runOnUiThread(() -> {
                            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " lost permission " + message);
                            // A permission loss during download also stops any recording running
                            // in the view.
                            cameraView.stopRecording();
                            Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(() -> {
                            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " download error " + message);
                            Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onUnauthorized() {
                        reopenLogin();
                    }
                }).execute(
                        getApplicationContext(),
                        device.getCameraId(),
                        cameraTitle,
                        startDate.getTimeInMillis(),
                        endDate.getTimeInMillis()
                );

            }

            @Override
            public void onCancelled() {
                SentryLogger.addBreadcrumb("PlayerEasycamActivty  download canceled");
                hideSystemUi();
            }
        };

        Resources res = this.getResources();
        downloadDialog = VideoDownloadDialog.newInstance(
                date,
                res.getString(R.string.save_video),
                res.getString(R.string.start_date),
                res.getString(R.string.end_date),
                res.getString(R.string.ok),
                res.getString(R.string.cancel_uppercase),
                res.getString(R.string.before),
                res.getString(R.string.next),
                res.getString(R.string.empty_edit_text),
                10,
                true,
                listener
        );

        // Not cancelable, so the dialog closes only through its own buttons. Cancel reaches
        // onCancelled, which re-hides the system bars.
        downloadDialog.setCancelable(false);

        // Fragment transactions can throw when state is already saved, and such a failure is
        // ignored so the tap just does nothing.
        try {
            SentryLogger.addBreadcrumb("PlayerEasycamActivty  start view download");
            downloadDialog.show(getSupportFragmentManager(), "Download");
        } catch (Exception ignore) {
        }

        resetClickGuardDelayed(2000);
    }

    /**
     * Starts the password change task once at a time. A saved Camera2 replaces device and
     * reconnects with the new credentials. A response of any other type leaves isChangingPassword
     * set.
     */
    private void showChangePasswordDialog() {
        if (isChangingPassword) return;
        SentryLogger.logBreadcrumbOnly("Iniciou a troca de senha");

        isChangingPassword = true;
        new ChangePasswordTask(
                this,
                device,
                new LoginCallback() {
                    @Override
                    public void onCameraSaved(Object response) {
                        if (response instanceof Camera2) {
                            device = (Camera2) response;
                            reconnectCamera();
                            isChangingPassword = false;
                        }
                    }

                    @Override
                    public void onSaveFailed(String message) {
                        isChangingPassword = false;
                    }

                    @Override
                    public void onUnauthorized() {
                        reopenLogin();
                    }
                }
        );
    }

    private void showSnackbar(int message) {
        Snackbar.make(this.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The order matters: the view is prepared before the stream starts, and the status request
     * then reapplies the config once the server answers.
     */
    private void startCamera() {
        cameraView.prepare();
        startCameraStream(deviceLoaded);
        refreshCameraStatus();
    }

    /**
     * Requests camera status while showing a message in live mode or a loading overlay in
     * playback. Success reapplies the config, and may launch the notification screen once for
     * PLATE or OBJECT_DETECTION AI settings with a non-empty value. Errors lead to login, a retry
     * countdown or a no-permission dialog.
     */
    private void refreshCameraStatus() {
        if (isLive) {
            setLivePlanMessage(isLive, device.isAllowed());
        } else {
            hideTimeline();
            setTimelineLoading(true);
        }

        new CameraStatusTask(this, new CameraStatusTask.StatusCallback() {
            @Override
            public void onSuccess(Camera2 changeDevice) {
                hideTimeline();
                // Clearing this lets a later timeline request or error start a new countdown.
                isLoadingTimeline = false;
                if (cameraView != null) {
                    cameraView.applyConfig(buildCameraViewConfig(deviceLoaded), true);
                }

                if (isLive) setLivePlanMessage(isLive, changeDevice.isAllowed());
                if (!notificationShown && changeDevice.getAiConfig() != null &&
                        (changeDevice.getAiConfig().getType().equals("PLATE") ||
                                changeDevice.getAiConfig().getType().equals("OBJECT_DETECTION")) &&
                        !Utils.validateStringEmpty(changeDevice.getAiConfig().getValue())) {
                    openNotificationActivity();
                }
            }

            @Override
            public void onError(Object error) {
                if (!checkActive("PlayerEasycamActivty  notHasPermission")) return;
                if (Utils.isUnauthorized(error)) {
                    reopenLogin();
                } else {
                    isLoadingTimeline = false;
                    if (isLive) return;
                    // Network and server failures are retried, and so is any error for an owner.
                    // Other users get a blocking dialog whose OK leaves the screen.
                    if (Utils.isServerError(error) || Utils.isInternetError(error) || device.isOwner()) {
                        startTimelineCountdown();
                    } else {
                        runOnUiThread(() -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerEasyCamActivity.this, DialogFactory.getDialogTheme());
                            builder.setMessage(R.string.not_has_permission_view_camera);
                            builder.setNeutralButton(R.string.ok, (dialogInterface, i) -> onBackPressed());
                            builder.setCancelable(false);
                            builder.show();
                            hideTimeline();
                        });
                    }
                }
            }
        }).load(device);
    }

    /**
     * Starts the stream with a freshly built config. On API 25 and later, when not launched from a
     * shortcut, the thumbnail is loaded through Glide with full disk caching to create a launcher
     * shortcut, falling back to the placeholder icon if the load is cancelled.
     */
    private void startCameraStream(boolean changedPassword) {
        if (!isActive()) return;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !openedFromShortcut) {
            ViewHelper.loadBitmapWithCallback(imageLoader, device.getThumbnail(), DiskCacheStrategy.ALL, new ImageListener() {
                @Override
                public void onCancel() {
                    createCameraShortcut(device, R.mipmap.placeholder_camera, PlayerEasyCamActivity.class);
                }

                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    createCameraShortcut(device, bitmap, PlayerEasyCamActivity.class);
                }
            });
        }

        SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " startCamera: " + device.getCameraId() + " Factory: " + device.getFactory());
        hideSystemUi();

        // The mode string "aovivo" selects live. Any other mode is playback, including when the
        // thumbnail is ignored.
        isLive = device.getMode().equals("aovivo");
        CameraViewConfig config = buildCameraViewConfig(changedPassword);

        if (isLive) {
            setLivePlanMessage(isLive, device.isAllowed());
        }

        // The activity may have become inactive while the config was built, so it closes instead
        // of starting a stream on a dead view.
        if (!isActive()) {
            finish();
            return;
        }

        // The listener is set before startStream so no early event is missed.
        cameraView.setListener(controllerListener);
        cameraView.startStream(config);
    }

    /**
     * Rebuilds the connection with the device's current credentials. It disconnects by uid,
     * connects again with name, uid, password and username, then asks the view to reconnect. It
     * returns false without doing anything when the view has no connection, which onWrongPassword
     * treats as a failed fallback.
     */
    private boolean reconnectCamera() {
        SentryLogger.logBreadcrumbOnly("Forçando a desconeçao");
        this.tutkConnection = cameraView.getTutkConnection();
        if (this.tutkConnection == null) return false;

        this.tutkConnection.disconnect(device.getUid(), true);
        SentryLogger.logBreadcrumbOnly("Inicializando objetos");

        this.tutkConnection.connect(
                device.getName(),
                device.getUid(),
                device.getPassword(),
                device.getUsername()
        );

        if (cameraView != null) {
            SentryLogger.logBreadcrumbOnly("Forcando a reconeçao");
            cameraView.reconnect();
        }

        return true;
    }

    /**
     * Connection-level events for ZOWEE and INTELBRAS_IC3 cameras, registered on the view by
     * buildCameraViewConfig. Handlers with empty bodies ignore their events.
     */
    private CameraListener tutkCallback = new CameraListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onAudioChanged(boolean success) {

        }

        @Override
        public void onInfraRedChanged(boolean success) {

        }

        @Override
        public void onLedWifiChanged(boolean success) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onConnectFailed(boolean isAuthError) {

        }

        @Override
        public void onReconnectRequested() {

        }

        @Override
        public void onStreamStarted() {

        }

        @Override
        public void onFpsChanged(int fpsMode) {

        }

        @Override
        public void onVideoModeChanged(int resolution) {

        }

        @Override
        public void onVideoParams(byte[] bytes) {

        }

        @Override
        public void onWrongPassword() {
            // On a wrong password, the username falls back to "admin" and the connection is
            // retried. If the username already was "admin" or no TUTK connection exists, the
            // view's callback receives an authentication failure.
            boolean fallback = !device.getUsername().equals("admin");
            if (fallback) {
                device.setUsername("admin");
            }

            if (!(fallback && reconnectCamera()) && cameraView.getTutkCallback() != null) {
                cameraView.getTutkCallback().onConnectFailed(true);
            }
        }

        // For owners only, it reads the camera's uid from the first 16 bytes and its firmware
        // version from the int at offset 32. It then starts a single firmware lookup per activity.
        // camInfo must hold at least 16 bytes or arraycopy throws.
        @Override
        public void onCameraInfo(byte[] camInfo) {
            if (camInfo == null) return;
            if (!isCameraOwner()) return;
            if (cameraView != null) tutkConnection = cameraView.getTutkConnection();
            if (tutkConnection == null) return;

            byte[] bytes = new byte[16];
            System.arraycopy(camInfo, 0, bytes, 0, 16);
            String camUid = StringUtils.bytesToString(bytes);

            currentVersion = FirmwareUpdateDialog.formatVersion(Packet.byteArrayToInt_Little(camInfo, 32));
            // The checker is created once, so later info packets only refresh currentVersion.
            if (firmwareUpdateChecker == null) {
                firmwareUpdateChecker = new FirmwareUpdateChecker(getApplicationContext(), new CredentialsCallback() {
                    @Override
                    public void onFirmwareFound(String model, String version, String url) {
                        if (!Utils.activityIsActive(PlayerEasyCamActivity.this)) return;

                        runOnUiThread(() -> {
                            // An empty version or the literal "null" means no version is known.
                            // A non-empty updateAddress means a result was already handled, so
                            // the prompt appears at most once.
                            if (version.length() == 0 || version.equals("null")) return;
                            if (updateAddress.length() != 0) return;

                            // These are stored before the resumed check. A result that arrives
                            // while the activity is paused therefore still blocks every later
                            // prompt at the check above.
                            updateAddress = url;
                            latestVersion = version;
                            
                            hasCameraAccess(true);
                            if (!latestVersion.equals(currentVersion) && isResumed) {
                                SentryLogger.addBreadcrumb("PlayerEasycamActivty  exist update from device");
                                if (isFinishing() || updateDialog == null)
                                    return;

                                updateDialog.showUpdatePrompt(
                                        latestVersion,
                                        (dialogInterface, i) -> {
                                            analytics.logAccess("cam_update_tap");
                                            SentryLogger.addBreadcrumb("PlayerEasycamActivty  start update easycam");
                                            // Starts the firmware update at the checker's address.
                                            // Progress then arrives in onUpdateProgress and the
                                            // result in onRecordData.
                                            tutkConnection.startUpdate(updateAddress);
                                        },
                                        (dialogInterface, i) -> runOnUiThread(() -> hideSystemUi())
                                );
                            }
                        });

                    }

                    @Override
                    public void onUnauthorized() {
                        reopenLogin();
                    }
                });

                // Looks up firmware with the uid read from the packet and the uid reported by the
                // connection's device info.
                firmwareUpdateChecker.execute(camUid, tutkConnection.getDeviceInfo().getUid());
            }
        }

        // For owners, a motion event while the username is still "admin" opens the password
        // change.
        @Override
        public void onMotionDetected(int motionDetection) {
            if (!isCameraOwner()) return;
            if (device != null && device.getUsername().equals("admin")) {
                showChangePasswordDialog();
            }
        }

        @Override
        public void onStatusData(byte[] statusData) {
            // Only logs byte 4 of the status data, so the array needs at least five bytes.
            if (statusData == null) return;

            SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE STARTED: " + (statusData[0x4]));
            SentryLogger.addBreadcrumb("FIRMWARE - UPDATE STARTED: " + (statusData[0x4]));
        }

        @Override
        public void onPasswordChanged(boolean success) {
            // A failed change puts the username back to "admin" and opens the change dialog again.
            if (!success) {
                device.setUsername("admin");
                showChangePasswordDialog();
            }
        }

        // Handles the firmware update result only while the progress dialog is showing. Null
        // closes the progress with the error flag. Otherwise byte 4 is the result code: a negative
        // code closes with the error flag, and zero or more shows a finished dialog and checks the
        // camera again after 3000 ms.
        @Override
        public void onRecordData(byte[] status) {
            if (status == null) {
                if (updateDialog.progressDialog == null || !updateDialog.progressDialog.isShowing()) {
                    return;
                }

                updateDialog.hideProgress(true, true);
                return;
            }

            byte result = status[0x4];

            SentryLogger.addBreadcrumb("PlayerEasycamActivty  firmware update finished, code: " + result);
            SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE FINISHED: " + result);

            if (updateDialog.progressDialog != null && updateDialog.progressDialog.isShowing()) {
                updateDialog.hideProgress(true, false);
                if (result >= 0) {
                    updateDialog.createDialog(
                            getString(R.string.finish_update),
                            0,
                            true,
                            false
                    ).show();

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            cancel();
                            // Stays -1 when the connection has no device info, which falls into
                            // the offline branch below.
                            int newVersion = -1;
                            try {
                                if (tutkConnection.getDeviceInfo() != null) {
                                    newVersion = CameraStatusUtils.getCameraStatus(tutkConnection.getDeviceInfo().getUid());
                                }
                            } catch (Exception ignore) {
                                // If the status check throws, the screen closes and no result
                                // dialog is shown.
                                runOnUiThread(() -> finish());
                                return;
                            }

                            int finalNewVersion = newVersion;
                            runOnUiThread(() -> {
                                updateDialog.hideProgress(true, false);
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerEasyCamActivity.this, DialogFactory.getDialogTheme());
                                // Both branches treat the update as applied, so the settings
                                // screen receives the new version.
                                currentVersion = latestVersion;
                                if (finalNewVersion >= 0) {
                                    SentryLogger.addBreadcrumb("PlayerEasycamActivty  update finish");
                                    builder.setMessage(getString(R.string.ended_update));
                                    builder.setNegativeButton(R.string.close, (dialogInterface, i) -> hideSystemUi());
                                    if (cameraView != null) {
                                        // A camera that answered after the update is reconnected
                                        // so the stream resumes. An offline camera's dialog closes
                                        // the screen instead.
                                        cameraView.reconnect();
                                    }
                                } else {
                                    SentryLogger.addBreadcrumb("PlayerEasycamActivty  update finish camera offline");
                                    builder.setMessage(getString(R.string.offline_camera));
                                    builder.setNegativeButton(R.string.close, (dialogInterface, i) -> finish());
                                }

                                builder.setCancelable(false);
                                builder.show();
                            });
                        }
                    }, 3000);
                } else {
                    updateDialog.hideProgress(true, true);
                }
            }
        }

        // The first progress event turns the indeterminate dialog into an update message. For
        // example 0 to 99 only move the bar, and 100 switches the text to the install message.
        @Override
        public void onUpdateProgress(int progress) {
            if (updateDialog.progressDialog != null && updateDialog.progressDialog.isShowing()) {
                if (updateDialog.progressDialog.isIndeterminate()) {
                    updateDialog.updateProgressMessage(getString(R.string.update_camera), false, false);
                }
                updateDialog.progressDialog.setProgress(progress);

                if (progress == 100) {
                    updateDialog.updateProgressMessage(getString(R.string.install_new_version), true, false);
                }
            }
            SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE PROGRESS STATUS: " + progress);
            SentryLogger.addBreadcrumb("FIRMWARE - UPDATE PROGRESS STATUS: " + progress);
        }
    };

    /**
     * Case 1001 takes the screenshot on a grant and shows a toast otherwise, including when the
     * request was interrupted and grantResults is empty. Case 1002 only shows a toast on an
     * explicit denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case 1002: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.permission_required), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves the current frame as a PNG under the public Downloads folder in "<app name>/moments",
     * logs a PRINT_SCREEN event and registers the file with the gallery. Any exception gives a
     * failure snackbar, and the click guard is released after 100 ms in every case.
     */
    private void takeScreenshot() {
        if (tryAcquireClick()) return;

        analytics.logTap("cam_shot_tap");
        SentryLogger.addBreadcrumb("PlayerEasycamActivty  take camera screenshot");
        try {
            String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + "/" + getString(R.string.app_name) + "/moments";

            File folder = new File(folderName);
            boolean success = true;
            if (!(folder.exists() && folder.isDirectory())) {
                // If the folder cannot be created, success is false and the failure snackbar is
                // shown without writing.
                success = folder.mkdirs();
            }

            Bitmap bitmap = cameraView.captureBitmap();

            if (success && bitmap != null) {
                String cameraName = device.getName();
                // Live frames are stamped with the current time. Playback frames use the timeline
                // position, so the name matches the recorded moment.
                long dateTimeForScreenshot = cameraView.isPlayingLive()
                        ? System.currentTimeMillis()
                        : cameraView.getCurrentPosition().getTimeInMillis();
                String dateTaken = TimeUtils.formatDateTime(dateTimeForScreenshot);

                new EventLogTask(getApplicationContext(), EventLogTask.Source.CAMERA).execute(
                        device.getCameraId(),
                        EventLogTask.Action.PRINT_SCREEN,
                        dateTimeForScreenshot
                );

                // The name is the slug of camera name plus formatted date, so a second shot at the
                // same formatted time overwrites the first.
                String fileName = StringUtils.toSlug(cameraName + "-" + dateTaken);
                String file = folder + "/" + fileName + ".png";

                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.DATA, file);

                // The MediaStore entry points at the file path so that galleries list the image. From
                // API 29 that column cannot be written, so the media scanner lists the file instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{file}, new String[]{"image/png"}, null);
                }

                outputStream.flush();
                outputStream.close();

                showSnackbar(R.string.successfully_captured_image);

            } else {
                showSnackbar(R.string.failed_to_capture_image);
            }
        } catch (Exception e) {
            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", " takeScreenShot error");
            showSnackbar(R.string.failed_to_capture_image);
        }
        resetClickGuardDelayed(100);
    }


    /**
     * A missing key gives an empty string, which onPushMessage treats as having no camera id.
     */
    protected String getMessageValue(RemoteMessage message, String field) {
        return message.getData().containsKey(field) ? message.getData().get(field) : "";
    }

    /**
     * Pushes without a "type" go to the inherited handlePush. Movement and status pushes are
     * filtered against the camera on screen. Timeline pushes update or clear the view's timeline.
     * All other types go to the inherited dispatchPush.
     */
    @Override
    public void onPushMessage(RemoteMessage message) {
        if (message == null || message.getData() == null || !message.getData().containsKey("type")) {
            super.handlePush(message);
            return;
        }

        switch (message.getData().get("type")) {
            case "CAMERA_MOVEMENT":
            case "CAMERA_MOVEMENT_ZOWEE":
            case "CAMERA_STATUS":
                String cameraId = getMessageValue(message, "id");
                // For the camera on screen, the push is only shown when it is not playing live
                if (!(cameraId.isEmpty() || device == null || Integer.parseInt(cameraId) == device.getCameraId()) || (cameraView != null && !cameraView.isPlayingLive())) {
                    super.dispatchPush(message, 2);
                }
                break;

            case "cameraTimelineDataRecord":
                try {
                    String messageData = getMessageValue(message, "data");
                    if (Utils.validateStringEmpty(messageData)) return;
                    // The payload is JSON with an "id". Any parse or missing-field exception is
                    // logged and the push is dropped.
                    JSONObject timelineData = new JSONObject(messageData);
                    int id = timelineData.getInt("id");
                    if (device != null && id == device.getCameraId()) {
                        // The camera on screen receives the new record data. For any other id,
                        // that camera's cached timeline in the view is cleared.
                        cameraView.updateTimeline(timelineData);
                    } else {
                        if (cameraView != null) {
                            cameraView.clearTimeline(id);
                        }
                    }
                } catch (Exception e) {
                    SentryLogger.logError(e);
                }
                break;

            default:
                super.dispatchPush(message, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The early branch is taken for result code 0 (RESULT_CANCELED), 1800 or a camera other
        // than ZOWEE. Code 1800 sends the user to login, and request 1005 ends the pending
        // notification screen. The configuration handling below runs only for the ZOWEE settings.
        if (resultCode == Activity.RESULT_CANCELED || resultCode == 1800 || !factory.equals(DeviceBrand.ZOWEE.toString())) {
            if (resultCode == 1800) {
                reopenLogin();
            } else if (requestCode == 1005){
                notificationPending = false;
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        SentryLogger.addBreadcrumb("PlayerEasycamActivty  onResult configuration");

        // Only a RESULT_OK from the settings request 1003 with data counts as a configuration
        // result.
        hasConfigResult = requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null;
        configResultIntent = hasConfigResult ? data : null;

        // A result code of 1 makes the last found firmware version the current one. Otherwise a
        // returned camera renames the player.
        if (resultCode == 1) {
            currentVersion = latestVersion;
        } else if (configResultIntent != null && configResultIntent.hasExtra("MYEASYCAMDEVICE")) {
            Camera2 modifiedCamera = (Camera2) configResultIntent.getSerializableExtra("MYEASYCAMDEVICE");

            if (modifiedCamera != null) {
                cameraView.setCameraName(modifiedCamera.getName());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In landscape, back returns to portrait and stays on the screen. A notification launch at the
     * task root opens the base activity instead of leaving the app. Otherwise the screen closes
     * with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        boolean isInLandscapeOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isInLandscapeOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setPortraitLayout();
            return;
        }

        if (isTaskRoot() && deviceLoaded) {
            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", "onBackPressed openNotification");
            finish();
            openBaseActivity();
        } else {
            SentryLogger.addBreadcrumbWithDetail("PlayerEasycamActivty ", "onBackPressed");
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    private void openNotificationActivity() {
        // notificationPending is cleared when request 1005 returns, and notificationShown blocks a
        // second launch.
        notificationPending = true;
        notificationShown = true;
        Intent intent = new Intent(PlayerEasyCamActivity.this, NotificationInformActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", device);
        startActivityForResult(intent, 1005);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses while hidden. The download dialog is dismissed because it cannot outlive
        // the pause, and isResumed false blocks the firmware prompt.
        cameraView.pause();
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars are re-hidden because other screens may have shown them.
        hideSystemUi();
        cameraView.resume();

        device.getCameraId();

        isResumed = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        SentryLogger.addBreadcrumb("PlayerEasycamActivty  destroyed");
        // Stops pending image loads, such as the shortcut thumbnail, and closes the update
        // progress without the error flag before the view releases its stream.
        if (imageLoader != null)
            imageLoader.pauseRequests();
        if (updateDialog != null)
            updateDialog.hideProgress(true, false);

        if (cameraView != null) {
            SentryLogger.addBreadcrumb("PlayerEasycamActivty  cameraView finish");
            cameraView.release();
        }

        isResumed = false;
    }

    @Override
    protected void onStart() {
        isActivityStarted = true;

        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag stays true while the settings screen opened from here is visible.
        if (!EasycamSettingsActivity.isVisible) isActivityStarted = false;

        super.onStop();
    }

    private void hideTimeline() {
        setTimelineLoading(false);
        setTimelineErrorVisible(false);
    }

    /**
     * Hiding also hides the message layout. Showing leaves the message layout and the error image
     * as they are.
     */
    private void setTimelineLoading(boolean visible) {
        if (!visible) {
            timelineMessageLayout.setVisibility(View.GONE);
            loadingMessageText.setVisibility(View.GONE);
            timelineStatusLayout.setVisibility(View.GONE);
            timelineProgressBar.setVisibility(View.INVISIBLE);
        } else {
            loadingMessageText.setText(R.string.loading_timeline);
            loadingMessageText.setVisibility(View.VISIBLE);
            timelineProgressBar.setVisibility(View.VISIBLE);
            timelineStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter isLive shadows the field. Live shows the cloud plan message. Playback without
     * permission shows the locker message. Playback with permission hides the image and the
     * layout.
     */
    private void setLivePlanMessage(boolean isLive, boolean isAllowed) {
        hideTimeline();
        if (timelineMessageLayout == null) return;

        if (isLive) {
            topMessageText.setText(R.string.live_plan);
            downMessageText.setText(R.string.live_plan_description);
            messageImage.setImageResource(R.drawable.vector_cloud);
        } else if (!isAllowed) {
            topMessageText.setText(R.string.not_has_permission);
            downMessageText.setText(R.string.lost_permission_timeline);
            messageImage.setImageResource(R.drawable.vector_locker);
        }
        messageImage.setVisibility(!isLive && isAllowed ? View.GONE : View.VISIBLE);
        timelineMessageLayout.setVisibility(isLive || !isAllowed ? View.VISIBLE : View.GONE);
    }

    private void setTimelineErrorVisible(boolean visible) {
        if (!visible) {
            timelineMessageLayout.setVisibility(View.GONE);
            loadingMessageText.setVisibility(View.GONE);
            timelineErrorImage.setVisibility(View.GONE);
            timelineStatusLayout.setVisibility(View.GONE);
        } else {
            timelineErrorImage.setImageResource(R.drawable.vector_warning);
            timelineErrorImage.setVisibility(View.VISIBLE);
            // Starts the label at "5", matching the countdown's first value in
            // startTimelineCountdown.
            loadingMessageText.setText(getString(R.string.error_loading_timeline, "5"));
            loadingMessageText.setVisibility(View.VISIBLE);
            timelineStatusLayout.setVisibility(View.VISIBLE);
        }
    }
}
