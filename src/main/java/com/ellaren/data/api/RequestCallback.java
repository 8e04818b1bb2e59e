package com.ellaren.data.api;

/**
 * Outcome of a request that returns nothing: success, or an error carrying a ResultCode or a
 * server message.
 */
public interface RequestCallback {

    void onError(Object error);

    void onSuccess();
}
