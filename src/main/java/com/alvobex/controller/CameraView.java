/*
 * Drives one player through three kinds of source and keeps the timeline, the buttons and two
 * listeners in step with it. startStream or load sets up playerConfig; startLive and startPlayback
 * then switch between live and recordings, sharing playingLive, pendingSeek and requestedTime.
 * Server replies are posted to the UI thread. There they are dropped when the view was released,
 * the mode changed, or a newer playback request was made. Player, timeline and TUTK callbacks
 * route back into these same methods, and release sets released so later replies and starts do
 * nothing.
 */
package com.alvobex.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvobex.player.EllarenPlayer;
import com.alvobex.player.PlayerCallback;
import com.alvobex.player.TutkConnection;
import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.listener.TimelineListener;
import com.alvobex.timeline.model.TimelinePreview;
import com.alvobex.timeline.model.TimelineRow;
import com.alvobex.timeline.ui.PreviewClickListener;
import com.ellaren.AppConfig;
import com.ellaren.api.ResultCode;
import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.model.TimeSeries;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.ViewHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.solucoes.clean.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import app.tutk.CameraEventHandler;

/**
 * The camera screen's view: an EllarenPlayer (16:9, or the whole view in fullscreen), the
 * recordings Timeline and a bar of actions. A CameraViewConfig shows a camera live or its
 * recordings; a PlayerConfig (Mode.VIDEO) plays one recorded video. Live streams come from a TUTK
 * session (ZOWEE), the cloud player (INTELBRAS_IC3) or a URL the server gives; recordings are
 * played from URLs the server gives. Server calls, all under the config's server url and carrying
 * the user's token:
 * <ul>
 * <li>GET /api/cameras/{id}/live?token= → {"url", "thumbnail"}: live stream (HLS .m3u8 or
 * RTSP/HTTP) and a preview image;</li>
 * <li>GET /api/cameras/{id}/playback?time=&token= → {"url", "start", "end"}: the recording holding
 * time, or the first one after it (times in ms);</li>
 * <li>GET /api/cameras/{id}/records?start=&end=&token= (through Timeline).</li>
 * </ul>
 */
public class CameraView extends LinearLayout {

    /**
     * Added after a recording's end when asking for the next one. A clip starting at 10:00:00.000
     * that lasts 60,000 ms leads to a request for 10:01:01.000, past its own end, so the server
     * answers with the recording that follows.
     */
    private static final long NEXT_CLIP_GAP = 1000L;

    /**
     * The child views come from the camera_view layout, found once in the constructor after
     * inflate attaches it to this view.
     */
    private final View playerFrame;
    private final EllarenPlayer player;
    private final Timeline timeline;
    private final View actionsBar;
    private final TextView liveLabel;
    private final Button dayButton;
    private final Button downloadButton;
    private final Button panicButton;
    private final Button chatButton;

    /**
     * Null in video mode, since load clears it, so everything that reads camera settings checks it
     * first.
     */
    private CameraViewConfig config;
    /**
     * Built by startStream or handed in by load; null before either, which pause, resume,
     * applyConfig and setNewVideoUrl test.
     */
    private PlayerConfig playerConfig;
    private CameraControllerListener controllerListener;
    private PlayerListener playerListener;
    /**
     * Only a forwarding target; the TUTK session itself reports to tutkListener.
     */
    private CameraEventHandler.CameraListener tutkCallback;
    private boolean fullScreen;
    private boolean audioEnabled;
    /**
     * True from startLive until stopLive. Live replies are kept only while it is set, playback
     * replies only while it is clear.
     */
    private boolean playingLive;
    /**
     * Set by pause; resume does nothing unless it is set.
     */
    private boolean paused;
    /**
     * Set by release and cleared by prepare, startStream and load; while set, starts and queued
     * server replies return early.
     */
    private boolean released;
    /**
     * Set by the first TUTK frame of a live start; later frames change nothing on screen.
     */
    private boolean tutkShown;
    /**
     * Position in ms to seek to once the recording being opened starts, or -1.
     */
    private long pendingSeek = -1;
    /**
     * The time of the latest playback request; replies for earlier ones are dropped.
     */
    private long requestedTime;
    /**
     * Frame kept by getFirstScreenshot until getCurrentFrame or release clears it.
     */
    private Bitmap firstScreenshot;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as parent attaches the layout, so the findViewById calls below
        // find its children.
        inflate(context, R.layout.camera_view, this);
        playerFrame = findViewById(R.id.camera_view_player_frame);
        player = findViewById(R.id.camera_view_player);
        timeline = findViewById(R.id.camera_view_timeline);
        actionsBar = findViewById(R.id.camera_view_actions);
        liveLabel = findViewById(R.id.camera_view_live);
        dayButton = findViewById(R.id.camera_view_day);
        downloadButton = findViewById(R.id.camera_view_download);
        panicButton = findViewById(R.id.camera_view_panic);
        chatButton = findViewById(R.id.camera_view_chat);
        // Set before any source is configured, so the player has a callback from its first event
        // on.
        player.setCallback(playerCallback);

        dayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen hears the tap first; the picker opens here whether or not a listener
                // is set.
                if (controllerListener != null) {
                    controllerListener.onSelectDayTap();
                }
                showDayPicker();
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentPosition gives now when live and the recording's time otherwise.
                if (controllerListener != null) {
                    controllerListener.onDownloadTap(getCurrentPosition());
                }
            }
        });
        findViewById(R.id.camera_view_screenshot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onScreenshotTap();
                }
            }
        });
        panicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onPanicTap();
                }
            }
        });
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onChatTap();
                }
            }
        });
    }

    /**
     * The player is 16:9 of the width, or takes the whole view in fullscreen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = playerFrame.getLayoutParams();
        // Set before super.onMeasure so the children are measured with it; a 1080 px wide view
        // gives 1080 * 9 / 16 = 607 px after integer division.
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The two overloads keep separate listeners, and most events below go to both when both are
     * set.
     */
    public void setListener(CameraControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * The screen's TUTK listener. The view hears every event first and passes each one on.
     */
    public void setTutkCallback(CameraEventHandler.CameraListener callback) {
        this.tutkCallback = callback;
    }

    /**
     * The listener the TUTK session reports to: the view's own, which passes events on to the one
     * set through setTutkCallback.
     */
    public CameraEventHandler.CameraListener getTutkCallback() {
        // Returns the view's own listener, not the one from setTutkCallback, so the view sees each
        // event before the screen.
        return tutkListener;
    }

    public TutkConnection getTutkConnection() {
        return player.getTutkConnection();
    }

    public CameraParameters getParameters() {
        // A new object built from the current config on each call, or null before a config is set.
        return config != null ? new CameraParameters(config) : null;
    }

    /**
     * Shows the loading state until a stream starts.
     */
    public void prepare() {
        // Clears released so a view can start again after release.
        released = false;
        player.showLoading(false);
    }

    /**
     * Sets up the player for the configured camera and, in live mode with autoStart, starts the
     * live stream. Recordings load once applyConfig(config, true) is called.
     */
    public void startStream(CameraViewConfig cameraConfig) {
        config = cameraConfig;
        released = false;
        CameraInfo camera = cameraConfig.getCameraInfo();

        playerConfig = new PlayerConfig();
        playerConfig.setCamera(camera);
        playerConfig.setImageLoader(cameraConfig.getImageLoader());
        playerConfig.setStartTime(cameraConfig.getStartTime());
        // Sharing is offered only to the owner, and only for a camera that was not shared with
        // them.
        playerConfig.setShareEnabled(cameraConfig.isOwner() && !camera.isShared());

        // Each of these builds the player once; later config changes go through applyConfig.
        if (cameraConfig.getBrand() == CameraViewConfig.Brand.ZOWEE) {
            playerConfig.setSourceType(PlayerConfig.SourceType.ZOWEE);
            player.setTutkCamera(playerConfig, tutkListener);
        } else if (cameraConfig.getBrand() == CameraViewConfig.Brand.INTELBRAS_IC3) {
            playerConfig.setSourceType(PlayerConfig.SourceType.INTELBRAS_IC3);
            player.setCloudCamera(playerConfig);
        } else {
            playerConfig.setSourceType(PlayerConfig.SourceType.DEFAULT);
            player.applyCameraConfig(playerConfig);
        }

        player.setCameraTitle(camera.getName());
        player.setHasBackButton(true);
        player.setHasConfigButton(cameraConfig.isOwner());
        player.setHasFullScreenButton(cameraConfig.isFullscreen());
        // applyButtons reads config, which was set at the top of this method.
        applyButtons();

        // In playback mode nothing starts here; loadTimeline later starts either a recording or
        // live.
        if (!cameraConfig.isPlayback() && cameraConfig.isAutoStart()) {
            startLive();
        }
    }

    /**
     * Takes a changed config (for example a camera gone offline). With reload, a playback config
     * (re)loads the timeline; otherwise only the buttons follow the config.
     */
    public void applyConfig(CameraViewConfig cameraConfig, boolean reload) {
        config = cameraConfig;
        // The config is kept even before the player is set up; the rest needs playerConfig.
        if (playerConfig == null) {
            return;
        }
        playerConfig.setShareEnabled(cameraConfig.isOwner() && !cameraConfig.getCameraInfo().isShared());
        applyButtons();
        if (controllerListener != null) {
            // The screen hears the camera of the new config even when nothing reloads.
            controllerListener.onCameraInfoChanged(cameraConfig.getCameraInfo());
        }
        if (reload && cameraConfig.isPlayback()) {
            loadTimeline();
        }
    }

    /**
     * Fullscreen hides the timeline and the action bar. The day button follows playback alone,
     * while the download button also needs recordings enabled. The live label shows only while
     * live and with the top bar enabled. Needs config set.
     */
    private void applyButtons() {
        boolean playback = config.isPlayback();
        timeline.setVisibility(playback && !fullScreen ? VISIBLE : GONE);
        actionsBar.setVisibility(config.isBottomEnabled() && !fullScreen ? VISIBLE : GONE);
        dayButton.setVisibility(playback ? VISIBLE : GONE);
        downloadButton.setVisibility(playback && config.isRecordEnabled() ? VISIBLE : GONE);
        panicButton.setVisibility(config.isHomeEnabled() ? VISIBLE : GONE);
        chatButton.setVisibility(config.isSupportEnabled() ? VISIBLE : GONE);
        liveLabel.setVisibility(config.isTopbarEnabled() && playingLive ? VISIBLE : GONE);
    }

    private String cameraUrl(String path) {
        UserInfo user = config.getUserInfo();
        // A missing user or token gives an empty token, not the text "null".
        String token = user != null && user.getToken() != null ? user.getToken() : "";
        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            token = "";
        }
        // A path with its own query gets "&": "/playback?time=5" becomes
        // ".../api/cameras/{id}/playback?time=5&token=...", while "/live" becomes
        // ".../live?token=...".
        String separator = path.contains("?") ? "&" : "?";
        return config.getServerUrl() + "/api/cameras/" + config.getCameraInfo().getId() + path + separator + "token=" + token;
    }

    private void loadTimeline() {
        timeline.setup(config.getServerUrl(), config.getCameraInfo().getId(),
                config.getUserInfo() != null ? config.getUserInfo().getToken() : null,
                new CameraParameters(config), timelineListener, previewClickListener);
        // The config's start time, or now when it has none; final so the callback below can use
        // it.
        final long start = config.getStartTime() > 0 ? config.getStartTime() : System.currentTimeMillis();
        timeline.scrollToTime(start);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        // Loads the day holding start; its success decides whether a recording or live plays.
        timeline.loadDay(day, new TimelineListener() {
            @Override
            public void onStart() {
                timeline.onLoadStarted();
            }

            @Override
            public void onFinish() {
                timeline.onLoadFinished();
            }

            @Override
            public void onSuccess(String file) {
                // The screen receives the previews before anything starts playing.
                if (controllerListener != null) {
                    controllerListener.onTimelineData(timeline.getPreviews());
                }
                // Without a start time the timeline opens on the live stream.
                if (config.getStartTime() > 0) {
                    startPlayback(start);
                } else {
                    timeline.setLive(true);
                    startLive();
                }
            }

            @Override
            public void onError(String error) {
                if (controllerListener == null) {
                    return;
                }
                // Login and permission errors go to their own callbacks; any other error answer
                // asks the screen to reload later.
                if (Utils.isUnauthorized(error)) {
                    controllerListener.onLoginRequired();
                } else if (Utils.isNotHasPermission(error)) {
                    controllerListener.onPermissionDenied();
                } else {
                    controllerListener.onTimelineRequested();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request, unlike an error answer, goes straight to onTimelineRequested.
                if (controllerListener != null) {
                    controllerListener.onTimelineRequested();
                }
            }
        });
    }

    private void startLive() {
        // Nothing starts after release or without a config, as in video mode.
        if (released || config == null) {
            return;
        }
        // The permission is checked only when user info is present; without it, live is allowed.
        if (config.getUserInfo() != null && !config.getUserInfo().isLiveAllowed()) {
            denyAccess();
            return;
        }
        playingLive = true;
        // A seek meant for a recording must not reach the live stream, and the next TUTK frame
        // must show the video again.
        pendingSeek = -1;
        tutkShown = false;
        // Brings the live label up for the new state.
        applyButtons();
        switch (playerConfig.getSourceType()) {
            case ZOWEE:
                player.connectTutk();
                break;
            case INTELBRAS_IC3:
                player.startIntelbrasDisplay();
                break;
            default:
                requestLiveUrl();
                break;
        }
    }

    private void requestLiveUrl() {
        // The reply is handled through post, on the view's UI thread, where the view state is
        // read.
        ApiCaller.get(getContext(), cameraUrl("/live"), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(final Object result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is dropped when the view was released, when playback replaced
                        // live meanwhile, or when the body is not JSON.
                        if (released || !playingLive || !(result instanceof JsonNode)) {
                            return;
                        }
                        JsonNode answer = (JsonNode) result;
                        // asText("") gives an empty string for a missing field, so url and
                        // thumbnail are never null.
                        String url = answer.path("url").asText("");
                        String thumbnail = answer.path("thumbnail").asText("");
                        if (!Utils.validateStringEmpty(thumbnail)) {
                            player.setPreviewImage(thumbnail);
                        }
                        // HLS goes through ExoPlayer; any other URL through the platform player.
                        boolean hls = url.contains(".m3u8");
                        playerConfig.getCamera().setP2P(hls);
                        if (hls) {
                            player.setSourceFromP2PStream(url);
                        } else {
                            player.setSourceFromLiveStream(url);
                        }
                    }
                });
            }

            @Override
            public void onError(final Object error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Every error, whatever its kind, ends in the failure state.
                        handleServerError(error);
                    }
                });
            }
        });
    }

    /**
     * Stops whatever live source runs, so a recording can play.
     */
    private void stopLive() {
        // Cleared first so live replies still under way are dropped by requestLiveUrl.
        playingLive = false;
        player.pausePlayback();
        TutkConnection tutk = player.getTutkConnection();
        if (tutk != null) {
            tutk.stopListening();
            // TUTK audio and video both stop, without disconnecting the session.
            tutk.stopShow();
        }
        if (playerConfig.getSourceType() == PlayerConfig.SourceType.INTELBRAS_IC3) {
            // Only the cloud camera has a separate player to stop.
            player.stopIntelbrasPlayer();
        }
        applyButtons();
    }

    private void startPlayback(long time) {
        if (released || config == null) {
            return;
        }
        // Same check as for live, against the playback permission.
        if (config.getUserInfo() != null && !config.getUserInfo().isPlaybackAllowed()) {
            denyAccess();
            return;
        }
        if (playingLive) {
            // Live stops first, so its late replies and callbacks no longer count as live.
            stopLive();
        }
        // Takes the timeline off its live mark.
        timeline.setLive(false);
        requestPlayback(time);
    }

    private void requestPlayback(final long time) {
        // Each request overwrites it, and each reply compares its own time with it. If 10:00 and
        // then 10:05 are requested and the 10:00 reply arrives last, 10:00 != 10:05 and that reply
        // is dropped.
        requestedTime = time;
        // The loading state covers the wait until the recording starts.
        player.showLoading(false);
        ApiCaller.get(getContext(), cameraUrl("/playback?time=" + time), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(final Object result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || playingLive || time != requestedTime || !(result instanceof JsonNode)) {
                            return;
                        }
                        JsonNode answer = (JsonNode) result;
                        // A missing start falls back to the time asked for, which makes the seek
                        // 0.
                        long start = answer.path("start").asLong(time);
                        // Stored before the source so onProgress and getCurrentPosition add the
                        // player position to the right start.
                        playerConfig.setStartTime(start);
                        // Asking 10:05:30 of a recording that starts at 10:05:00 gives a seek of
                        // 30,000 ms. A later recording, starting after the time asked for, gives a
                        // negative value, which is clamped to 0.
                        pendingSeek = Math.max(0, time - start);
                        // The seek waits in pendingSeek until onVideoStarted applies it.
                        player.setSourceFromVideoURL(answer.path("url").asText(""));
                    }
                });
            }

            @Override
            public void onError(final Object error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || playingLive || time != requestedTime) {
                            return;
                        }
                        // NOT_FOUND is matched by comparing the error's message text with the
                        // result code's string.
                        if (Utils.getMessageString(error).equals(ResultCode.NOT_FOUND.toString())) {
                            // Nothing recorded at or after that time.
                            showNoRecording();
                        } else {
                            handleServerError(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing is recorded at the selected time. The recording that played before stops, so its
     * progress cannot pull the timeline back.
     */
    private void showNoRecording() {
        player.pausePlayback();
        player.showOfflineMessage(getContext().getString(R.string.camera_view_no_recording));
    }

    private void handleServerError(Object error) {
        // Unauthorized and permission errors reach both listeners; all errors then end in
        // showFailure.
        if (Utils.isUnauthorized(error)) {
            if (controllerListener != null) {
                controllerListener.onLoginRequired();
            }
            if (playerListener != null) {
                playerListener.onUnauthorized();
            }
        } else if (Utils.isNotHasPermission(error)) {
            if (controllerListener != null) {
                controllerListener.onPermissionDenied();
            }
            if (playerListener != null) {
                playerListener.onNoPermission();
            }
        }
        showFailure();
    }

    /**
     * The user's plan does not allow what was asked: the screen hears it and the player says so.
     */
    private void denyAccess() {
        if (controllerListener != null) {
            controllerListener.onPermissionDenied();
        }
        if (playerListener != null) {
            playerListener.onNoPermission();
        }
        // The message replaces the picture in the player.
        player.showOfflineMessage(getContext().getString(R.string.camera_view_not_allowed));
    }

    private void showFailure() {
        // With status enabled, the offline background and a try-again button show; otherwise the
        // player's generic error.
        if (config != null && config.isStatusEnabled()) {
            player.showCameraOffBackground();
            // The try-again stays on top of the offline overlay, whose own tap shows the controls.
            findViewById(R.id.tryAgainError).setVisibility(VISIBLE);
        } else {
            player.showError();
        }
        if (controllerListener != null) {
            // The screen learns that no video is showing.
            controllerListener.onVisibilityChanged(false);
        }
    }

    private void showDayPicker() {
        // The date picker needs an Activity; with any other context the tap opens nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ViewHelper.showDatePicker((Activity) getContext(), getContext().getString(R.string.camera_view_select_day),
                timeline.getTime().getTime(), ContextCompat.getColor(getContext(), R.color.timeline_camera_on_bar_color_rgb),
                new DeviceCallback.DateCallback() {
                    @Override
                    public void onDate(Date date) {
                        // A date in the future is clamped to now.
                        long time = Math.min(date.getTime(), System.currentTimeMillis());
                        timeline.scrollToTime(time);
                        Calendar day = Calendar.getInstance();
                        day.setTimeInMillis(time);
                        // This load only drives the loading indicator; its other callbacks do
                        // nothing.
                        timeline.loadDay(day, new TimelineListener() {
                            @Override
                            public void onStart() {
                                timeline.onLoadStarted();
                            }

                            @Override
                            public void onFinish() {
                                timeline.onLoadFinished();
                            }

                            @Override
                            public void onSuccess(String file) {
                            }

                            @Override
                            public void onError(String error) {
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
                        // Playback is requested at once, without waiting for the day to load.
                        startPlayback(time);
                    }
                });
    }

    /**
     * Reconnects the current source: the live stream, or the recording at the selected time.
     */
    public void reconnect() {
        if (config == null || released) {
            return;
        }
        // The loading state shows before either path.
        player.showLoading(false);
        // Live is chosen when live was playing or the config has no playback; otherwise the
        // recording at the timeline's time is requested.
        if (playingLive || !config.isPlayback()) {
            startLive();
        } else {
            startPlayback(timeline.getTime().getTimeInMillis());
        }
    }

    public void pause() {
        // Before any source is set up there is nothing to pause.
        if (playerConfig == null) {
            return;
        }
        paused = true;
        player.pausePlayback();
        // The TUTK show stopped here is started again in onResumeLive, not in resume.
        TutkConnection tutk = player.getTutkConnection();
        if (tutk != null) {
            tutk.stopListening();
            tutk.stopShow();
        }
    }

    public void resume() {
        if (playerConfig == null || !paused || released) {
            return;
        }
        paused = false;
        // Recorded videos resume through resumeView, camera sources through resumePlayback.
        if (playerConfig.getSourceType() == PlayerConfig.SourceType.VIDEO) {
            player.resumeView();
        } else {
            player.resumePlayback();
        }
    }

    public void release() {
        // Set first so callbacks and replies arriving during teardown do nothing.
        released = true;
        firstScreenshot = null;
        player.stopPlayback();
        // The cloud player is stopped for every source type.
        player.stopIntelbrasPlayer();
        TutkConnection tutk = player.getTutkConnection();
        if (tutk != null) {
            // The player lets go of the session before the session itself disconnects.
            player.disconnectTutk();
            // Unregistered, so device replies still under way do not reach the released view.
            tutk.disconnect(tutk.getDeviceInfo().UID, true);
        }
    }

    public void enableAudio() {
        // Kept so onResumeLive restarts TUTK audio after a pause.
        audioEnabled = true;
        player.setStatusBtnVolume(true);
        TutkConnection tutk = player.getTutkConnection();
        // With a TUTK session, audio is its listening.
        if (tutk != null) {
            tutk.startListening();
        } else {
            // Turns the cloud player's audio on.
            player.resumeStream();
        }
    }

    public void disableAudio() {
        audioEnabled = false;
        player.setStatusBtnVolume(false);
        TutkConnection tutk = player.getTutkConnection();
        if (tutk != null) {
            tutk.stopListening();
        } else {
            // Without TUTK this turns the cloud player's audio off.
            player.resumeTutkStream(false, false);
        }
    }

    /**
     * The panic alert went out: the button stays disabled for this screen.
     */
    public void markPanicSent() {
        // Disabled for the rest of this screen; nothing here enables it again.
        panicButton.setEnabled(false);
        panicButton.setText(R.string.camera_view_panic_sent);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // The player adjusts its own controls, applyButtons hides or shows the timeline and
        // actions, and requestLayout makes onMeasure recompute the player's height.
        player.setFullScreen(fullScreen);
        if (config != null) {
            applyButtons();
        }
        requestLayout();
    }

    public boolean hasVideoInRange(long start, long end) {
        // Answered from the records the timeline has loaded.
        return timeline.hasRecords(start, end);
    }

    /**
     * The user lost access to the recordings: playback stops and the download button goes away.
     */
    public void stopRecording() {
        if (config == null) {
            return;
        }
        // With recordings off, applyButtons hides the download button.
        config.setRecordEnabled(false);
        // A live stream keeps playing; only a recording stops.
        if (!playingLive) {
            player.pausePlayback();
        }
        applyButtons();
    }

    public Bitmap captureBitmap() {
        return player.captureFrame();
    }

    public boolean isPlayingLive() {
        return playingLive;
    }

    /**
     * Wall-clock time of the frame on screen: now when live, the recording's time otherwise.
     */
    public Calendar getCurrentPosition() {
        Calendar position = Calendar.getInstance();
        // A recording adds the player position to its start: 10:00:00 plus 90,000 ms gives
        // 10:01:30. When live, or when there is no start, the result is now.
        if (!playingLive && playerConfig != null && playerConfig.getStartTime() > 0) {
            position.setTimeInMillis(playerConfig.getStartTime() + player.getCurrentPosition());
        }
        return position;
    }

    /**
     * Adds a recording the server pushed ({"id", "start", "end", "previews"}) to the timeline.
     */
    public void updateTimeline(final JSONObject record) {
        // Runs on the UI thread; it is ignored outside playback and when the record does not parse
        // into a JsonNode.
        post(new Runnable() {
            @Override
            public void run() {
                if (config == null || !config.isPlayback()) {
                    return;
                }
                JsonNode node = Utils.stringToJsonNode(record.toString());
                if (node != null) {
                    // The screen gets the whole updated preview list, not just the new record.
                    timeline.addRecords(node);
                    if (controllerListener != null) {
                        controllerListener.onTimelineData(timeline.getPreviews());
                    }
                }
            }
        });
    }

    /**
     * Drops the loaded recordings when they belong to the given camera. The view holds only its
     * own camera's recordings.
     */
    public void clearTimeline(final int cameraId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only a matching camera id clears; a view without a config keeps its timeline.
                if (config != null && config.getCameraInfo().getId() == cameraId) {
                    timeline.clearRecords();
                }
            }
        });
    }

    public void setCameraName(String name) {
        player.setCameraTitle(name);
        if (config != null) {
            // Keeps the stored camera name in step with the title.
            config.getCameraInfo().setName(name);
        }
    }

    /**
     * Plays a recorded video (Mode.VIDEO) with the controls the config asks for.
     */
    public void load(PlayerConfig videoConfig) {
        // A null config marks video mode for every camera-only path.
        config = null;
        playerConfig = videoConfig;
        released = false;
        // VIDEO only for Mode.VIDEO; other modes are treated as the default source.
        videoConfig.setSourceType(videoConfig.getMode() == PlayerConfig.Mode.VIDEO ? PlayerConfig.SourceType.VIDEO : PlayerConfig.SourceType.DEFAULT);
        VideoInfo video = videoConfig.getVideoInfo();
        // The video becomes a camera with its id and title, and no credentials, address or flags.
        CameraInfo camera = new CameraInfo(video.getId(), null, video.getTitle(), false, false, null, null, null, null);
        camera.setRecordType(video.getType());
        videoConfig.setCamera(camera);
        // Uses the app's image loader when the config brings none.
        if (videoConfig.getImageLoader() == null) {
            videoConfig.setImageLoader(AppConfig.with(getContext()));
        }
        // Taps on a recorded video show the controls and pause it, so zoom stays off.
        videoConfig.setFitMode(true);
        videoConfig.setZoomDisabled(true);
        player.applyCameraConfig(videoConfig);

        player.setHasBackButton(videoConfig.isShowBack());
        player.setHasFullScreenButton(videoConfig.isShowExpand());
        // A video has no settings button.
        player.setHasConfigButton(false);
        player.setVisibilitySpeedVideo(videoConfig.isShowSpeed());
        // The volume button shows on unless the config is muted.
        player.setStatusBtnVolume(!videoConfig.isMuted());
        playVideo();
    }

    /**
     * Swaps the video of a running player, keeping its controls.
     */
    public void setNewVideoUrl(PlayerConfig videoConfig) {
        if (playerConfig == null) {
            // Without a running player this is a full load.
            load(videoConfig);
            return;
        }
        VideoInfo video = videoConfig.getVideoInfo();
        // Only the video, user, start time, name and record type change; the controls and source
        // type stay.
        playerConfig.setVideoInfo(video);
        playerConfig.setUserInfo(videoConfig.getUserInfo());
        playerConfig.setStartTime(videoConfig.getStartTime());
        playerConfig.getCamera().setName(video.getTitle());
        playerConfig.getCamera().setRecordType(video.getType());
        playVideo();
    }

    private void playVideo() {
        // Denied playback shows the message instead of the video.
        if (playerConfig.getUserInfo() != null && !playerConfig.getUserInfo().isPlaybackAllowed()) {
            denyAccess();
            return;
        }
        VideoInfo video = playerConfig.getVideoInfo();
        // A hidden title becomes an empty string.
        player.setCameraTitle(playerConfig.isShowTitle() ? video.getTitle() : "");
        player.setPreviewImage(video.getShot());
        player.setSourceFromVideoURL(video.getUrl());
        if (playerListener != null) {
            // The listener hears each video that starts loading.
            playerListener.onVideoInfo(video);
        }
    }

    public void setTimeSeries(TimeSeries timeSeries) {
        player.setTimelapseData(timeSeries);
    }

    public long getCurrentVideoPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Keeps the frame on screen now, so a screenshot taken after a permission prompt still shows
     * the moment of the tap.
     */
    public Bitmap getFirstScreenshot() {
        // Taken now and kept; the next getCurrentFrame returns it.
        firstScreenshot = player.captureFrame();
        return firstScreenshot;
    }

    /**
     * The frame kept by getFirstScreenshot, once, or else the frame on screen.
     */
    public Bitmap getCurrentFrame() {
        // The kept frame is returned once and then cleared, so later calls capture fresh frames.
        Bitmap frame = firstScreenshot != null ? firstScreenshot : player.captureFrame();
        firstScreenshot = null;
        return frame;
    }

    public void setFullScreenVideo(boolean fullScreen) {
        // Same as setFullScreen.
        setFullScreen(fullScreen);
    }

    public void setVideoTitle(String title) {
        player.setCameraTitle(title);
    }

    /**
     * Turns timeline events into player actions. Scrolling shows previews, and stopping on a
     * recording plays it. Stopping on a gap shows that nothing is recorded, and reaching the live
     * mark starts live.
     */
    private final Timeline.Listener timelineListener = new Timeline.Listener() {
        @Override
        public void onRowSelected(TimelineRow row, double time) {
            // While the user scrolls, the player shows the row's first preview.
            if (row != null && !row.getItems().isEmpty()) {
                TimelinePreview preview = row.getItems().get(0);
                player.loadPreview(preview.getThumbnail() != null ? preview.getThumbnail() : preview.getUrl(), null);
            }
            if (controllerListener != null) {
                // The row time in ms, passed on as a long.
                controllerListener.onTimeChanged((long) time);
            }
        }

        @Override
        public void onRowReselected(TimelineRow row) {
        }

        @Override
        public void onScrollEnded(TimelineRow row, boolean automatic) {
            // The time the timeline was left at decides what plays.
            long time = timeline.getTime().getTimeInMillis();
            // A row under that time means a recording there, which is requested. A gap stops live
            // if needed and shows that nothing is recorded.
            if (row != null) {
                startPlayback(time);
            } else {
                if (playingLive) {
                    stopLive();
                }
                showNoRecording();
            }
        }

        @Override
        public void onLiveStarted(boolean automatic) {
            // Reaching the live mark switches to live.
            startLive();
        }

        @Override
        public void onTimelineScrolled() {
            // Moving the timeline off its live mark while live stops live; playback waits for
            // onScrollEnded.
            if (playingLive && !timeline.isLive()) {
                stopLive();
            }
        }
    };

    private final PreviewClickListener previewClickListener = new PreviewClickListener() {
        @Override
        public void onPreviewClick(TimelineRow row, TimelinePreview preview, Drawable drawable) {
            // The timeline moves to the preview, and its image shows while the recording at its
            // start is requested.
            timeline.scrollToTime(preview.getStartTime());
            player.loadPreview(preview.getThumbnail() != null ? preview.getThumbnail() : preview.getUrl(), drawable);
            startPlayback(preview.getStartTime());
        }
    };

    private final PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onConnectionFailed() {
            showFailure();
        }

        @Override
        public void onRetry(boolean isLive) {
            // Video mode replays the same video; camera sources reconnect to live or to the
            // recording.
            if (playerConfig != null && playerConfig.getSourceType() == PlayerConfig.SourceType.VIDEO) {
                playVideo();
            } else {
                reconnect();
            }
        }

        @Override
        public void onBack() {
            // Navigation taps reach both listeners.
            if (controllerListener != null) {
                controllerListener.onBackTap();
            }
            if (playerListener != null) {
                playerListener.onBackTap();
            }
        }

        @Override
        public void onExitFullScreen() {
            if (controllerListener != null) {
                controllerListener.onFullScreenTap();
            }
            if (playerListener != null) {
                playerListener.onExitFullScreenTap();
            }
        }

        @Override
        public void onEnterFullScreen() {
            if (controllerListener != null) {
                controllerListener.onExpandTap();
            }
            if (playerListener != null) {
                playerListener.onFullScreenTap();
            }
        }

        @Override
        public void onSpeedChanged() {
            if (controllerListener != null) {
                controllerListener.onSpeedTap();
            }
            if (playerListener != null) {
                playerListener.onSpeedTap();
            }
        }

        @Override
        public void onSeeTimeline(long time) {
            if (playerListener != null) {
                playerListener.onTimelineTap(time);
            }
        }

        @Override
        public void onVolumeChanged(boolean volumeOn) {
            if (controllerListener != null) {
                controllerListener.onAudioToggled(volumeOn);
            }
        }

        @Override
        public void onConfig() {
            if (controllerListener != null) {
                controllerListener.onSettingsTap();
            }
        }

        @Override
        public void onShare() {
            if (controllerListener != null) {
                controllerListener.onShareTap();
            }
        }

        @Override
        public void onProgress(long duration, long position) {
            // Recordings move the timeline along with the picture.
            if (config != null && config.isPlayback() && !playingLive) {
                // A start of 10:00:00 and a position of 15,000 ms give 10:00:15 for the timeline
                // and the screen.
                long time = playerConfig.getStartTime() + position;
                timeline.followTime(time);
                if (controllerListener != null) {
                    controllerListener.onTimeChanged(time);
                }
            }
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            if (controllerListener != null) {
                controllerListener.onStateChanged(playing);
            }
            if (playerListener != null) {
                playerListener.onPlayPause(playing);
            }
        }

        @Override
        public void onVideoStarted(boolean isLive) {
            // The offset from requestPlayback is applied once and then cleared, so a restart of
            // the same recording does not seek again; live starts never seek.
            if (!isLive && pendingSeek >= 0) {
                long seek = pendingSeek;
                pendingSeek = -1;
                player.seekTo(seek);
            }
            if (playerListener != null) {
                playerListener.onVideoStart();
            }
        }

        @Override
        public void onVideoVisible(boolean isLive) {
            if (controllerListener != null) {
                // Visible video tells the screen and ends the loading state.
                controllerListener.onVisibilityChanged(true);
            }
            if (playerListener != null) {
                playerListener.onLoadingChanged(false);
            }
        }

        @Override
        public void onError(Exception error) {
            // A refused video URL means the session or the permission is gone.
            if (error instanceof ExoPlaybackException && ((ExoPlaybackException) error).type == ExoPlaybackException.TYPE_SOURCE
                    && ((ExoPlaybackException) error).getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
                // 401 and 403 become the matching result codes, so handleServerError also tells
                // the listeners. Any other failure goes straight to showFailure.
                int code = ((HttpDataSource.InvalidResponseCodeException) ((ExoPlaybackException) error).getSourceException()).responseCode;
                if (code == 401) {
                    handleServerError(ResultCode.UNAUTHORIZED);
                    return;
                } else if (code == 403) {
                    handleServerError(ResultCode.NO_HAS_PERMISSION);
                    return;
                }
            }
            showFailure();
        }

        @Override
        public void onUserInteraction() {
        }

        @Override
        public void onBuffering(boolean isLive) {
            if (playerListener != null) {
                playerListener.onLoadingChanged(true);
            }
        }

        @Override
        public void onVideoEnded(boolean isLive, boolean ended) {
            // The next request is start + duration + NEXT_CLIP_GAP; when live or in video mode,
            // the ending goes to playerListener instead.
            if (config != null && config.isPlayback() && !playingLive) {
                // Recordings continue with the next one.
                startPlayback(playerConfig.getStartTime() + player.getDuration() + NEXT_CLIP_GAP);
            } else if (playerListener != null) {
                playerListener.onVideoEnd();
            }
        }

        @Override
        public void onSeekCompleted() {
        }

        @Override
        public void onResumeLive(boolean isLive) {
            // Restarts the TUTK show after a pause, and its audio only when audio was on.
            TutkConnection tutk = player.getTutkConnection();
            if (tutk != null) {
                tutk.startShow();
                if (audioEnabled) {
                    tutk.startListening();
                }
            }
        }

        @Override
        public void onTutkConnected() {
            // The TUTK monitor is the surface to show for ZOWEE.
            player.resetVisibility();
        }

        @Override
        public void onWindowChanged(int windowIndex) {
        }
    };

    /**
     * Hears the TUTK session first: the first frame of a live start shows the video, a failure the
     * offline state, a reconnect request reconnects. Every event then reaches the screen's listener.
     */
    private final CameraEventHandler.CameraListener tutkListener = new CameraEventHandler.CameraListener() {
        @Override
        public void onStreamStarted() {
            // Only the first frame after a live start changes the screen, and only while live, so
            // frames arriving after stopLive show nothing.
            if (!tutkShown && playingLive) {
                tutkShown = true;
                player.resetVisibility();
                if (controllerListener != null) {
                    controllerListener.onVisibilityChanged(true);
                }
            }
            if (tutkCallback != null) {
                tutkCallback.onStreamStarted();
            }
        }

        @Override
        public void onCameraInfo(byte[] cameraInfo) {
            if (tutkCallback != null) {
                tutkCallback.onCameraInfo(cameraInfo);
            }
        }

        @Override
        public void onMotionDetected(int motionDetection) {
            if (tutkCallback != null) {
                tutkCallback.onMotionDetected(motionDetection);
            }
        }

        @Override
        public void onLedWifiChanged(boolean b) {
            if (tutkCallback != null) {
                tutkCallback.onLedWifiChanged(b);
            }
        }

        @Override
        public void onInfraRedChanged(boolean b) {
            if (tutkCallback != null) {
                tutkCallback.onInfraRedChanged(b);
            }
        }

        @Override
        public void onAudioChanged(boolean b) {
            if (tutkCallback != null) {
                tutkCallback.onAudioChanged(b);
            }
        }

        @Override
        public void onVideoParams(byte[] videoParams) {
            if (tutkCallback != null) {
                tutkCallback.onVideoParams(videoParams);
            }
        }

        @Override
        public void onVideoModeChanged(int videoMode) {
            if (tutkCallback != null) {
                tutkCallback.onVideoModeChanged(videoMode);
            }
        }

        @Override
        public void onFpsChanged(int fps) {
            if (tutkCallback != null) {
                tutkCallback.onFpsChanged(fps);
            }
        }

        @Override
        public void onRecordData(byte[] recordData) {
            if (tutkCallback != null) {
                tutkCallback.onRecordData(recordData);
            }
        }

        @Override
        public void onStatusData(byte[] statusData) {
            if (tutkCallback != null) {
                tutkCallback.onStatusData(statusData);
            }
        }

        @Override
        public void onConnected() {
            if (tutkCallback != null) {
                tutkCallback.onConnected();
            }
        }

        @Override
        public void onPasswordChanged(boolean b) {
            if (tutkCallback != null) {
                tutkCallback.onPasswordChanged(b);
            }
        }

        @Override
        public void onConnectFailed(boolean wasConnected) {
            // A TUTK failure shows the offline state only while live, so it does not cover a
            // recording.
            if (playingLive) {
                showFailure();
            }
            if (tutkCallback != null) {
                tutkCallback.onConnectFailed(wasConnected);
            }
        }

        @Override
        public void onUpdateProgress(int progress) {
            if (tutkCallback != null) {
                tutkCallback.onUpdateProgress(progress);
            }
        }

        @Override
        public void onReconnectRequested() {
            // The view reconnects first; only then does the screen hear the request.
            reconnect();
            if (tutkCallback != null) {
                tutkCallback.onReconnectRequested();
            }
        }

        @Override
        public void onConnecting() {
            if (tutkCallback != null) {
                tutkCallback.onConnecting();
            }
        }

        @Override
        public void onWrongPassword() {
            if (tutkCallback != null) {
                tutkCallback.onWrongPassword();
            }
        }
    };
}
