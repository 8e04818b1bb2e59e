package com.ellaren.chat.listener;

/**
 * Delivers the newest firmware of a camera model: the model, the version and its address.
 */
public interface CredentialsCallback extends BaseCallback {

    void onFirmwareFound(String model, String version, String url);

}
