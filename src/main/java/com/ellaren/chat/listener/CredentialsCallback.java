package com.ellaren.chat.listener;

/**
 * Delivers local URL, remote URL and remote username together.
 */
public interface CredentialsCallback extends BaseCallback {

    void onCredentials(String localUrl, String remoteUrl, String remoteUsername);

}
