package com.ellaren.chat.listener;

import com.ellaren.model.User2;

/**
 * Scan lifecycle events; onResult delivers the user that was found.
 */
public interface ScanCallback {

    void onStart();

    void onStop();

    void onFound();

    void onTimeout();

    void onResult(User2 user);

    void onFinish();
}
