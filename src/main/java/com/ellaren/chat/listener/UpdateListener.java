package com.ellaren.chat.listener;

/**
 * Outcome of an app update check.
 */
public interface UpdateListener {

    void onUpdateAvailable();

    void onNoUpdate();

    void onUpdateFailed();
}
