package com.ellaren.chat.listener;

/**
 * Connect delivers the edited user fields and whether they differ from the stored user; retry
 * and cancel carry nothing.
 */
public interface ConnectCallback {

    void onConnect(String name, String email, String nickname, String phone, boolean hasChanges);

    void onRetry();

    void onCancel();
}
