package com.ellaren.chat.listener;

/**
 * Connect delivers contact data and admin flag; retry and cancel carry nothing.
 */
public interface ConnectCallback {

    void onConnect(String names, String phones, String name, String image, boolean isAdmin);

    void onRetry();

    void onCancel();
}
