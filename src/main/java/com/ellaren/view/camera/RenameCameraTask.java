package com.ellaren.view.camera;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.ellaren.view.listener.CameraUpdateListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import java.util.Collections;

/**
 * Sends the camera's new title (already set on it) to the server. Starts on construction. On
 * success the camera is stored with the title the server kept; on failure it gets back the title
 * stored on the device. The listener is called on a network thread.
 */
public class RenameCameraTask implements ApiCaller.ApiCallback {

    private final Activity activity;
    private final Camera2 camera;
    private final CameraUpdateListener listener;

    public RenameCameraTask(Activity activity, Camera2 camera, CameraUpdateListener listener) {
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
        listener.onSuccess(camera);
    }

    @Override
    public void onError(Object result) {
        Camera2 stored = CameraService.getCameraById(activity.getApplicationContext(), camera.getId());
        if (stored != null) {
            camera.setTitle(stored.getTitle());
        }
        if (Utils.isUnauthorized(result)) {
            listener.onUnauthorized();
        } else {
            listener.onError(result instanceof String ? (String) result : activity.getString(R.string.error_title));
        }
    }
}
