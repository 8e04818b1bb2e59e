package com.ellaren.api;

/**
 * Outcome of a password reset; onError gets the failure result, which may be null.
 */
public interface ChangePasswordCallback {

    void onSuccess();

    void onError(Object error);
}
