package com.ellaren.chat.task;

import android.app.Activity;

import com.ellaren.chat.listener.DeviceChangeListener;
import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import java.util.Collections;

/**
 * Saves a camera's title and device password on the server (and the stored camera). Starts on
 * construction; the listener is called on a network thread: onDeviceChanged when saved,
 * onSessionExpired when the session has expired, onError otherwise.
 */
public class DeviceSaveTask implements ApiCaller.ApiCallback {

    private final Activity activity;
    private final Camera2 camera;
    private final DeviceChangeListener listener;

    public DeviceSaveTask(Activity activity, Camera2 camera, DeviceChangeListener listener) {
        this.activity = activity;
        this.camera = camera;
        this.listener = listener;
        try {
            com.ellaren.domain.service.CameraService.updateCameraConfig(activity.getApplicationContext(), camera.getUid(), camera, this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof JsonNode && ((JsonNode) result).has("title")) {
            camera.setTitle(((JsonNode) result).get("title").asText());
        }
        CameraService.addCameras(activity.getApplicationContext(), Collections.singletonList(camera));
        listener.onDeviceChanged(camera);
    }

    @Override
    public void onError(Object result) {
        if (Utils.isUnauthorized(result)) {
            listener.onSessionExpired();
            return;
        }
        listener.onError(result instanceof String ? (String) result : activity.getString(R.string.error_title));
    }
}
