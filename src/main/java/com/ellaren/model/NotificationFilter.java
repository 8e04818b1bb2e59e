/*
 * Holds the criteria used to filter notifications: a camera id and name, a notification type, and
 * an optional start and finish date. Unset criteria are 0 or null, which isEmpty reads as no
 * filter at all. Dates are handed out raw, as UTC strings through Utils, or as localized day
 * labels. The copy constructor yields a second filter whose fields can be reassigned without
 * touching the first.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationFilter implements Serializable {
    private int cameraId;
    private String cameraName;
    private String typeNotification;
    private Date timeStart;
    private Date timeFinish;

    public NotificationFilter() {
        this.cameraId = 0;
        this.cameraName = null;
        this.typeNotification = null;
        this.timeStart = null;
        this.timeFinish = null;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getFinishTimeUtc() {
        return Utils.getDateUtcFormat(timeFinish);
    }

    public Date getFinishTime() {
        return timeFinish;
    }

    /**
     * Returns null when no finish date is set; otherwise it gives weekday, month and day of month
     * separated by commas, in the default locale. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared.
     */
    public String getFinishDateLabel() {
        if (timeFinish == null)
            return null;
        return new SimpleDateFormat("EEE, MMM, d", Locale.getDefault()).format(timeFinish);
    }

    public String getStartTimeUtc() {
        return Utils.getDateUtcFormat(timeStart);
    }

    public Date getStartTime() {
        return timeStart;
    }

    public String getStartDateLabel() {
        if (timeStart == null)
            return null;
        return new SimpleDateFormat("EEE, MMM, d", Locale.getDefault()).format(timeStart);
    }

    public String getTypeNotification() {
        return typeNotification;
    }

    /**
     * True only when all five criteria are unset: camera id 0, camera name and type empty per
     * Utils.validateStringEmpty, and both dates null.
     */
    public boolean isEmpty() {
        return (
            (cameraId == 0) &&
                Utils.validateStringEmpty(cameraName) &&
                (timeStart == null) &&
                (timeFinish == null) &&
                Utils.validateStringEmpty(typeNotification)
        );
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }
    public void setTimeFinish(Date timeFinish) {
        this.timeFinish = timeFinish;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    public void setTypeNotification(String typeNotification) {
        this.typeNotification = typeNotification;
    }

    /**
     * Copies field by field, so the two Date objects are shared by reference: mutating one
     * obtained from getStartTime or getFinishTime changes both filters, while setTimeStart or
     * setTimeFinish on either replaces only its own.
     */
    public NotificationFilter(NotificationFilter notificationFilter) {
        this.cameraId = notificationFilter.getCameraId();
        this.cameraName = notificationFilter.getCameraName();
        this.typeNotification = notificationFilter.getTypeNotification();
        this.timeStart = notificationFilter.getStartTime();
        this.timeFinish = notificationFilter.getFinishTime();
    }
}
