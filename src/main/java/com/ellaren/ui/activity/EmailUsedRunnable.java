/*
 * Shows a short toast on the UI thread saying the invited email is already registered, after
 * adding a breadcrumb. ShareRequestCallback.onEmailAlreadyRegistered posts it through
 * runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

class EmailUsedRunnable implements Runnable {
    final ShareRequestCallback callback;

    EmailUsedRunnable(ShareRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "not has permission");
        Toast.makeText(callback.emailListener.dialogListener.buttonListener.activity, R.string.email_used, Toast.LENGTH_SHORT).show();
    }
}
