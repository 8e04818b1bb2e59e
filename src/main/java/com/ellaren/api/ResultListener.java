package com.ellaren.api;

import com.ellaren.data.model.User;

/**
 * Either an error result or the stored user.
 */
public interface ResultListener {

    void onError(Object result);
    void onUser(User user);

}
