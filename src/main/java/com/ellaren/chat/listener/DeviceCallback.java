package com.ellaren.chat.listener;

import com.ellaren.model.CameraNotificationSettings;

import java.util.Date;

/**
 * Reports notification settings loaded or saved; onError is untyped. DateCallback delivers a date.
 */
public interface DeviceCallback {

    void onSessionExpired();

    void onLoaded(CameraNotificationSettings settings);

    void onSaved(CameraNotificationSettings settings);

    void onError(Object error);

    interface DateCallback {

        void onDate(Date date);
    }
}
