package com.alvobex.controller;

import com.ellaren.ImageLoader;

/**
 * How a CameraView shows one camera: the server it asks for streams and recordings, the camera's
 * brand (which picks the playback path), the user, and which buttons show.
 */
public class CameraViewConfig {

    public enum Brand {
        ZOWEE, INTELBRAS_IC3, HIKVISION, DEFAULT
    }

    private String serverUrl;
    private ImageLoader imageLoader;
    private Brand brand = Brand.DEFAULT;
    private boolean playbackEnabled;
    private boolean autoStart;
    private boolean recordEnabled;
    private boolean motionEnabled;
    private boolean statusEnabled;
    private boolean logoEnabled;
    private boolean menuEnabled;
    private boolean homeEnabled;
    private boolean supportEnabled;
    private boolean topbarEnabled;
    private boolean seekEnabled;
    private boolean bottomEnabled;
    private boolean editable;
    private boolean owner;
    private boolean fullscreen;
    private long startTime;
    private CameraInfo cameraInfo;
    private UserInfo userInfo;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    /**
     * True when the view shows the recordings timeline instead of the live stream.
     */
    public boolean isPlayback() {
        return playbackEnabled;
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    /**
     * When true, startStream starts the live stream at once; otherwise the view waits on its
     * loading screen until reconnect.
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * The camera has recordings: the timeline loads them and the download button shows.
     */
    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public void setMotionEnabled(boolean motionEnabled) {
        this.motionEnabled = motionEnabled;
    }

    /**
     * When true a failed stream shows the offline message; otherwise the try-again error.
     */
    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    public void setStatusEnabled(boolean statusEnabled) {
        this.statusEnabled = statusEnabled;
    }

    public void setLogoEnabled(boolean logoEnabled) {
        this.logoEnabled = logoEnabled;
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    /**
     * Shows the panic button.
     */
    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    public void setHomeEnabled(boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
    }

    /**
     * Shows the chat button.
     */
    public boolean isSupportEnabled() {
        return supportEnabled;
    }

    public void setSupportEnabled(boolean supportEnabled) {
        this.supportEnabled = supportEnabled;
    }

    /**
     * Shows the live label over the player.
     */
    public boolean isTopbarEnabled() {
        return topbarEnabled;
    }

    public void setTopbarEnabled(boolean topbarEnabled) {
        this.topbarEnabled = topbarEnabled;
    }

    public boolean isSeekable() {
        return seekEnabled;
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    /**
     * Shows the bottom action bar (day, download, screenshot, panic, chat).
     */
    public boolean isBottomEnabled() {
        return bottomEnabled;
    }

    public void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Owners get the settings and share buttons.
     */
    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Shows the player's fullscreen button.
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Playback start in ms; 0 starts at the live edge.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
