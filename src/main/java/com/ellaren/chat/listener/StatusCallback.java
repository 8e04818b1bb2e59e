/*
 * Extends BaseCallback with a status string and an untyped update object.
 */
package com.ellaren.chat.listener;

public interface StatusCallback extends BaseCallback {

    void onStatus(String status);

    void onUpdate(Object object);
}
