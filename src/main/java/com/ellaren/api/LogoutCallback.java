package com.ellaren.api;

/**
 * Outcome of LogoutService. onLogout reports whether the stored user was removed; onLogoutError
 * means the device could not be unregistered and nothing was cleared.
 */
public interface LogoutCallback {

    void onLogout(boolean removed);

    void onLogoutError();
}
