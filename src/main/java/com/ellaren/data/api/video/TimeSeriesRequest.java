package com.ellaren.data.api.video;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.chat.listener.ValidateCallback;
import com.ellaren.data.CameraService;
import com.ellaren.domain.service.RecordingService;
import com.ellaren.model.Camera2;
import com.ellaren.model.TimeSeries;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

/**
 * Loads the metadata of an automatic timelapse: {"series": {"<position ms>": time ms}, "camera":
 * {"id": id, ...}}. The series maps a playback position in the timelapse to the recording time it
 * shows, and the camera is the stored one, set to open in playback. The callback runs on a network
 * thread.
 */
public class TimeSeriesRequest {

    private final Activity activity;
    private final ValidateCallback callback;

    public TimeSeriesRequest(Activity activity, ValidateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void load(int videoId) {
        RecordingService.getTimelapseMetadata(activity.getApplicationContext(), videoId, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JsonNode json = (JsonNode) result;
                    Camera2 camera = CameraService.getCameraById(activity.getApplicationContext(), json.get("camera").get("id").asInt());
                    if (camera == null) {
                        callback.onNoPermission();
                        return;
                    }
                    camera.setMode("timeline");
                    TimeSeries series = new TimeSeries(new JSONObject(json.get("series").toString()));
                    callback.onSuccess(series, camera);
                } catch (Exception e) {
                    SentryLogger.logError(e);
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(Object result) {
                if (Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                } else if (Utils.isNotHasPermission(result)) {
                    callback.onNoPermission();
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
