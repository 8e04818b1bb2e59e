package com.ellaren.chat.listener;

import com.ellaren.model.Camera2;

/**
 * Result of saving a camera's data (DeviceSaveTask). onDeviceChanged comes before onSuccess.
 */
public interface DeviceChangeListener {

    void onSuccess();

    void onDeviceChanged(Camera2 camera);

    void onError(String message);
}
