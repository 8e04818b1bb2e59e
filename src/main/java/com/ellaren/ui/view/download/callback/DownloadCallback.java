package com.ellaren.ui.view.download.callback;

/**
 * Result of a VideoDownloadTask: the server accepted the clip, refused it for lack of
 * permission, failed (message ready to show), or the session expired.
 */
public interface DownloadCallback {

    void onSuccess();

    void onPermissionDenied(String message);

    void onError(String message);

    void onUnauthorized();
}
