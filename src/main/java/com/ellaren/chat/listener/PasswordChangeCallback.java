package com.ellaren.chat.listener;

/**
 * Outcome of changing the logged-in user's password. onFailure gets the server message or the
 * result code text.
 */
public interface PasswordChangeCallback {

    void onUnauthorized();

    void onFailure(String message);

    void onSuccess();
}
