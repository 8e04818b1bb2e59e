package com.ellaren.view.camera;

import com.ellaren.model.Camera2;

/**
 * Taps on a camera of a camera list: open it, or ask for its options (long press).
 */
public interface CameraListener {

    void openCamera(Camera2 camera);

    void onCameraOptionsRequested(Camera2 camera, int position);
}
