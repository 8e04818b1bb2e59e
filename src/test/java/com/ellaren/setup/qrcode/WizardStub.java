/*
 * Stands in for the setup wizard screen for the setup controls. It returns the given brand and one
 * camera whose uid starts as given, which may be null. showWaiting and hideWaiting set the waiting
 * flag. Every other callback does nothing. Tests read camera and waiting afterwards to see what a
 * control changed.
 */
package com.ellaren.setup.qrcode;

import com.ellaren.api.DeviceBrand;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.model.Camera2;

/** The wizard screen as the setup controls see it: a brand and a camera; it records waiting. */
class WizardStub implements ValidateResultCallback.ValidateControlView {

    final DeviceBrand brand;
    final Camera2 camera = new Camera2();
    boolean waiting;

    WizardStub(DeviceBrand brand, String uid) {
        this.brand = brand;
        camera.setUid(uid);
    }

    @Override
    public DeviceBrand getModel() {
        return brand;
    }

    @Override
    public Camera2 getCamera() {
        return camera;
    }

    @Override
    public void showWaiting() {
        waiting = true;
    }

    @Override
    public void hideWaiting() {
        waiting = false;
    }

    @Override
    public void setProgress(boolean visible) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void advance(int steps, boolean preSubmit) {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onStepFinished() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onUnauthorized() {
    }
}
