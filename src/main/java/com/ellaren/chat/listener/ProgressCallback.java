package com.ellaren.chat.listener;

/**
 * Adds start and per-URL progress events to the base result callback.
 */
public interface ProgressCallback extends BaseResultCallback {

    void onStart();

    void onProgress(String url);
}
