package com.ellaren.chat.listener;

/**
 * Outcome of a sync request. onData and onUnauthorized are optional: by default the data is
 * ignored and an expired session is reported through onError.
 */
public interface RequestListener {

    void onSuccess();

    void onError(Object error);

    default void onData(Object data) {
    }

    default void onUnauthorized(String error) {
        onError(error);
    }
}
