package com.ellaren.chat.setup.control;

import android.app.Activity;
import android.content.Context;

import com.ellaren.api.DeviceBrand;
import com.ellaren.chat.listener.ValidateResultCallback;

/**
 * Base of the setup wizard's device steps (QR code check, Wi-Fi setup). It works for the wizard
 * screen given in attach, which also tells the camera brand.
 */
public abstract class SetupControl {

    protected ValidateResultCallback.ValidateControlView controlView;
    private Activity activity;

    /**
     * Binds this step to the wizard screen; activity is usually the same object as controlView.
     */
    public void attach(Activity activity, ValidateResultCallback.ValidateControlView controlView) {
        this.activity = activity;
        this.controlView = controlView;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * The brand being set up, or null before attach.
     */
    public DeviceBrand getDeviceBrand() {
        return controlView != null ? controlView.getModel() : null;
    }
}
