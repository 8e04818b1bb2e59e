/*
 * Reads and updates one camera's notification settings on the server. Both methods target the same
 * path built from the camera id: one sends a GET and the other a PUT. Results arrive only through
 * the given callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.CameraNotificationSettings;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraNotificationService {

    public static void getCameraNotifications(Context ctx, int cameraId, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/cameras/notifications/" + cameraId, callback);
    }

    /**
     * The PUT body carries all five flags (all, panic, status, movement and neural) from the
     * settings object, so each update sends every flag, not only the ones that changed.
     */
    public static void updateCameraNotifications(Context ctx, CameraNotificationSettings cameraNotificationSettings, int cameraId, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("all", cameraNotificationSettings.getAll());
        data.put("panic", cameraNotificationSettings.getPanic());
        data.put("status", cameraNotificationSettings.getStatus());
        data.put("movement", cameraNotificationSettings.getMovement());
        data.put("neural", cameraNotificationSettings.getNeural());

        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/cameras/notifications/" + cameraId, data, HttpRequests.HttpMethod.PUT, callback);
    }
}
