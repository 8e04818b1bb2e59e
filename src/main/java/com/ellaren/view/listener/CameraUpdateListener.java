package com.ellaren.view.listener;

import com.ellaren.model.Camera2;

/**
 * Result of changing a camera on the server; called on a network thread.
 */
public interface CameraUpdateListener {

    void onUnauthorized();

    void onSuccess(Camera2 camera);

    void onError(String error);
}
