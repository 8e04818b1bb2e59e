/*
 * Keeps the activity and camera given at construction and runs two CameraService requests for that
 * camera. One checks whether the UID is a duplicate and ends in onRegistered, onSuccess,
 * onUnauthorized or onServerError. The other looks up the device's login name. An exception thrown
 * while starting either request is logged and reported as a failure through the same callback.
 */
package com.ellaren.chat.request;

import android.app.Activity;

import com.ellaren.chat.listener.UsernameCallback;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Server checks of a camera being added by the wizard. Results arrive on a network thread.
 */
public class CameraValidationService {

    private final Activity activity;
    private final Camera2 camera;

    public CameraValidationService(Activity activity, Camera2 camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /**
     * Asks whether the camera's UID is already registered ("registered" in the answer).
     */
    public void validate(final ValidateResultCallback callback) {
        try {
            CameraService.validateDuplicateUid(activity.getApplicationContext(), camera.getUid(), camera, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // A reply that is not JSON, or that lacks a true "registered" value, counts as
                    // a free UID and goes to onSuccess.
                    if (result instanceof JsonNode && ((JsonNode) result).path("registered").asBoolean(false)) {
                        callback.onRegistered(camera.getUid());
                    } else {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(Object result) {
                    // Any error other than an expired session is reported as a server error.
                    if (Utils.isUnauthorized(result)) {
                        callback.onUnauthorized();
                    } else {
                        callback.onServerError();
                    }
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            callback.onServerError();
        }
    }

    /**
     * Asks the login name of the camera's device ("p2p_login" in the answer; null when absent).
     */
    public void fetchUsername(final UsernameCallback callback) {
        try {
            CameraService.sendAccessKey(activity.getApplicationContext(), camera, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
                    // hasNonNull treats a JSON null like an absent field, so in both cases
                    // onSuccess gets null.
                    callback.onSuccess(json != null && json.hasNonNull("p2p_login") ? json.get("p2p_login").asText() : null);
                }

                @Override
                public void onError(Object result) {
                    callback.onError(result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            // The exception object itself is passed as the error, where server failures pass the
            // result object.
            callback.onError(e);
        }
    }
}
