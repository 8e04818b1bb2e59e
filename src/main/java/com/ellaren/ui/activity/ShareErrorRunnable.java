/*
 * Shows a short toast on the UI thread saying the camera could not be shared because of a
 * connection problem, after adding an "error to share" breadcrumb.
 * ShareRequestCallback.onInviteError posts it.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

class ShareErrorRunnable implements Runnable {
    final ShareRequestCallback callback;

    ShareErrorRunnable(ShareRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "error to share");
        Toast.makeText(callback.emailListener.dialogListener.buttonListener.activity, R.string.cant_share_internet_error, Toast.LENGTH_SHORT).show();
    }
}
