package com.ellaren.chat.listener;

import com.ellaren.model.User2;

/**
 * Outcome of saving the user's profile or settings (SettingsSaver): onSaved delivers the user as
 * saved; onUnauthorized, onEmailTaken, onPhoneTaken and onError report a failed save. onFound is
 * never called.
 */
public interface ScanCallback {

    void onUnauthorized();

    void onError();

    void onFound();

    void onEmailTaken();

    void onSaved(User2 user);

    void onPhoneTaken();
}
