package com.ellaren.task;

import android.content.Context;

import com.ellaren.chat.listener.CredentialsCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraService;
import com.ellaren.network.ApiCaller;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Asks the server for the newest firmware of a camera model: {"version": "1.0.3", "url": address}.
 * The answer arrives as onFirmwareFound(model, version, url); a missing version is "" and a JSON
 * null one "null". Other errors are dropped. The callback runs on a network thread.
 */
public class FirmwareUpdateChecker {

    private final Context context;
    private final CredentialsCallback callback;

    public FirmwareUpdateChecker(Context context, CredentialsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(final String model, String uid) {
        CameraService.getOtaUpdate(context, model, uid, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!(result instanceof JsonNode)) return;
                JsonNode json = (JsonNode) result;
                callback.onFirmwareFound(model, json.path("version").asText(), json.path("url").asText());
            }

            @Override
            public void onError(Object result) {
                if (Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                }
            }
        });
    }
}
