/*
 * Each load call sends one permission request and writes the reply onto the given Camera2 in
 * place, so the caller's own instance changes. A parse error is logged and still reported as
 * success, keeping any fields set before it. Only a failed request reaches onError.
 */
package com.ellaren.task;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.UserApi;
import com.ellaren.model.AiConfig;
import com.ellaren.model.Camera2;
import com.ellaren.model.VehicleInfo;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.JsonMapperHolder;
import com.ellaren.util.ResponseParser;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Asks the server what the user may do with a camera now and updates the camera with it:
 * "allowed" (plan allows playback), "recordEnabled" (it records), "motionEnabled" (motion alerts
 * on), and the AI "aiConfig" {type, value} and "details" of its last
 * detection when present. The callback runs on the UI thread.
 */
public class CameraStatusTask {

    public interface StatusCallback {
        void onSuccess(Camera2 camera);

        void onError(Object error);
    }

    private final Activity activity;
    private final StatusCallback callback;

    public CameraStatusTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void load(final Camera2 camera) {
        // Passes the application context, so the request does not hold the activity itself.
        UserApi.getCameraPermission(activity.getApplicationContext(), camera.getCameraId(), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A result that is not a JsonNode leaves the camera unchanged but still ends
                    // in onSuccess.
                    JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
                    if (json != null) {
                        camera.setAllowed(ResponseParser.readBoolean(json, "allowed"));
                        camera.setRecordEnabled(ResponseParser.readBoolean(json, "recordEnabled"));
                        camera.setMotionEnabled(ResponseParser.readBoolean(json, "motionEnabled"));
                        // hasNonNull is false for a missing key or a JSON null. In those cases the
                        // camera keeps its previous aiConfig rather than having it cleared.
                        if (json.hasNonNull("aiConfig")) {
                            JsonNode ai = json.get("aiConfig");
                            // path() returns a missing node instead of null, so an absent type or
                            // value becomes empty text rather than throwing.
                            camera.setAiConfig(new AiConfig(ai.path("type").asText(), ai.path("value").asText()));
                        }
                        if (json.hasNonNull("details")) {
                            // treeToValue throws when "details" cannot map to VehicleInfo. The
                            // catch below takes it, and the flags already set stay on the camera.
                            camera.setDetails(JsonMapperHolder.INSTANCE.getJsonMapperInstance().treeToValue(json.get("details"), VehicleInfo.class));
                        }
                    }
                } catch (Exception e) {
                    SentryLogger.logError(e);
                }
                // Posting the callback puts it on the UI thread, whatever thread delivered the
                // reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(camera);
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                // Errors are posted to the UI thread the same way, with the raw error object.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(result);
                    }
                });
            }
        });
    }
}
