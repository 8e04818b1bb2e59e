/*
 * Delivers a time series and camera on success, else unauthorized, no permission or error.
 */
package com.ellaren.chat.listener;

import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;

public interface ValidateCallback {

    void onUnauthorized();

    void onError(Object error);

    void onNoPermission();

    void onSuccess(TimeSeries series, Camera2 camera);
}
