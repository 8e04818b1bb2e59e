package com.ellaren.api;

import com.ellaren.model.User2;

/**
 * Either an error result or the stored user.
 */
public interface ResultListener {

    void onError(Object result);
    void onUser(User2 user);

}
