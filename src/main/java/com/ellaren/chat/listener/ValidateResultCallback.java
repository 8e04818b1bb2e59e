/*
 * Reports camera validation: server error, success, or already registered with a code. Nested
 * ValidateControlView declares what a setup step needs from its view: progress, waiting indicator,
 * step advance, done, cancel, brand and camera.
 */
package com.ellaren.chat.listener;

import com.ellaren.model.Camera2;
import com.ellaren.api.DeviceBrand;

public interface ValidateResultCallback extends BaseCallback {

    void onServerError();

    void onSuccess();

    void onRegistered(String uid);

    interface ValidateControlView extends BaseCallback {

        void setProgress(boolean visible);

        void showLoading();

        DeviceBrand getModel();

        void advance(int steps, boolean preSubmit);

        void onDone();

        void onStepFinished();

        void onCancel();

        void showWaiting();

        void hideWaiting();

        Camera2 getCamera();
    }
}
