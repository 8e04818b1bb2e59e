package com.ellaren.chat.listener;

import com.ellaren.model.Camera2;

/**
 * Result of saving a camera's data (DeviceSaveTask): onDeviceChanged with the saved camera, or
 * onSessionExpired when the session has expired (the settings screen then closes with 1800), or
 * onError.
 */
public interface DeviceChangeListener {

    void onSessionExpired();

    void onDeviceChanged(Camera2 camera);

    void onError(String message);
}
