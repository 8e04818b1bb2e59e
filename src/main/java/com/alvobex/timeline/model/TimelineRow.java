/*
 * Holds one span of recorded time with its preview thumbnails, plus the pixel position and label
 * used when it is drawn. Start and end times are doubles in epoch milliseconds, since the adapter
 * compares them with calendar millisecond values. Equality and hashing use only start time, end
 * time and the items list, so rows that differ only in top, height or label are equal. The copy
 * constructor exists so the adapter can change top and height on a copy without touching the
 * stored row.
 */
package com.alvobex.timeline.model;

import java.util.List;

public class TimelineRow {

    private double startTime;
    private double endTime;
    private List<TimelinePreview> items;
    /**
     * Pixel values set by the adapter; its background drawing passes height as the bottom edge of
     * the rectangle, not as a length.
     */
    private int top;
    private int height;
    private String label;

    public TimelineRow() {

    }

    public double getEndTime() {
        return endTime;
    }

    public int getHeight() {
        return height;
    }

    public List<TimelinePreview> getItems() {
        return items;
    }

    public double getStartTime() {
        return startTime;
    }

    public int getTop() {
        return top;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TimelineRow row = (TimelineRow) obj;

        // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, which matches
        // the doubleToLongBits values used in hashCode.
        if (Double.compare(row.startTime, startTime) != 0) {
            return false;
        }
        if (Double.compare(row.endTime, endTime) != 0) {
            return false;
        }
        return items != null ? items.equals(row.items) : row.items == null;
    }

    public String getLabel() {
        return label;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int hashCode() {
        long temp;

        temp = Double.doubleToLongBits(startTime);
        // Folds the 64-bit pattern into 32 bits by XORing its high half onto its low half.
        int result = (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(endTime);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public void setItems(List<TimelinePreview> items) {
        this.items = items;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public TimelineRow(TimelineRow other) {
        startTime = other.getStartTime();
        endTime = other.getEndTime();
        // The list reference is assigned, so the copy and the source share one items list.
        items = other.getItems();
        top = other.getTop();
        height = other.getHeight();
        label = other.getLabel();
    }
}
