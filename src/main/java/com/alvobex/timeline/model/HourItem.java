package com.alvobex.timeline.model;

/**
 * One hour row of the timeline. Its time (ms) is the end of the hour it shows, which is the top
 * edge of the row, because the list runs newest first.
 */
public class HourItem implements TimelineItem {

    private final long time;

    public HourItem(long time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
