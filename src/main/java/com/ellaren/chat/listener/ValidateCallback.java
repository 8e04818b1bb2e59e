package com.ellaren.chat.listener;

import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;

/**
 * onError takes any Object, so receivers must check its type.
 */
public interface ValidateCallback {

    void onStart();

    void onError(Object o);

    void onSuccess();

    void onDevice(TimeSeries series, Camera2 camera);
}
