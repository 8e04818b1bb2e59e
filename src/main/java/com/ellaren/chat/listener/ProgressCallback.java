package com.ellaren.chat.listener;

/**
 * Adds the terms-of-use results (TermsRepository) to the base result callback: the terms loaded,
 * the terms accepted, or no permission.
 */
public interface ProgressCallback extends BaseResultCallback {

    void onAccepted();

    void onNoPermission();

    void onTermsLoaded(String terms);
}
