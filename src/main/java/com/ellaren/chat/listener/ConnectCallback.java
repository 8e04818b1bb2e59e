package com.ellaren.chat.listener;

/**
 * onUserEdited delivers the edited user fields and whether they differ from the stored user;
 * onConfigClick and onCancel carry nothing.
 */
public interface ConnectCallback {

    void onUserEdited(String name, String email, String nickname, String phone, boolean hasChanges);

    void onConfigClick();

    void onCancel();
}
