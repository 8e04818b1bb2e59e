/*
 * Keeps the stored ChatGroup alerts behind static helpers and holds the last queried list in a
 * shared static cache. Each save or delete clears the cache first, so the next getAlerts call
 * queries the store again. Failures are logged and reported as false or null instead of being
 * thrown.
 */
package com.ellaren.data;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.ChatGroup;
import com.ellaren.util.SentryLogger;

import java.sql.SQLException;
import java.util.List;

public class AlertService {

    /**
     * getAlerts hands out this list as it is; null means it must be queried again.
     */
    private static List<ChatGroup> cache;

    public static boolean saveAlerts(Context context, List<ChatGroup> alerts) {
        int done = 0;
        try {
            cache = null;
            done = new ChatGroup().saveAll(context, alerts);
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        // True only when saveAll reports at least one saved row; an exception leaves done at 0.
        return done > 0;
    }

    public static List<ChatGroup> getAlerts(Context context) {
        try {
           EllarenApplication.checkMainThreadAccess();
            if(cache == null) {
                    cache = new ChatGroup().queryAll(context);
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return cache;
    }

    public static ChatGroup getAlertById(Context context, int id) {
        try {
            return new ChatGroup().queryForId(context, id);
        } catch (SQLException e) {
           SentryLogger.logError(e);
        }
        return null;
    }

    public static boolean removeAllAlerts(Context context) {
        try {
            cache = null;
            return new ChatGroup().deleteAll(context);
        } catch (Exception e) {
           SentryLogger.logError(e);
            return false;
        }
    }

    public static boolean removeAlert(Context context, ChatGroup alert) {
        try {
            cache = null;
            return alert.delete(context);
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return false;
    }

}
