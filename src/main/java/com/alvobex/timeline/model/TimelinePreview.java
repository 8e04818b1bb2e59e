package com.alvobex.timeline.model;

/**
 * A snapshot taken during a recording: when it was taken (ms), the small image the timeline shows
 * and the larger thumbnail the player shows.
 */
public class TimelinePreview {

    private final long startTime;
    private final String url;
    private final String thumbnail;

    public TimelinePreview(long startTime, String url, String thumbnail) {
        this.startTime = startTime;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimelinePreview)) {
            return false;
        }
        TimelinePreview other = (TimelinePreview) obj;
        return startTime == other.startTime && (url != null ? url.equals(other.url) : other.url == null);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(startTime) + (url != null ? url.hashCode() : 0);
    }
}
