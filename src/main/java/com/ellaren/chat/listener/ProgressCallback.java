package com.ellaren.chat.listener;

/**
 * Adds start, no-permission and per-URL progress events to the base result callback.
 */
public interface ProgressCallback extends BaseResultCallback {

    void onStart();

    void onNoPermission();

    void onProgress(String url);
}
