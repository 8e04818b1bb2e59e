package com.ellaren.chat.listener;

/**
 * Base of the load callbacks: the session expired, or the request failed with a ResultCode or a
 * server message.
 */
public interface BaseResultCallback {

    void onUnauthorized();

    void onError(Object error);
}
