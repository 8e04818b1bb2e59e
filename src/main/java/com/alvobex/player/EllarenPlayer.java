/*
 * Plays camera video in a RelativeLayout through whichever back end the PlayerConfig source type
 * and the chosen source method need: an ExoPlayer for recorded clips and HLS streams, a
 * MediaPlayer drawing into mediaTextureView for non-P2P live URLs, tutkPlayer fed by a
 * TutkConnection, or intelbrasPlayer or CloudSdk for cloud cameras. A host calls setCallback, then
 * applyCameraConfig, setTutkCamera or setCloudCamera, which build the ExoPlayer, data source
 * factory and controls, and only after that a setSourceFrom... or connect method. ExoPlayer
 * events, the progress loop and the click listeners share the flags isLiveSource, userSeeking,
 * seekInProgress and pendingLiveStart to decide what to report to the callback. The show and hide
 * helpers hide the other surfaces before showing their own. PreviewLoadListener and
 * PreviewLoadRunnable supply the preview image and its blurred fallback.
 */
package com.alvobex.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.model.TimeSeries;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.ellaren.utils.exceptions.LiveVideoException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.solucoes.clean.R;
import com.tutk.IOTC.Monitor;

import vendor.cloud.CloudDevice;
import vendor.cloud.CloudSdk;
import vendor.cloud.FactoryChecker;
import app.sdk.EZPlayer;
import app.tutk.CameraEventHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as its ExoPlayer's event listener in applyCameraConfig. Only onPlayerStateChanged,
 * onPositionDiscontinuity and onPlayerError act on events; the other overrides defer to the
 * interface defaults or are empty.
 */
public class EllarenPlayer extends RelativeLayout implements com.google.android.exoplayer2.Player.EventListener {

    /**
     * Set only by applyCameraConfig, which setTutkCamera and setCloudCamera also call. resumeView,
     * setVisibilityBtnVolume, setPlaying's live branch and the non-timelapse branch of
     * updatePositionText read it without a null check, so they need a configuration first.
     * Package-private because PreviewLoadRunnable reads its source type.
     */
    com.alvobex.controller.PlayerConfig cameraConfig;

    /**
     * Created by the first applyCameraConfig that has zoom enabled. It is bound to
     * intelbrasSurfaceView for INTELBRAS_IC3 and to mediaTextureView otherwise, and is not rebuilt
     * for later configs.
     */
    private TouchHandler touchHandler;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * True only after a prepared MediaPlayer reported a positive video size, and false again after
     * releaseMediaPlayer; captureFrame reads mediaTextureView for live frames only while it is
     * true.
     */
    private boolean surfaceReady = false;
    /**
     * Keeps a startPositionTimer failure from being reported to SentryLogger more than once per
     * view instance.
     */
    private boolean errorLogged = false;
    private RelativeLayout container;
    /**
     * Shows exoPlayer's output. captureFrame and the ZoomController cast its video surface to
     * TextureView, so the layout must give it a texture surface.
     */
    private com.google.android.exoplayer2.ui.PlayerView playerView;
    private TextView alertTimerText;
    /**
     * Null until the first applyCameraConfig and replaced by a new instance on each later call,
     * which is why the source methods and getters check it.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Set by the live, P2P, tutk and cloud source paths, and cleared by releasePlayers and
     * setSourceFromVideoURL. It is passed to most callbacks and stops the progress loop from
     * reporting.
     */
    private boolean isLiveSource = false;
    private RelativeLayout playerControls;
    private SeekBar positionSeekBar;
    private TextView positionText;
    private Spinner speedSpinner;
    private ImageButton backButton;
    private ImageButton fullScreenButton;
    private ImageButton volumeButton;
    private ImageButton configButton;
    private TextView cameraTitleView;
    private ImageButton pauseButton;
    private Button timelineButton;
    private ImageView shareButton;
    /**
     * Package-private so PreviewLoadRunnable can swap in a fallback; its current drawable is also
     * the source of the offline backgrounds.
     */
    ImageView previewImage;
    private TextureView mediaTextureView;
    private RelativeLayout offlineOverlay;
    private View loadingSpinner;
    private TextView tryAgainError;
    /**
     * Created by setSourceFromVideoURL as a one-item playlist. queueVideoUrl appends to it, so it
     * needs that call first; releasePlayers empties it and sets it to null.
     */
    private ConcatenatingMediaSource concatenatingSource;
    /**
     * Built in applyCameraConfig; every ExoPlayer source and queueVideoUrl create their media
     * sources from it.
     */
    private DataSource.Factory dataSourceFactory;
    private TextView connectionCountText;
    /**
     * Non-null exactly while the one-second position task is scheduled; startPositionTimer uses
     * null to mean not running.
     */
    private Timer positionTimer;
    private boolean fullScreen;
    /**
     * Cached blurred preview for offline backgrounds. PreviewLoadListener clears it after each
     * successful image load, so the next offline display blurs the new image.
     */
    Bitmap previewBitmap;
    private SurfaceView intelbrasSurfaceView;
    /**
     * Shows the tutk stream; resetVisibility makes it visible for ZOWEE sources and
     * showReconnectAttempt detaches its camera.
     */
    private com.tutk.IOTC.Monitor tutkPlayer;
    /**
     * Last seen value of exoPlayer.getCurrentWindowIndex(), so onWindowChanged fires only when that
     * value changes.
     */
    private int lastWindowIndex;
    /**
     * Set by setSourceFromLiveStream, setSourceFromP2PStream and setSourceFromVideoURL, recorded
     * video included. The next READY state reports onVideoStarted once and clears it; MediaPlayer
     * streams report start from onPrepared instead.
     */
    private boolean pendingLiveStart = false;
    /**
     * Set by seekTo. onPlayerStateChanged clears it at READY when paused, calling onSeekCompleted,
     * or when the source is VIDEO; each new source resets it.
     */
    private boolean seekInProgress = false;
    /**
     * Built in a field initializer, so it posts to the looper of the thread that constructs the
     * view, and the progress loop runs there.
     */
    private Handler progressHandler = new Handler();
    /**
     * Created by setTutkCamera. When it is null, the stream methods that have an else branch act
     * on intelbrasPlayer instead.
     */
    private TutkConnection tutkConnection;
    /**
     * Passed as the readyToTalk flag to startStream and resumeTutkStream.
     */
    private boolean tutkReady = false;
    /**
     * Changed only by setStatusBtnVolume; the volume button asks the callback for the opposite
     * value and leaves this flag alone.
     */
    private boolean volumeOn = true;
    /**
     * Set by setTimelapseData. updatePositionText maps positions through it for AUTO_TIMELAPSE
     * recordings, and the timeline button sends its last value.
     */
    private TimeSeries timelapseData;

    /**
     * Multiplier from the speed spinner, 1 by default to match the "1x" selection. getSpeedVideo
     * turns it into the integer divisor of the progress interval.
     */
    private double playbackSpeed = 1;
    /**
     * speedMap and speedLabels are filled together by addSpeedOption: the list backs the spinner
     * in insertion order, and the map turns the selected label back into a multiplier.
     */
    private Map<String, Double> speedMap = new HashMap<>();
    private List<String> speedLabels = new ArrayList<>();
    /**
     * While true, onPlayerStateChanged ignores every playback state change. The progress loop clears
     * it once it sees the player running again.
     */
    private boolean userSeeking = false;
    /**
     * blurBitmap works on a copy shrunk by this factor on each side; for example 1280x720 becomes
     * 256x144, so the radius-4 blur runs over one twenty-fifth of the pixels.
     */
    private static final float BLUR_SCALE_FACTOR = 0.2f;

    /**
     * Created by setCloudCamera from the camera uid; startIntelbrasDisplay does nothing while it
     * is null.
     */
    private CloudDevice cloudCamera;

    /**
     * Set by setCallback. Most listeners and player events call it without a null check, so it
     * must be set before any source starts or any control is tapped.
     */
    private PlayerCallback callback;
    /**
     * Created by setCloudCamera and replaced by stopIntelbrasPlayer after each release.
     * startIntelbrasDisplay reports onConnectionFailed while it is null.
     */
    private EZPlayer intelbrasPlayer;
    /**
     * Wraps mediaTextureView's SurfaceTexture once it exists; attachMediaPlayerListeners gives it
     * to the MediaPlayer when it is set.
     */
    private Surface playerSurface;
    /**
     * Created once when zoom is enabled, around the ExoPlayer TextureView. Full-screen toggles and
     * resumeView reset its zoom.
     */
    private ZoomController zoomController;
    /**
     * Built in initViews from gestureListener; it sees every event touchListener receives and
     * turns confirmed single taps into control toggles.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * True only inside releaseMediaPlayer. setPlaying and setSourceFromLiveStream poll it once a
     * second before creating a new MediaPlayer.
     */
    private boolean releasingPlayer = false;
    /**
     * Last URL given to setSourceFromLiveStream. setPlaying(true) reopens it after a pause has
     * released the MediaPlayer.
     */
    private String liveUrl = "";
    /**
     * Non-null from setSourceFromLiveStream until releaseMediaPlayer. Pausing a live non-P2P
     * stream releases it instead of pausing it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * renderScript and blurIntrinsic are created once in initViews, with a blur radius of 4, and
     * are used only by blurBitmap.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurIntrinsic;

    /**
     * Given to intelbrasPlayer in startIntelbrasDisplay, so that player's messages arrive here on
     * the constructing thread's looper.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Branches on msg.what; any other value is ignored.
            switch (msg.what) {
                case 103:
                    if (callback != null) {
                        callback.onConnectionFailed();
                    }
                    // stopIntelbrasPlayer also replaces the player with a new EZPlayer, so a retry
                    // can start again.
                    stopIntelbrasPlayer();
                    break;
                case 102:
                    resetVisibility();
                    intelbrasPlayer.pause();
                    // When tutkConnection is null, this only turns intelbrasPlayer's audio off.
                    resumeTutkStream(tutkReady, volumeOn);
                    break;
                // Expects msg.obj to be a String of two integers joined by ':'. A malformed value
                // is printed and otherwise ignored.
                case 134:
                    try {
                        String result = (String) msg.obj;
                        String[] dimensions = result.split(":");
                        int captureWidth = Integer.parseInt(dimensions[0]);
                        int captureHeight = Integer.parseInt(dimensions[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Also set on offlineOverlay in initViews, but a later listener replaces it there, so only
     * tryAgainError retries. isLiveSource tells the host which kind of source failed.
     */
    private OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onRetry(isLiveSource);
        }
    };

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onBack();
        }
    };

    /**
     * Flips the local full-screen flag, resets any zoom and asks the host to change layout. The
     * icon shows the action the next tap will take.
     */
    private OnClickListener fullScreenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            fullScreen = !fullScreen;

            if (zoomController != null) {
                zoomController.resetZoom();
            }

            if (!fullScreen) {
                callback.onExitFullScreen();
                fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen);
            } else {
                callback.onEnterFullScreen();
                fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen_exit);
            }
        }
    };

    /**
     * Looks the chosen label up in speedMap; for example "2x" gives 2.0, which sets ExoPlayer
     * speed 2 and shortens the progress interval to 500 / 2 = 250 ms.
     */
    private AdapterView.OnItemSelectedListener speedSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent != null && speedMap != null) {
                String selectedSpeed = parent.getItemAtPosition(position).toString();
                playbackSpeed = speedMap.get(selectedSpeed);
            }
            setPlayBackParameters(playbackSpeed);
            callback.onSpeedChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            callback.onSpeedChanged();
        }
    };

    /**
     * Attached to pauseButton. For VIDEO sources, toggleControls is what pauses and resumes, so
     * this button shows or hides the controls and plays or pauses with them.
     */
    private OnClickListener controlsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    /**
     * Acts only while the button is visible, which applyCameraConfig allows only for
     * AUTO_TIMELAPSE videos. userSeeking hides the pause from onPlayerStateChanged. timelapseData
     * must already be set.
     */
    private OnClickListener timelineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timelineButton.getVisibility() == VISIBLE) {
                userSeeking = true;
                setPlaying(false);
                callback.onSeeTimeline(timelapseData.getLastValue());
            }
        }
    };

    /**
     * volumeOn changes only when the host answers with setStatusBtnVolume.
     */
    private OnClickListener volumeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (volumeButton.isEnabled()) {
                callback.onVolumeChanged(!volumeOn);
            }
        }
    };

    private OnClickListener configClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onConfig();
        }
    };

    private OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onShare();
        }
    };

    /**
     * A tap on tutkPlayer toggles the controls directly, without the pinned check the gesture path
     * makes.
     */
    private OnClickListener tutkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };

    /**
     * Every event goes to the zoom controller, the touch handler and the gesture detector in that
     * order. Returning true consumes ACTION_DOWN, so the view keeps getting the rest of each
     * gesture.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (zoomController != null) {
                zoomController.onTouch(v, event);
            }

            if (touchHandler != null) {
                touchHandler.onTouch(v, event);
            }

            gestureDetector.onTouchEvent(event);

            return true;
        }
    };

    /**
     * Clears every pending post first, so repeated calls from seekTo and resumeView keep a single
     * loop. The loop reschedules itself until stopProgressUpdates.
     */
    private void startProgressUpdates() {
        if (progressHandler == null)
            return;

        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is reported only for non-live sources, and only when
                // exoPlayer.getPlaybackState() returns 3 and exoPlayer.getPlayWhenReady() is true.
                if (!isLiveSource && exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                    userSeeking = false;
                    callback.onProgress(exoPlayer.getDuration(), exoPlayer.getCurrentPosition());
                }
                // Integer division by getSpeedVideo: 500 ms at 1x or 0.5x and 250 ms at 2x.
                progressHandler.postDelayed(this, 500 / getSpeedVideo());
            }
        });
    }

    /**
     * Removes every pending callback and message on progressHandler, not only the progress loop.
     */
    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fades the controls in or out over 250 ms, but changes visibility only when the fade ends, so
     * a call during a fade still sees the old state. Non-VIDEO controls that are not pinned hide
     * themselves 3 s after showing. VIDEO controls stay up, and hiding them resumes playback.
     */
    private void toggleControls() {
        final boolean isVideo = cameraConfig != null && cameraConfig.getSourceType().equals(com.alvobex.controller.PlayerConfig.SourceType.VIDEO);
        if (playerControls.getVisibility() == GONE) {
            // For VIDEO sources, showing the controls pauses playback. userSeeking keeps
            // onPlayerStateChanged from reporting that pause as buffering.
            if (isVideo && exoPlayer.getPlayWhenReady()) {
                userSeeking = true;
                setPlaying(false);
            }
            playerControls.animate().alpha(1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playerControls.setVisibility(VISIBLE);
                    // Reads cameraConfig without the null check isVideo made, so it needs a
                    // configuration.
                    if (!cameraConfig.isControlsPinned() && !isVideo) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the toggle if the controls were hidden within the 3 s,
                                // because a toggle then would show them again.
                                if (playerControls.getVisibility() == VISIBLE) {
                                    toggleControls();
                                }
                            }
                        }, 3000);
                    }
                }
            });
        } else {
            // Hiding the controls of a paused VIDEO restarts it, with userSeeking set so the state
            // change is not reported.
            if (isVideo && !exoPlayer.getPlayWhenReady()) {
                userSeeking = true;
                setPlaying(true);
            }
            playerControls.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playerControls.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Runs when (seek bar visible and exoPlayer.getPlayWhenReady()) or init. init forces a refresh
     * after a seek, even while paused. Duration and position are milliseconds truncated to int.
     */
    private void updatePositionText(boolean init) {
        // && binds tighter than ||, so init alone is enough to refresh.
        if (positionSeekBar.getVisibility() == VISIBLE && exoPlayer.getPlayWhenReady() || init) {
            int duration = (int) exoPlayer.getDuration();
            int position = (int) exoPlayer.getCurrentPosition();

            positionSeekBar.setMax(duration);
            positionSeekBar.setProgress(position);
            Date startDate = null;

            // AUTO_TIMELAPSE recordings show the timestamp timelapseData gives for the current
            // position and leave the label alone while there is no data. Other recordings add the
            // position to the start time, so a start of 10:00:00 plus 90000 ms shows 10:01:30.
            if (cameraConfig != null && !Utils.validateStringEmpty(cameraConfig.getCamera().getRecordType()) && cameraConfig.getCamera().getRecordType().equals(com.alvobex.controller.PlayerConfig.RecordType.AUTO_TIMELAPSE.toString())) {
                if (timelapseData == null) {
                    return;
                }
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timelapseData.valueAt(getCurrentPosition()));
                startDate = c.getTime();
            } else {
                startDate = new Date(cameraConfig.getStartTime() + position);
            }

            if (startDate != null) {
                // Formatted in the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                positionText.setText(sdf.format(startDate));
            }
        }
    }

    /**
     * Only user drags seek. Each progress step issues its own seek with userSeeking set, so the
     * states passed through are not reported. startPositionTimer registers this listener.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && exoPlayer != null) {
                userSeeking = true;
                seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Call order sets spinner order. A repeated label would overwrite its map value and appear
     * twice in the list.
     */
    private void addSpeedOption(String speedLabel, double speedMultiplier) {
        speedMap.put(speedLabel, speedMultiplier);
        speedLabels.add(speedLabel);
    }

    /**
     * Shrinks the bitmap by BLUR_SCALE_FACTOR, copies it, blurs the shrunk image into the copy
     * with the RenderScript intrinsic and returns that small result, for example 200x100 for a
     * 1000x500 source. Returns null when any step throws. The finally block recycles the shrunk
     * input in every case.
     */
    final Bitmap blurBitmap(Bitmap originalBitmap) {
        Bitmap ret = null;
        Bitmap scaledBitmap = null;

        try {
            final int scaledWidth = Math.round(BLUR_SCALE_FACTOR * originalBitmap.getWidth());
            final int scaledHeight = Math.round(BLUR_SCALE_FACTOR * originalBitmap.getHeight());
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, false);
            ret = Bitmap.createBitmap(scaledBitmap);

            Allocation blurIn = Allocation.createFromBitmap(renderScript, scaledBitmap);
            Allocation blurOut = Allocation.createFromBitmap(renderScript, ret);

            blurIntrinsic.setInput(blurIn);
            blurIntrinsic.forEach(blurOut);

            blurOut.copyTo(ret);
        } catch (Exception e) {
            return null;
        } finally {
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        return ret;
    }

    /**
     * Playing: rewinds a finished clip first, so with duration 30000 and position 30000 it seeks
     * to 0. Non-P2P live streams go through the MediaPlayer and everything else through ExoPlayer.
     * Pausing stops ExoPlayer and releases the MediaPlayer entirely. The callback hears both.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            if (pauseButton != null && pauseButton.getVisibility() == VISIBLE) {
                if (getDuration() > 0 && getCurrentPosition() >= getDuration()) {
                    seekTo(0);
                }
                pauseButton.setBackgroundResource(R.drawable.ic_pause);
            }

            // A MediaPlayer that already exists is left as is; a released one is rebuilt from
            // liveUrl.
            if (isLive() && !cameraConfig.getCamera().isP2P()) {
                if (mediaPlayer == null) {
                    // Wait for a running MediaPlayer release to finish
                    try {
                        while (releasingPlayer) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setSourceFromLiveStream(liveUrl);
                }
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
        } else {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }

            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }

            if (pauseButton != null && pauseButton.getVisibility() == VISIBLE) {
                pauseButton.setBackgroundResource(R.drawable.ic_play);
            }
        }

        if (callback != null) {
            callback.onPlayingChanged(playing);
        }
    }

    /**
     * Hides every surface and indicator, then shows the offline overlay only when status is true;
     * the camera-off displays build on it.
     */
    private void showOverlay(boolean status) {
        previewImage.setVisibility(GONE);
        playerView.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tryAgainError.setVisibility(GONE);
        tutkPlayer.setVisibility(GONE);
        intelbrasSurfaceView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        offlineOverlay.setVisibility(status ? VISIBLE : GONE);
    }

    private void setPlayBackParameters(double speed) {
        if (exoPlayer != null) {
            // Only the speed changes. The pitch is carried over from
            // exoPlayer.getPlaybackParameters().
            PlaybackParameters parameters = new PlaybackParameters((float) speed, exoPlayer.getPlaybackParameters().pitch);
            exoPlayer.setPlaybackParameters(parameters);
        }
    }

    /**
     * Runs only while the seek bar is visible, which onPlayerStateChanged allows only for VIDEO,
     * and only one timer at a time. The first tick runs at once, and each tick posts the label
     * update to the UI thread.
     */
    private void startPositionTimer() {
        if (positionSeekBar.getVisibility() != VISIBLE)
            return;

        if (positionTimer != null)
            return;

        positionSeekBar.setOnSeekBarChangeListener(seekBarListener);

        try {
            TimerTask positionTask = new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updatePositionText(false);
                        }
                    });
                }
            };
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(positionTask, 0, 1000);
        } catch (Exception e) {
            if (!errorLogged) {
                SentryLogger.captureWarning("Error to get position", e);
                errorLogged = true;
            }
        }
    }

    /**
     * Needs mediaPlayer to be non-null. It is called from setSourceFromLiveStream when the texture
     * view already has a size, or else from onSurfaceTextureAvailable.
     */
    private void attachMediaPlayerListeners() {
        if (playerSurface != null) {
            mediaPlayer.setSurface(playerSurface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                previewImage.setVisibility(GONE);
                playerView.setVisibility(GONE);
                positionSeekBar.setVisibility(GONE);
                positionText.setVisibility(GONE);
                // These controls serve ExoPlayer clips only, so a MediaPlayer live stream hides
                // them.
                pauseButton.setVisibility(GONE);
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // A zero width or height is treated as a failed stream, and the error view is
                // shown instead of starting.
                if (videoHeight > 0 && videoWidth > 0) {
                    surfaceReady = true;
                    mediaPlayer.start();
                    callback.onVideoStarted(isLiveSource);
                    startPositionTimer();
                    callback.onVideoVisible(isLiveSource);
                } else {
                    showError();
                }
            }
        });

        // Errors reach the host as a plain Exception. Returning false lets MediaPlayer go on to
        // its completion listener, which is not set here.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onError(new Exception());
                return false;
            }
        });
    }

    /**
     * releasingPlayer brackets the teardown. Listeners are removed before stop and release, so no
     * callback reaches the view from a released player, and the texture view is hidden and
     * unhooked.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer == null)
            return;

        releasingPlayer = true;
        surfaceReady = false;
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaTextureView.setSurfaceTextureListener(null);
        mediaTextureView.setVisibility(View.GONE);
        mediaTextureView.refreshDrawableState();
        mediaPlayer = null;
        releasingPlayer = false;
    }

    /**
     * gestureListener must exist before initViews, because initViews builds the
     * GestureDetectorCompat from it.
     */
    public EllarenPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The event passed here is the tap's down event, so the host hears of every
                // confirmed tap while a callback is set.
                if (e.getAction() == MotionEvent.ACTION_DOWN && callback != null) {
                    callback.onUserInteraction();
                }

                // Pinned controls are never toggled by taps.
                if (cameraConfig != null && !cameraConfig.isControlsPinned()) {
                    toggleControls();
                }
                return super.onSingleTapConfirmed(e);
            }
        };

        initViews(context);
    }

    /**
     * Binds the layout's views, wires the listeners, sets up the blur and fills the speed spinner.
     * Index 1 is "1x", matching the default playbackSpeed.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.ellaren_player, this);
        container = findViewById(R.id.container);
        playerView = findViewById(R.id.playerView);
        previewImage = findViewById(R.id.videoPreview);
        offlineOverlay = findViewById(R.id.cameraOffOrOffline);
        loadingSpinner = findViewById(R.id.loadingSpinner);
        tryAgainError = findViewById(R.id.tryAgainError);
        tutkPlayer = findViewById(R.id.tutkPlayer);
        alertTimerText = findViewById(R.id.txtAlertTimer);
        connectionCountText = findViewById(R.id.txt_count_try_connection);
        intelbrasSurfaceView = findViewById(R.id.intelbras_player);
        mediaTextureView = findViewById(R.id.media_player_view);

        playerControls = findViewById(R.id.playerControls);
        backButton = playerControls.findViewById(R.id.backBtn);
        fullScreenButton = playerControls.findViewById(R.id.fullScreenBtn);
        configButton = playerControls.findViewById(R.id.configButton);
        cameraTitleView = playerControls.findViewById(R.id.cameraTitle);
        shareButton = playerControls.findViewById(R.id.share_camera);
        volumeButton = playerControls.findViewById(R.id.volume_btn);
        speedSpinner = playerControls.findViewById(R.id.txt_speed_video);
        timelineButton = playerControls.findViewById(R.id.btn_see_timeline);
        pauseButton = playerControls.findViewById(R.id.btn_pause);
        positionSeekBar = playerControls.findViewById(R.id.seekbar_video_position);
        positionText = findViewById(R.id.display_video_position);

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        // The container takes no click listener; touchListener consumes its touches.
        container.setOnClickListener(null);
        container.setOnTouchListener(touchListener);

        intelbrasSurfaceView.setOnTouchListener(touchListener);
        mediaTextureView.setOnTouchListener(touchListener);
        tutkPlayer.setOnClickListener(tutkClickListener);
        tryAgainError.setOnClickListener(retryClickListener);
        // This offlineOverlay listener is replaced at the end of this method.
        offlineOverlay.setOnClickListener(retryClickListener);
        backButton.setOnClickListener(backClickListener);
        fullScreenButton.setOnClickListener(fullScreenClickListener);
        configButton.setOnClickListener(configClickListener);
        shareButton.setOnClickListener(shareClickListener);
        volumeButton.setOnClickListener(volumeClickListener);
        timelineButton.setOnClickListener(timelineClickListener);
        pauseButton.setOnClickListener(controlsClickListener);

        // One RenderScript context per view, kept for every later blur.
        renderScript = RenderScript.create(context);
        blurIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurIntrinsic.setRadius(4.0f);

        addSpeedOption("0.5x", 0.5);
        addSpeedOption("1x", 1);
        addSpeedOption("2x", 2);

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, speedLabels);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        speedSpinner.setAdapter(spinnerArrayAdapter);
        speedSpinner.setSelection(1);
        speedSpinner.setOnItemSelectedListener(speedSelectedListener);

        // Replaces the retry listener set above: a tap on the overlay now toggles unpinned
        // controls.
        offlineOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraConfig != null && !cameraConfig.isControlsPinned()) {
                    toggleControls();
                }
            }
        });
    }

    /**
     * Restarts ExoPlayer only for DEFAULT sources. It hides overlays and alternate surfaces and
     * restarts the progress loop. Needs cameraConfig, and exoPlayer for DEFAULT.
     */
    public void resumeView() {
        if (zoomController != null) {
            zoomController.resetZoom();
        }

        if (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.DEFAULT) {
            exoPlayer.setPlayWhenReady(true);
        }

        offlineOverlay.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tryAgainError.setVisibility(GONE);
        tutkPlayer.setVisibility(GONE);
        intelbrasSurfaceView.setVisibility(GONE);

        startProgressUpdates();
    }

    /**
     * Turns ExoPlayer states into callbacks unless userSeeking is set. IDLE and BUFFERING report
     * buffering. ENDED toggles VIDEO controls and reports the end. READY first sends any one-shot
     * start or seek event, then shows or hides the video views.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (userSeeking) {
            return;
        }

        switch (playbackState) {
            case Player.STATE_IDLE:
                callback.onBuffering(isLiveSource);
                break;
            case Player.STATE_ENDED:
                if (cameraConfig != null && cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.VIDEO) {
                    toggleControls();
                }

                callback.onVideoEnded(isLiveSource, true);
                break;
            case Player.STATE_READY:
                // pendingLiveStart is checked before the seek flags, so the first READY after a
                // new source reports start rather than a seek.
                if (pendingLiveStart) {
                    pendingLiveStart = false;
                    callback.onVideoStarted(isLiveSource);
                } else if (seekInProgress && !playWhenReady) {
                    seekInProgress = false;
                    callback.onSeekCompleted();
                } else if (seekInProgress && cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.VIDEO) {
                    seekInProgress = false;
                }

                // Playing shows the ExoPlayer view. The seek bar, position text and pause button
                // appear only for VIDEO, so startPositionTimer runs only then. Not playing hides
                // them, reports buffering and stops the timer.
                if (playWhenReady) {
                    int visibility = cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.VIDEO ? VISIBLE : GONE;
                    previewImage.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                    mediaTextureView.setVisibility(View.GONE);
                    positionSeekBar.setVisibility(visibility);
                    positionText.setVisibility(visibility);
                    callback.onVideoVisible(isLiveSource);
                    pauseButton.setVisibility(visibility);
                    startPositionTimer();
                } else {
                    positionSeekBar.setVisibility(GONE);
                    positionText.setVisibility(GONE);
                    callback.onBuffering(isLiveSource);
                    stopPositionTimer();
                }
                break;
            case Player.STATE_BUFFERING:
                callback.onBuffering(isLiveSource);
                break;
        }
    }

    /**
     * Hides the shared views, then shows tutkPlayer for ZOWEE or intelbrasSurfaceView for
     * INTELBRAS_IC3 when a camera is set. For other types those two keep their current visibility.
     */
    public void resetVisibility() {
        playerView.setVisibility(View.GONE);
        offlineOverlay.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        tryAgainError.setVisibility(View.GONE);
        connectionCountText.setVisibility(View.GONE);
        mediaTextureView.setVisibility(View.GONE);
        if (cameraConfig == null) {
            return;
        }
        if (cameraConfig.getCamera() != null && cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) {
            intelbrasSurfaceView.setVisibility(View.GONE);
            tutkPlayer.setVisibility(View.VISIBLE);
        } else if (cameraConfig.getCamera() != null && cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.INTELBRAS_IC3) {
            tutkPlayer.setVisibility(View.GONE);
            intelbrasSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes deviceName to ViewHelper.downloadToCache with the config's image loader; it does
     * nothing when there is no loader.
     */
    public void setDeviceName(String deviceName) {
        if (cameraConfig != null && cameraConfig.getImageLoader() != null) {
            ViewHelper.downloadToCache(cameraConfig.getImageLoader(), deviceName);
        }
    }

    /**
     * For ZOWEE and INTELBRAS_IC3 sources the host also gets onResumeLive, since those streams are
     * not driven by setPlaying.
     */
    public void resumePlayback() {
        setPlaying(true);
        if (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE || cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.INTELBRAS_IC3) {
            SentryLogger.logBreadcrumbOnly("EllarenPlayer: resume hasZowee");
            callback.onResumeLive(isLiveSource);
        }
    }

    /**
     * Seeks, marks the seek, refreshes the label with init set so it updates even while paused,
     * and restarts the progress loop.
     */
    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
        seekInProgress = true;
        updatePositionText(true);
        startProgressUpdates();
    }

    /**
     * Releases any MediaPlayer and shows only previewImage. The placeholder is the given drawable
     * or the current one. A bitmap drawable is used only if its bitmap is not recycled, since a
     * recycled bitmap cannot be drawn; a TransitionDrawable is used as is, and other types get no
     * placeholder.
     */
    public void loadPreview(String imgSrc, Drawable placeholder) {
        releaseMediaPlayer();
        previewImage.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        offlineOverlay.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        connectionCountText.setVisibility(View.GONE);
        tryAgainError.setVisibility(View.GONE);
        tutkPlayer.setVisibility(View.GONE);
        intelbrasSurfaceView.setVisibility(View.GONE);
        mediaTextureView.setVisibility(View.GONE);
        if (cameraConfig == null) {
            return;
        }
        if (cameraConfig.getImageLoader() != null) {
            com.ellaren.ImageRequest previewLoader = cameraConfig.getImageLoader().load(imgSrc).skipMemoryCache(true).dontAnimate();

            Drawable drawable = (placeholder == null) ? previewImage.getDrawable() : placeholder;
            if (drawable instanceof BitmapDrawable) {
                if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                    previewLoader = previewLoader.placeholder(drawable);
                }
            } else if (drawable instanceof TransitionDrawable) {
                previewLoader = previewLoader.placeholder(drawable);
            }

            // The same drawable goes to the listener as the fallback for ZOWEE load failures.
            previewLoader.listener(new PreviewLoadListener(this, drawable)).into(previewImage);
        }
    }

    /**
     * Stops ExoPlayer first and marks the source live. Without a tutkConnection nothing else
     * happens; with one, the stream starts and tutkPlayer is attached to its camera channel.
     */
    public void setSourceFromTutk() {
        SentryLogger.logBreadcrumbOnly("EllarenPlayer: setSourceFromTutkCamera");
        releasePlayers();
        isLiveSource = true;
        if (tutkConnection != null) {
            tutkConnection.startStream(tutkReady, volumeOn);
            tutkPlayer.attachCamera(tutkConnection.getCamera(), tutkConnection.getChannel().ChannelIndex);
        }
    }

    /**
     * Uses the cached blurred preview when there is one. Otherwise a missing or non-bitmap preview
     * shows the overlay text instead; ZOWEE uses the preview unblurred, and other types blur it
     * once and cache the result.
     */
    public void showCameraOffBackground() {
        showOverlay(true);
        if (previewBitmap == null) {
            Drawable drawable = previewImage.getDrawable();
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                offlineOverlay.findViewById(R.id.cameraOffOrOfflineText).setVisibility(VISIBLE);
                return;
            }

            if (cameraConfig.getSourceType() != com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) {
                previewBitmap = blurBitmap(((BitmapDrawable) drawable).getBitmap());
                offlineOverlay.setBackground(new BitmapDrawable(getResources(), previewBitmap));
            } else {
                offlineOverlay.setBackground(drawable);
            }
            offlineOverlay.findViewById(R.id.cameraOffOrOfflineText).setVisibility(GONE);
        } else {
            BitmapDrawable blurredPreviewBackground = new BitmapDrawable(getResources(), previewBitmap);
            offlineOverlay.setBackground(blurredPreviewBackground);
            offlineOverlay.findViewById(R.id.cameraOffOrOfflineText).setVisibility(GONE);
        }
    }

    /**
     * Shows the bare offline overlay with the given message over it.
     */
    public void showOfflineMessage(String message) {
        showOverlay(true);
        TextView offlineText = offlineOverlay.findViewById(R.id.cameraOffOrOfflineText);
        offlineText.setText(message);
    }

    public void hideVideo() {
        showLoading(false);
    }

    /**
     * keepPlayer leaves playerView's visibility alone, so the spinner can sit over the last frame.
     * The speed spinner is always hidden.
     */
    public void showLoading(boolean keepPlayer) {
        if (!keepPlayer) {
            playerView.setVisibility(GONE);
        }
        previewImage.setVisibility(GONE);
        offlineOverlay.setVisibility(GONE);
        tryAgainError.setVisibility(GONE);
        tutkPlayer.setVisibility(GONE);
        loadingSpinner.setVisibility(VISIBLE);
        intelbrasSurfaceView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        setVisibilitySpeedVideo(false);
    }

    /**
     * Leaves only tryAgainError visible, whose tap calls onRetry.
     */
    public void showError() {
        playerView.setVisibility(GONE);
        previewImage.setVisibility(GONE);
        offlineOverlay.setVisibility(GONE);
        loadingSpinner.setVisibility(GONE);
        connectionCountText.setVisibility(GONE);
        tutkPlayer.setVisibility(GONE);
        intelbrasSurfaceView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);
        tryAgainError.setVisibility(VISIBLE);
        setVisibilitySpeedVideo(false);
    }

    /**
     * Needs cloudCamera. When CloudSdk is enabled and has an instance, it plays the camera id and
     * returns without touching this view's flags. Otherwise intelbrasPlayer gets the handler, the
     * surface and the serial before start, and the source is marked live.
     */
    public void startIntelbrasDisplay() {

        if (cloudCamera == null) return;

        if (CloudSdk.enabled && CloudSdk.getInstance() != null) {
            CloudSdk.getInstance().play(cloudCamera.getId(), 1);
            return;
        }

        if (intelbrasPlayer == null) {
            if (callback != null) {
                callback.onConnectionFailed();
            }
            return;
        }

        intelbrasPlayer.setHandler(messageHandler);
        intelbrasSurfaceView.setVisibility(VISIBLE);
        intelbrasPlayer.setSurfaceHolder(intelbrasSurfaceView.getHolder());
        intelbrasPlayer.setDeviceSerial(cloudCamera.getSerial());
        isLiveSource = true;
        intelbrasPlayer.start();
    }

    /**
     * With a tutkConnection it stops audio listening and the picture; otherwise it turns
     * intelbrasPlayer audio on. resumeTutkStream does the reverse.
     */
    public void resumeStream() {
        if (tutkConnection != null) {
            tutkConnection.stopListening();
            tutkConnection.stopShow();
        } else if (intelbrasPlayer != null) {
            intelbrasPlayer.setAudioEnabled(true);
        }
    }

    /**
     * Needs a connection, a config and a camera. On a successful connect by uid, it switches to
     * the tutk source before telling the host; on failure the host gets onConnectionFailed.
     */
    public void connectTutk() {
        if (getTutkConnection() == null || cameraConfig == null || cameraConfig.getCamera() == null) {
            return;
        }

        getTutkConnection().init(getContext());
        if (getTutkConnection().connect(cameraConfig.getCamera().getUid())) {
            setSourceFromTutk();
            if (callback != null) {
                callback.onTutkConnected();
            }
        } else if (callback != null) {
            callback.onConnectionFailed();
        }
    }

    /**
     * Clears the live flag, empties and drops the playlist, and stops ExoPlayer, resetting it with
     * stop(true). It also ends the progress loop; the ExoPlayer itself is kept for reuse.
     */
    public void releasePlayers() {
        isLiveSource = false;
        if (concatenatingSource != null && concatenatingSource.getSize() > 0) {
            for (int i = 0; i < concatenatingSource.getSize(); i++) {
                concatenatingSource.removeMediaSource(i);
            }
        }
        concatenatingSource = null;
        if (exoPlayer != null) {
            exoPlayer.stop(true);
            exoPlayer.setPlayWhenReady(false);
        }
        stopProgressUpdates();
    }

    /**
     * A released EZPlayer is swapped for a new one and the surface is hidden; nothing happens when
     * there is no player.
     */
    public void stopIntelbrasPlayer() {
        if (intelbrasPlayer != null) {
            intelbrasPlayer.stop();
            intelbrasPlayer.close();
            intelbrasSurfaceView.setVisibility(GONE);
            intelbrasPlayer.release();
            // A released player cannot start again, so the next start (a retry) gets a new one.
            intelbrasPlayer = new EZPlayer();
        }
    }

    /**
     * Always starts the tutk picture. Listening starts only for a live source with both flags
     * false, for example live with readyToTalk false and tutkVolume false; any true flag or a
     * non-live source stops it. Without a tutkConnection it turns intelbrasPlayer audio off.
     */
    public void resumeTutkStream(boolean readyToTalk, boolean tutkVolume) {
        if (tutkConnection != null) {
            tutkConnection.startShow();
            if (readyToTalk || tutkVolume || !isLive()) {
                tutkConnection.stopListening();
            } else {
                tutkConnection.startListening();
            }
        } else if (intelbrasPlayer != null) {
            intelbrasPlayer.setAudioEnabled(false);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and startPositionTimer
     * builds a new one.
     */
    public void stopPositionTimer() {
        if (positionTimer == null) {
            return;
        }

        try {
            positionTimer.cancel();
            positionTimer.purge();
            positionTimer = null;
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
    }

    /**
     * Drops the tutk session and hides its view. The attempt counter is shown only for retries 1
     * to 5; a retry of 6 leaves the text as it was.
     */
    public void showReconnectAttempt(int retry) {
        if (getTutkConnection() != null) {
            getTutkConnection().disconnect();
        }
        tutkPlayer.deattachCamera();
        tutkPlayer.setVisibility(View.GONE);
        if (retry > 0 && retry <= 5) {
            connectionCountText.setVisibility(View.VISIBLE);
            connectionCountText.setText(getContext().getResources().getString(R.string.timeline_try_reconnect, retry));
        }
    }

    /**
     * Live ZOWEE or INTELBRAS_IC3 sources use the tutk snapshot, else the intelbrasPlayer capture,
     * and return null when neither exists. Other live streams read mediaTextureView once the
     * MediaPlayer is ready. Everything else reads ExoPlayer's texture, and returns null when no
     * surface exists.
     */
    public Bitmap captureFrame() {
        if (isLive() && (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE || cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.INTELBRAS_IC3)) {
            if (tutkConnection != null) {
                return tutkConnection.getSnapshot();
            } else if (intelbrasPlayer != null) {
                return intelbrasPlayer.capture();
            }
        } else if (isLive() && surfaceReady) {
            return mediaTextureView != null ? mediaTextureView.getBitmap() : null;
        } else if (playerView.getVideoSurfaceView() != null) {
            return ((TextureView) playerView.getVideoSurfaceView()).getBitmap();
        }
        return null;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Fires onWindowChanged only when exoPlayer.getCurrentWindowIndex() differs from the last
        // seen value.
        if (lastWindowIndex != exoPlayer.getCurrentWindowIndex()) {
            lastWindowIndex = exoPlayer.getCurrentWindowIndex();
            callback.onWindowChanged(exoPlayer.getCurrentWindowIndex());
        }
    }

    /**
     * Should run before any source starts, because the listeners call the callback directly.
     */
    public void setCallback(PlayerCallback cb) {
        callback = cb;
    }

    /**
     * Returns 0 before the first applyCameraConfig; it is in milliseconds otherwise.
     */
    public long getCurrentPosition() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (exoPlayer != null) {
            return exoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * An integer divisor for the progress interval: 2.0 gives 2, while 0.5, 1 and any ZOWEE source
     * give 1.
     */
    public int getSpeedVideo() {
        return (playbackSpeed > 1 && cameraConfig != null && cameraConfig.getSourceType() != com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) ? (int) playbackSpeed : 1;
    }

    public TutkConnection getTutkConnection() {
        return tutkConnection;
    }

    /**
     * Unlike getDuration, it has no null guard, so it needs a configured player.
     */
    public long getVideoDuration() {
        return exoPlayer.getDuration();
    }

    /**
     * Appends to the playlist from setSourceFromVideoURL. When playback moves into the new item,
     * onPositionDiscontinuity reports onWindowChanged.
     */
    public void queueVideoUrl(String videoSource) {
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoSource));
        concatenatingSource.addMediaSource(mediaSource);
    }

    /**
     * The text stays until hideAlertText.
     */
    public void showAlertText(String alertText) {
        alertTimerText.setVisibility(VISIBLE);
        alertTimerText.setText(alertText);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are passed on only while exoPlayer.getPlayWhenReady() is true.
        if (exoPlayer.getPlayWhenReady()) {
            callback.onError(error);
        }
    }

    /**
     * The button text changes only while it is visible, which applyCameraConfig allows for
     * AUTO_TIMELAPSE videos. The data is stored in every case.
     */
    public void setTimelapseData(TimeSeries timelapseData) {
        if (timelineButton != null && timelineButton.getVisibility() == VISIBLE) {
            timelineButton.setText(R.string.see_video);
            timelineButton.setEnabled(true);
            findViewById(R.id.img_see_timeline).setVisibility(VISIBLE);
        }
        this.timelapseData = timelapseData;
    }

    /**
     * Stops the timer first. Without an ExoPlayer it returns before releasing the MediaPlayer. The
     * released ExoPlayer stays in the field until applyCameraConfig builds a new one.
     */
    public void stopPlayback() {
        stopPositionTimer();
        if (exoPlayer == null) {
            return;
        }
        releasePlayers();
        exoPlayer.release();
        releaseMediaPlayer();
    }

    /**
     * Marks the tutk session inactive and returns true only when a session existed.
     */
    public boolean disconnectTutk() {
        if (getTutkConnection() != null && getTutkConnection().getSession() != null) {
            getTutkConnection().getSession().setActive(false);
            return true;
        }
        return false;
    }

    /**
     * Hides the alert and clears its text.
     */
    public void hideAlertText() {
        alertTimerText.setVisibility(GONE);
        alertTimerText.setText("");
    }

    /**
     * Stores the config, sets which buttons each source type shows and replaces the ExoPlayer. It
     * flips the controls once, and for unpinned configs again 3 s later. It then builds the data
     * source factory and creates zoom and touch handling only once per view.
     */
    public void applyCameraConfig(com.alvobex.controller.PlayerConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        if (!cameraConfig.isControlsPinned()) {
            playerControls.setBackgroundColor(Color.parseColor("#65000000"));
        }

        // VIDEO sources never show share. The timeline button appears only for AUTO_TIMELAPSE
        // recordings.
        if (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.VIDEO) {
            shareButton.setVisibility(GONE);
            if (cameraConfig.getCamera() != null && !Utils.validateStringEmpty(cameraConfig.getCamera().getRecordType())) {
                timelineButton.setVisibility(cameraConfig.getCamera().getRecordType().equals(com.alvobex.controller.PlayerConfig.RecordType.AUTO_TIMELAPSE.toString()) ? VISIBLE : GONE);
            } else {
                timelineButton.setVisibility(GONE);
            }
        } else {
            shareButton.setVisibility(cameraConfig.isShareEnabled() ? VISIBLE : GONE);
            timelineButton.setVisibility(GONE);
        }

        volumeButton.setVisibility((cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) ? VISIBLE : GONE);
        // Each call releases the previous ExoPlayer, builds a new one and registers this view as its
        // listener.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        exoPlayer.addListener(this);
        playerView.setPlayer(exoPlayer);
        // The library's own controller is turned off; this view's playerControls are used instead.
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // Fit mode letterboxes the view and scales the video to fit with cropping.
        if (cameraConfig.isFitMode()) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }

        toggleControls();
        if (!cameraConfig.isControlsPinned()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleControls();
                }
            }, 3000);
        }

        dataSourceFactory = new DefaultDataSourceFactory(
                getContext(), Util.getUserAgent(getContext(), "VideoViewer"));

        if (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) {
            tutkPlayer.setMaxZoom(3f);
        }

        // zoomController wraps ExoPlayer's surface as a TextureView; later configs reuse the first
        // one.
        if (!cameraConfig.isZoomDisabled() && zoomController == null) {
            zoomController = new ZoomController((TextureView) playerView.getVideoSurfaceView());
        }

        if (!cameraConfig.isZoomDisabled() && touchHandler == null) {
            if (cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.INTELBRAS_IC3) {
                touchHandler = new TouchHandler(getContext(), intelbrasSurfaceView);
            } else {
                touchHandler = new TouchHandler(getContext(), mediaTextureView);
            }
        }
    }

    /**
     * Builds the TutkConnection from the camera's name, uid, account and password before applying
     * the config.
     */
    public void setTutkCamera(com.alvobex.controller.PlayerConfig cameraConfig, CameraEventHandler.CameraListener listener) {
        tutkConnection = new TutkConnection(cameraConfig.getCamera().getName(), cameraConfig.getCamera().getUid(), cameraConfig.getCamera().getAccount(), cameraConfig.getCamera().getPassword(), listener);
        applyCameraConfig(cameraConfig);
    }

    /**
     * Without a camera, no cloud device or EZPlayer is made, and startIntelbrasDisplay will then
     * do nothing.
     */
    public void setCloudCamera(com.alvobex.controller.PlayerConfig cameraConfig) {
        if (cameraConfig.getCamera() != null) {
            cloudCamera = FactoryChecker.create(cameraConfig.getCamera().getUid());
            intelbrasPlayer = new EZPlayer();
        }
        applyCameraConfig(cameraConfig);
    }

    public void setCameraTitle(String title) {
        if (cameraTitleView != null) {
            cameraTitleView.setText(title);
        }
    }

    /**
     * Sets the flag and icon without calling the host, unlike the full-screen button.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (!fullScreen) {
            fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen);
        } else {
            fullScreenButton.setBackgroundResource(R.drawable.ic_fullscreen_exit);
        }
    }

    public void setHasBackButton(boolean hasBackButton) {
        backButton.setVisibility(hasBackButton ? VISIBLE : GONE);
    }

    /**
     * Hidden buttons also shrink to zero size so they take no space; passing true later restores
     * visibility but not the size.
     */
    public void setHasConfigButton(boolean hasConfigButton) {
        configButton.setVisibility(hasConfigButton ? VISIBLE : INVISIBLE);
        if (!hasConfigButton) {
            configButton.getLayoutParams().height = 0;
            configButton.getLayoutParams().width = 0;
        }
    }

    public void setHasFullScreenButton(boolean hasFullscreenButton) {
        fullScreenButton.setVisibility(hasFullscreenButton ? VISIBLE : GONE);
    }

    public void setPreviewImage(String imgSrc) {
        loadPreview(imgSrc, null);
    }

    /**
     * Stops ExoPlayer, records the URL and waits out any release in progress. It then reuses or
     * creates a MediaPlayer and starts async preparation. Listeners attach now only if
     * mediaTextureView has a size; otherwise onSurfaceTextureAvailable attaches them.
     */
    public void setSourceFromLiveStream(String rtspUrl) {
        releasePlayers();

        isLiveSource = true;
        pendingLiveStart = true;
        seekInProgress = false;
        liveUrl = rtspUrl;
        offlineOverlay.setVisibility(GONE);
        tryAgainError.setVisibility(GONE);

        try {
            // Wait for a running MediaPlayer release to finish
            try {
                while (releasingPlayer) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An existing player is reset to idle and reused. Otherwise a new one is created.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaTextureView.setSurfaceTextureListener(textureListener);
            mediaTextureView.setVisibility(VISIBLE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(liveUrl);
            mediaPlayer.prepareAsync();

            if (mediaTextureView.getWidth() > 0 && mediaTextureView.getHeight() > 0) {
                attachMediaPlayerListeners();
            }
        } catch (Exception e) {
            // Only the first failure is sent to SentryLogger, remembered by a "send" flag in the
            // "ErrorLive" preferences across launches. The host gets onError on every failure.
            SharedPreferences preferences = getContext().getSharedPreferences("ErrorLive", Context.MODE_PRIVATE);
            boolean alreadyErrorReported = preferences.getBoolean("send", false);
            if (!alreadyErrorReported) {
                SentryLogger.captureWarning("Error to start live video", new LiveVideoException(e));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("send", true);
                editor.apply();
            }
            callback.onError(e);
        }
    }

    /**
     * Plays an HLS URL in ExoPlayer and resets speed to 1x in both the spinner and the player. It
     * does nothing before the first applyCameraConfig.
     */
    public void setSourceFromP2PStream(String hlsLiveStreamUrl) {
        if (exoPlayer == null)
            return;

        releasePlayers();
        isLiveSource = true;
        pendingLiveStart = true;
        seekInProgress = false;

        offlineOverlay.setVisibility(GONE);
        previewImage.setVisibility(GONE);
        tryAgainError.setVisibility(GONE);

        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(hlsLiveStreamUrl));

        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);


        if (speedSpinner != null) {
            speedSpinner.setSelection(1);
        }

        setPlayBackParameters(1);
    }

    /**
     * Once mediaTextureView has a SurfaceTexture, it is wrapped in playerSurface and listeners are
     * attached to any existing MediaPlayer. Returning false from onSurfaceTextureDestroyed tells
     * TextureView not to release the texture itself.
     */
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
            playerSurface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                attachMediaPlayerListeners();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Ignores empty URLs and an unconfigured player. Builds a fresh one-item playlist and records
     * the starting window before prepare, so the first discontinuity compares against it.
     * pendingLiveStart makes the first READY report onVideoStarted for recorded video too.
     */
    public void setSourceFromVideoURL(String videoUrl) {
        if (Utils.validateStringEmpty(videoUrl) || exoPlayer == null)
            return;

        SentryLogger.logBreadcrumbOnly("UrlVideo: " + videoUrl);
        releasePlayers();

        isLiveSource = false;
        pendingLiveStart = true;
        seekInProgress = false;

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoUrl));
        concatenatingSource = new ConcatenatingMediaSource();
        concatenatingSource.addMediaSource(mediaSource);
        lastWindowIndex = exoPlayer.getCurrentWindowIndex();
        exoPlayer.prepare(concatenatingSource);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Updates the icon, volumeOn and ExoPlayer's volume, 1 when on and 0 when off.
     */
    public void setStatusBtnVolume(boolean status) {
        volumeButton.setBackgroundResource(status ? R.drawable.ic_volume : R.drawable.ic_volume_off);
        volumeOn = status;
        if (exoPlayer != null) {
            exoPlayer.setVolume(status ? 1f : 0f);
        }
    }

    /**
     * Only ZOWEE sources can show the volume button.
     */
    public void setVisibilityBtnVolume(boolean isVisible) {
        volumeButton.setVisibility((cameraConfig.getSourceType() == com.alvobex.controller.PlayerConfig.SourceType.ZOWEE && isVisible) ? VISIBLE : GONE);
    }

    public void setVisibilitySpeedVideo(boolean visibility) {
        speedSpinner.setVisibility(visibility ? VISIBLE : GONE);
    }

    public boolean isLive() {
        return isLiveSource;
    }

    /**
     * status false only hides the overlay. status true shows it with the unblurred preview bitmap
     * as its background, when there is one, and with the message.
     */
    public void showCameraOffOverlay(String message, boolean status) {
        offlineOverlay.setVisibility(status ? VISIBLE : GONE);
        if (!status) return;

        showOverlay(status);
        Drawable drawable = previewImage.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            offlineOverlay.setBackground(drawable);
        }
        TextView offlineText = offlineOverlay.findViewById(R.id.cameraOffOrOfflineText);
        offlineText.setText(message);
    }

    /**
     * Same as setPlaying(false): a live MediaPlayer is released, not paused.
     */
    public void pausePlayback() {
        setPlaying(false);
    }

    /**
     * These event overrides pass to the Player.EventListener defaults; state handling lives in
     * onPlayerStateChanged, onPositionDiscontinuity and onPlayerError.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * Speed changes need no reaction here, because setPlayBackParameters already set them.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.EventListener.super.onPlaybackStateChanged(state);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }
}
