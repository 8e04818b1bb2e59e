package com.ellaren.api;

/**
 * Outcome of the startup check. onSuccess carries nothing, and onFailure gets the raw result.
 */
public interface SessionListener {

    void onUnauthorized();
    void onFailure(Object result);
    void onSuccess();

}
