package com.ellaren.chat.listener;

/**
 * Result of looking up the login name of a camera.
 */
public interface UsernameCallback {

    void onSuccess(String username);

    void onError(Object error);
}
