/*
 * validate sends the camera's getCameraId() to the permission endpoint and moves both outcomes
 * onto the UI thread through the activity. The result body is never read, so reaching onSuccess is
 * itself the permission, and the listener gets back the same Camera2 it passed in.
 */
package com.ellaren.chat.task;

import android.app.Activity;

import com.ellaren.domain.service.UserApi;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;

/**
 * Checks with the server that the user may still open a camera. The listener runs on the UI
 * thread.
 */
public class CameraAccessValidator {

    public interface Listener {
        void onError(Object error);

        void onSuccess(Camera2 camera);
    }

    private final Activity activity;
    private final Listener listener;

    public CameraAccessValidator(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void validate(final Camera2 camera) {
        UserApi.getCameraPermission(activity.getApplicationContext(), camera.getCameraId(), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(camera);
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error object is passed on unchanged; telling an expired session from
                        // a message is left to the listener.
                        listener.onError(result);
                    }
                });
            }
        });
    }
}
