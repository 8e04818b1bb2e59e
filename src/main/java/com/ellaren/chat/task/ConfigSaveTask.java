/*
 * doInBackground stores the camera id and the optional settings in fields. It picks load or save
 * by whether settings was passed and hands itself to the service as the callback. The callbacks
 * read those fields later and post to a main-looper Handler, so they reach the UI thread whichever
 * thread the service answers on.
 */
package com.ellaren.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraNotificationService;
import com.ellaren.model.CameraNotificationSettings;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Loads or saves the push notification switches of a camera. execute(cameraId) loads them and
 * reports onLoaded; execute(cameraId, settings) saves them and reports onSaved. Errors go to
 * onError, an expired session to onSessionExpired. Every callback runs on the UI thread.
 */
public class ConfigSaveTask extends AsyncTask<Object, Void, Void> implements ApiCaller.ApiCallback {

    private final Context context;
    private final DeviceCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int cameraId;
    private CameraNotificationSettings settings;

    public ConfigSaveTask(Context context, DeviceCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... args) {
        // args[0] is required and must be an Integer; for example, execute(5) loads the switches
        // of camera 5.
        cameraId = (Integer) args[0];
        // A second argument selects save and must be a CameraNotificationSettings.
        settings = args.length > 1 ? (CameraNotificationSettings) args[1] : null;
        try {
            if (settings == null) {
                CameraNotificationService.getCameraNotifications(context, cameraId, this);
            } else {
                CameraNotificationService.updateCameraNotifications(context, settings, cameraId, this);
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
            // A failure to start takes the same route as a server error, so the caller sees
            // onError or onSessionExpired.
            onError(e);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        // On save, the settings that were sent are reported back as saved, and the server reply is
        // not read; on load, the reply is parsed.
        final boolean saved = settings != null;
        final CameraNotificationSettings data = saved ? settings : parse(result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    callback.onSaved(data);
                } else {
                    callback.onLoaded(data);
                }
            }
        });
    }

    @Override
    public void onError(final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked first, so an expired session never reaches onError.
                if (Utils.isUnauthorized(result)) {
                    callback.onSessionExpired();
                } else {
                    callback.onError(result);
                }
            }
        });
    }

    /** Reads the switches all, panic, status, movement and neural; a missing one is off. */
    private CameraNotificationSettings parse(Object result) {
        // Any result that is not JSON makes every switch false.
        JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
        CameraNotificationSettings data = new CameraNotificationSettings();
        // The id comes from the field set in doInBackground, not from the reply.
        data.setId(cameraId);
        // path returns a missing node instead of null, and asBoolean(false) gives false for it.
        // For example, {"all":true,"panic":false} turns global on and the other four off.
        data.setGlobalEnabled(json != null && json.path("all").asBoolean(false));
        data.setPanicEnabled(json != null && json.path("panic").asBoolean(false));
        data.setStatusEnabled(json != null && json.path("status").asBoolean(false));
        data.setMovementEnabled(json != null && json.path("movement").asBoolean(false));
        data.setNeuralEnabled(json != null && json.path("neural").asBoolean(false));
        return data;
    }
}
