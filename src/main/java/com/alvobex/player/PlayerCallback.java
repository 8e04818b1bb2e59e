package com.alvobex.player;

/**
 * What EllarenPlayer reports to its host (CameraView): taps on its controls, connection results
 * and the playback state of the current source.
 */
public interface PlayerCallback {

    void onConnectionFailed();

    /**
     * The try-again text was tapped; isLive tells which kind of source to reload.
     */
    void onRetry(boolean isLive);

    void onBack();

    void onExitFullScreen();

    void onEnterFullScreen();

    void onSpeedChanged();

    /**
     * The timelapse's "see on timeline" button: time is the wall-clock ms to open.
     */
    void onSeeTimeline(long time);

    /**
     * The volume button asks for this state; the icon follows only through setStatusBtnVolume.
     */
    void onVolumeChanged(boolean volumeOn);

    void onConfig();

    void onShare();

    /**
     * Duration and position of the ExoPlayer source, in ms.
     */
    void onProgress(long duration, long position);

    void onPlayingChanged(boolean playing);

    void onVideoStarted(boolean isLive);

    void onVideoVisible(boolean isLive);

    void onError(Exception error);

    void onUserInteraction();

    void onBuffering(boolean isLive);

    void onVideoEnded(boolean isLive, boolean ended);

    void onSeekCompleted();

    void onResumeLive(boolean isLive);

    void onTutkConnected();

    void onWindowChanged(int windowIndex);
}
