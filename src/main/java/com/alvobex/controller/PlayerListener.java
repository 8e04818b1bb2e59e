package com.alvobex.controller;

import com.alvobex.timeline.model.TimelinePreview;

import java.util.List;

/**
 * What a CameraView playing a recorded video reports to its screen. onSpeedTap has an empty
 * default that overriders may call.
 */
public abstract class PlayerListener {

    public abstract void onVideoInfo(VideoInfo info);

    public abstract void onUnauthorized();

    public abstract void onExitFullScreenTap();

    /**
     * The "see on timeline" button: position is the wall-clock time in ms to open the camera at.
     */
    public abstract void onTimelineTap(long position);

    public abstract void onNoPermission();

    public abstract void onLoadingChanged(boolean isPlaying);

    public abstract void onVideoEnd();

    public abstract void onVideoStart();

    public void onSpeedTap() {
    }

    public abstract void onFullScreenTap();

    public abstract void onPlayPause(boolean isPlaying);

    public abstract void onTimelinePreviews(List<TimelinePreview> timelinePreviews);

    public abstract void onBackTap();
}
