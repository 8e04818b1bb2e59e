package com.ellaren.util;

import android.content.Context;

import com.ellaren.chat.listener.ServiceCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.PanicAlertService;
import com.ellaren.network.ApiCaller;

/**
 * Sends a camera's panic alert with the user's position (null when unknown). The session travels
 * in the cookies, so the token is not sent. The callback runs on a network thread.
 */
public class ServiceCallTask {

    private final ServiceCallback callback;

    public ServiceCallTask(ServiceCallback callback) {
        this.callback = callback;
    }

    public void execute(Context context, int cameraId, String token, String latitude, String longitude) {
        PanicAlertService.sendPanicAlert(context, cameraId, longitude, latitude, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess();
            }

            @Override
            public void onError(Object result) {
                if (Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
