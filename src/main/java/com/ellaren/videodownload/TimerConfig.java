/*
 * Bundles the labels, start time and range settings for a video download dialog into one
 * Serializable value, so the dialog's factory can put it in a Bundle and the dialog can read it
 * back when its view is built. Every field is set through a plain setter with no checks, so each
 * one stays null, zero or false until it is set.
 */
package com.ellaren.videodownload;

import java.io.Serializable;
import java.util.Calendar;

public class TimerConfig implements Serializable {
    private String titleInitial;
    private String titleFinal;
    /**
     * descriptionNext and descriptionCancel label the start-time picker's buttons; descriptionOK
     * and descriptionBack label the end-time picker's.
     */
    private String descriptionOK;
    private String descriptionCancel;
    private String descriptionBack;
    private String titleFragment;
    /**
     * Start time of the first range. The controller copies it rather than editing it.
     */
    private Calendar timeSelected;
    /**
     * Width of the range in minutes, and the largest gap allowed before one end is moved to follow
     * the other.
     */
    private int minutesDifference;
    private String descriptionNext;
    private String descriptionErrorEmpty;
    /**
     * When false, the first range is built two minutes wide instead of minutesDifference wide.
     */
    private boolean selectedHours;

    public String getDescriptionBack() {
        return descriptionBack;
    }

    public String getDescriptionCancel() {
        return descriptionCancel;
    }

    public String getDescriptionErrorEmpty() {
        return descriptionErrorEmpty;
    }

    public String getDescriptionNext() {
        return descriptionNext;
    }

    public String getDescriptionOK() {
        return descriptionOK;
    }

    public int getMinutesDifference() {
        return minutesDifference;
    }

    public Calendar getTimeSelected() {
        return timeSelected;
    }

    public String getTitleFinal() {
        return titleFinal;
    }

    public String getTitleFragment() {
        return titleFragment;
    }

    public String getTitleInitial() {
        return titleInitial;
    }

    public boolean isSelectedHours() {
        return selectedHours;
    }

    public void setDescriptionBack(String descriptionBack) {
        this.descriptionBack = descriptionBack;
    }

    public void setDescriptionCancel(String descriptionCancel) {
        this.descriptionCancel = descriptionCancel;
    }

    public void setDescriptionErrorEmpty(String descriptionErrorEmpty) {
        this.descriptionErrorEmpty = descriptionErrorEmpty;
    }

    public void setDescriptionNext(String descriptionNext) {
        this.descriptionNext = descriptionNext;
    }

    public void setDescriptionOK(String descriptionOK) {
        this.descriptionOK = descriptionOK;
    }

    public void setMinutesDifference(int minutesDifference) {
        this.minutesDifference = minutesDifference;
    }

    public void setSelectedHours(boolean selectedHours) {
        this.selectedHours = selectedHours;
    }

    public void setTimeSelected(Calendar timeSelected) {
        this.timeSelected = timeSelected;
    }

    public void setTitleFinal(String titleFinal) {
        this.titleFinal = titleFinal;
    }

    public void setTitleFragment(String titleFragment) {
        this.titleFragment = titleFragment;
    }

    public void setTitleInitial(String titleInitial) {
        this.titleInitial = titleInitial;
    }
}
