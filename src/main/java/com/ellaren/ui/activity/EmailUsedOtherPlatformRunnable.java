/*
 * Shows a short toast on the UI thread saying the invited email is already used on another
 * platform, after adding a breadcrumb. ShareRequestCallback.onEmailInOtherWhitelabel posts it
 * through runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

class EmailUsedOtherPlatformRunnable implements Runnable {
    final ShareRequestCallback callback;

    EmailUsedOtherPlatformRunnable(ShareRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "not has permission");
        // The activity is reached through the callback, email listener, dialog listener and button
        // listener, so each of those links must be set.
        Toast.makeText(callback.emailListener.dialogListener.buttonListener.activity, R.string.email_used_other_platform, Toast.LENGTH_SHORT).show();
    }
}
