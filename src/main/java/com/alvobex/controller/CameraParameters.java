package com.alvobex.controller;

import com.ellaren.ImageLoader;

/**
 * What the timeline needs to know of the shown camera: its type, the image loader for the
 * previews, whether it has recordings and whether the view is in playback.
 */
public class CameraParameters {

    public enum Type {
        ZOWEE, INTELBRAS_IC3, HIKVISION, DEFAULT
    }

    private final Type type;
    private final ImageLoader imageLoader;
    private final boolean recordings;
    private final boolean playback;

    public CameraParameters(CameraViewConfig config) {
        this.type = Type.valueOf(config.getBrand().name());
        this.imageLoader = config.getImageLoader();
        this.recordings = config.isRecordEnabled();
        this.playback = config.isPlayback();
    }

    public Type getType() {
        return type;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean hasRecordings() {
        return recordings;
    }

    public boolean isPlayback() {
        return playback;
    }
}
