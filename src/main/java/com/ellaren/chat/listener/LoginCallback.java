package com.ellaren.chat.listener;

/**
 * Outcome of saving a camera on the server (AddCameraTask, ChangePasswordTask): the saved camera,
 * or a failure message.
 */
public interface LoginCallback extends BaseCallback {

    void onCameraSaved(Object camera);

    void onSaveFailed(String message);


}
