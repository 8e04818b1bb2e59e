package com.ellaren.chat.listener;

/**
 * Told when the device goes online or offline.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean connected);
}
