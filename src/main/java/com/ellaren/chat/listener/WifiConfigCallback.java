package com.ellaren.chat.listener;

/**
 * Progress of sending Wi-Fi credentials to a camera. onFinished may arrive on a timer thread.
 */
public interface WifiConfigCallback {

    void onStarted();

    void onFailed();

    void onFinished(boolean configured);
}
