package com.alvobex.controller;

import com.alvobex.timeline.model.TimelinePreview;

import java.util.Calendar;
import java.util.List;

/**
 * What a CameraView showing a camera reports to its screen: playback state, timeline data and
 * the taps on its buttons. onSpeedTap has an empty default that overriders may call.
 */
public abstract class CameraControllerListener {

    public abstract void onStateChanged(boolean isPlaying);

    /**
     * The wall-clock time in ms currently shown.
     */
    public abstract void onTimeChanged(long elapsedTime);

    /**
     * True once video is on screen, false when the view fell back to an error or offline state.
     */
    public abstract void onVisibilityChanged(boolean isShowing);

    /**
     * The timeline could not be loaded; the screen decides when to load it again through
     * applyConfig(config, true).
     */
    public abstract void onTimelineRequested();

    public abstract void onTimelineData(List<TimelinePreview> previews);

    public abstract void onDownloadTap(Calendar selectedDate);

    public abstract void onScreenshotTap();

    public abstract void onSelectDayTap();

    public void onSpeedTap() {
    }

    public abstract void onShareTap();

    public abstract void onExpandTap();

    public abstract void onPanicTap();

    public abstract void onFullScreenTap();

    public abstract void onAudioToggled(boolean enabled);

    public abstract void onChatTap();

    public abstract void onSettingsTap();

    public abstract void onCameraInfoChanged(CameraInfo cameraInfo);

    public abstract void onLoginRequired();

    public abstract void onPermissionDenied();

    public abstract void onBackTap();
}
