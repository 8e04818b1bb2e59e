package com.ellaren.chat.listener;

/**
 * State of a camera UID check: refused, waiting for the server or device, or released.
 */
public enum ValidationStep {
    DENIED, WAITING, RELEASED
}
