package com.ellaren.chat.listener;

/**
 * Success delivers the raw response object; failure delivers only a message.
 */
public interface LoginCallback extends BaseCallback {

    void onLogin(Object response);

    void onLoginError(String message);


}
