package com.alvobex.controller;

/**
 * A recorded video for the player: its id, its camera's slug, title, file url, preview image and
 * type (a PlayerConfig.VideoType name, or null for a regular recording).
 */
public class VideoInfo {

    private int id;
    private String slug;
    private String title;
    private String url;
    private String shot;
    private String type;

    public VideoInfo(int id, String slug, String title, String url, String shot, String type) {
        this.id = id;
        this.slug = slug;
        this.title = title;
        this.url = url;
        this.shot = shot;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShot() {
        return shot;
    }

    public String getType() {
        return type;
    }
}
