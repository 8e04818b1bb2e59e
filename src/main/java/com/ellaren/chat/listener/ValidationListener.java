package com.ellaren.chat.listener;

/**
 * Result of checking a scanned camera UID.
 */
public interface ValidationListener {

    void onValidated(boolean valid);
}
