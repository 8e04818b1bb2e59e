package com.alvobex.controller;

/**
 * The signed-in user as the player sees it: record id, session token and the two permissions
 * that gate live view and playback.
 */
public class UserInfo {

    private int id;
    private String token;
    private boolean liveAllowed;
    private boolean playbackAllowed;

    public UserInfo(int id, String token, boolean liveAllowed, boolean playbackAllowed) {
        this.id = id;
        this.token = token;
        this.liveAllowed = liveAllowed;
        this.playbackAllowed = playbackAllowed;
    }

    public String getToken() {
        return token;
    }

    public boolean isLiveAllowed() {
        return liveAllowed;
    }

    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }
}
