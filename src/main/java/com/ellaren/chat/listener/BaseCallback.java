package com.ellaren.chat.listener;

/**
 * Base of the task callbacks: the session expired and the user must log in again.
 */
public interface BaseCallback {

    void onUnauthorized();
}
