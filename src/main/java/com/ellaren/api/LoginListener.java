package com.ellaren.api;

import com.ellaren.model.User2;

/**
 * Outcome of a sign-in or a sign-up: the stored user, or the failure result (a ResultCode, a
 * server message or -1 when the request could not be built).
 */
public interface LoginListener {

    void onAuthError(Object result);

    void onUser(User2 user);
}
