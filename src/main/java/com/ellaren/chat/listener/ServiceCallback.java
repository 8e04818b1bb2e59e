package com.ellaren.chat.listener;

/**
 * Outcome of a one-shot service call such as the panic alert: success, or an error carrying a
 * ResultCode or a server message.
 */
public interface ServiceCallback extends BaseCallback {

    void onError(Object error);

    void onSuccess();
}
