/*
 * Plain holder of the player's settings with no logic beyond isControlsPinned. A new instance
 * starts in LIVE mode with the DEFAULT source type. Controls, expand, back and title are shown by
 * default, and controls auto-hide. Every other flag starts false, startTime starts at 0, and the
 * camera, video, user and image loader start null. Callers fill it through the setters before the
 * player reads it, and nothing here checks that the values fit together.
 */
package com.alvobex.controller;

import com.ellaren.ImageLoader;

/**
 * What EllarenPlayer plays and which of its controls show. WatchMyVideos fills one for a recorded
 * video (Mode.VIDEO); CameraView builds one from a CameraViewConfig for a camera.
 */
public class PlayerConfig {

    /**
     * The playback path EllarenPlayer takes: ExoPlayer/MediaPlayer (DEFAULT), a recorded video
     * (VIDEO), a TUTK session (ZOWEE) or the vendor cloud player (INTELBRAS_IC3).
     */
    public enum SourceType {
        DEFAULT, VIDEO, ZOWEE, INTELBRAS_IC3
    }

    public enum Mode {
        LIVE, VIDEO
    }

    /**
     * One constant, AUTO_TIMELAPSE, whose name VideoInfo.getType can carry.
     */
    public enum VideoType {
        AUTO_TIMELAPSE
    }

    public enum RecordType {
        AUTO_TIMELAPSE
    }

    private String baseUrl;
    private String liveStream;
    /**
     * Starts as LIVE, so a config that never calls setMode plays a live source.
     */
    private Mode mode = Mode.LIVE;
    private SourceType sourceType = SourceType.DEFAULT;
    private boolean live;
    /**
     * showControls, showExpand, showBack and showTitle start true, so these controls show unless
     * their setter turns them off. The other show flags start false.
     */
    private boolean showControls = true;
    private boolean showCameraList;
    private boolean showPtz;
    private boolean showAudio;
    private boolean showAlerts;
    private boolean showSpeed;
    private boolean showTimeline;
    private boolean showExpand = true;
    private boolean showBack = true;
    private boolean showPlayPause;
    private boolean showTitle = true;
    /**
     * Starts true, so isControlsPinned returns false on a new config.
     */
    private boolean autoHideControls = true;
    private boolean muted;
    private boolean shareEnabled;
    private boolean fitMode;
    private boolean zoomDisabled;
    /**
     * Stays 0 unless set. Position 5000 ms with startTime 1000000 maps to wall-clock 1005000 ms.
     */
    private long startTime;
    /**
     * camera, videoInfo, userInfo and imageLoader stay null until set, and their getters return
     * null in that case.
     */
    private CameraInfo camera;
    private VideoInfo videoInfo;
    private UserInfo userInfo;
    private ImageLoader imageLoader;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLiveStream(String liveStream) {
        this.liveStream = liveStream;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setShowCameraList(boolean showCameraList) {
        this.showCameraList = showCameraList;
    }

    public void setShowPtz(boolean showPtz) {
        this.showPtz = showPtz;
    }

    public void setShowAudio(boolean showAudio) {
        this.showAudio = showAudio;
    }

    public void setShowAlerts(boolean showAlerts) {
        this.showAlerts = showAlerts;
    }

    public boolean isShowSpeed() {
        return showSpeed;
    }

    public void setShowSpeed(boolean showSpeed) {
        this.showSpeed = showSpeed;
    }

    public void setShowTimeline(boolean showTimeline) {
        this.showTimeline = showTimeline;
    }

    public boolean isShowExpand() {
        return showExpand;
    }

    public void setShowExpand(boolean showExpand) {
        this.showExpand = showExpand;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public void setShowPlayPause(boolean showPlayPause) {
        this.showPlayPause = showPlayPause;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setAutoHideControls(boolean autoHideControls) {
        this.autoHideControls = autoHideControls;
    }

    /**
     * Pinned controls stay on screen; unpinned ones hide 3 s after showing.
     */
    public boolean isControlsPinned() {
        // Reads the same flag as setAutoHideControls with the opposite sense:
        // setAutoHideControls(false) makes this return true.
        return !autoHideControls;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isFitMode() {
        return fitMode;
    }

    public void setFitMode(boolean fitMode) {
        this.fitMode = fitMode;
    }

    public boolean isZoomDisabled() {
        return zoomDisabled;
    }

    public void setZoomDisabled(boolean zoomDisabled) {
        this.zoomDisabled = zoomDisabled;
    }

    /**
     * Wall-clock time in ms of position 0 of the played video.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public CameraInfo getCamera() {
        return camera;
    }

    public void setCamera(CameraInfo camera) {
        this.camera = camera;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
