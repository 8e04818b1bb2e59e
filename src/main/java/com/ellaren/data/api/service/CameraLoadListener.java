package com.ellaren.data.api.service;

import com.ellaren.model.Camera2;

import java.util.List;

/**
 * Outcome of loading the user's cameras (CameraService); called on the UI thread.
 */
public interface CameraLoadListener {

    void onUnauthorized();

    /** The server could not be reached; cachedCameras are the ones kept on the device. */
    void onError(List<Camera2> cachedCameras);

    /** The server answered with no camera. */
    void onNoCameras(int retries);

    void onLoaded(List<Camera2> cameras);
}
