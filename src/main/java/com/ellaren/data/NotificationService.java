/*
 * Wraps the stored NotificationHistory rows in static save, delete, list and count helpers.
 * Nothing is cached, so each call reaches the store. Each method catches any exception and turns
 * it into false, 0 or an empty list.
 */
package com.ellaren.data;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.NotificationHistory;
import com.ellaren.util.SentryLogger;

import java.util.ArrayList;
import java.util.List;

public class NotificationService {


    public static boolean addNotifications(Context context, List<NotificationHistory> notifications) {
        try {
            // True only when saveAll reports at least one saved row.
            if(new NotificationHistory().saveAll(context, notifications) > 0) {
                return true;
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error to add list notification", e);
        }
        return false;
    }

    public static boolean saveNotification(Context context, NotificationHistory notification) {

        try {
            // Whether save inserts or updates is left to the model; any exception gives false.
            return notification.save(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error to create or update notification", e);
        }
        return false;
    }

    public static boolean removeAllNotifications(Context context) {
        try {
            return new NotificationHistory().deleteAll(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error to delete all notifications", e);
            return false;
        }
    }

    public static boolean removeNotification(Context context, NotificationHistory notification) {
        try {
            return notification.delete(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error to delete notification", e);
        }
        return false;
    }

    public static List<NotificationHistory> getNotifications(Context context) {
        List<NotificationHistory> notifications;
        try {
           EllarenApplication.checkMainThreadAccess();
            notifications = new NotificationHistory().queryAll(context);
        } catch (Exception e) {
            // Unlike the other methods, this failure is not logged; the caller gets an empty list
            // instead of null.
            notifications = new ArrayList<>();
        }
        return notifications;
    }

    public static int getNotificationCount(Context context) {

        try {
            return new NotificationHistory().count(context);
        } catch (Exception e) {
            // A failed count also returns 0, so the caller cannot tell it from an empty table.
            SentryLogger.captureWarning("Error to get size DB", e);
        }
        return 0;
    }

}
