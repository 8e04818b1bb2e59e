/*
 * Holds a read-only summary of one camera entry: its DeviceBrand, a label and subtitle, a position
 * and a count, all fixed by the constructor because no setters exist.
 */
package com.ellaren.model;

import com.ellaren.api.DeviceBrand;

public class CameraSummary {
    private DeviceBrand camera;
    private String label;
    private String subtitle;
    private int position;
    private int count;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public CameraSummary(DeviceBrand camera, String label, String subtitle, int position, int count) {
        this.camera = camera;
        this.label = label;
        this.subtitle = subtitle;
        this.position = position;
        this.count = count;
    }

    public DeviceBrand getCamera() {
        return camera;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
