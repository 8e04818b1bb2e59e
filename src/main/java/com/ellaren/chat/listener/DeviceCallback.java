package com.ellaren.chat.listener;

import com.ellaren.model.CameraNotificationSettings;

import java.util.Date;

/**
 * Reports notification settings added or removed; onData is untyped. DateCallback delivers a date.
 */
public interface DeviceCallback {

    void onSessionExpired();

    void onAdded(CameraNotificationSettings settings);

    void onRemoved(CameraNotificationSettings settings);

    void onData(Object object);

    interface DateCallback {

        void onDate(Date date);
    }
}
