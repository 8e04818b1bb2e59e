/*
 * Shows a short toast on the UI thread saying the user lacks permission, after adding a
 * breadcrumb. ShareRequestCallback.onNoPermission posts it through runOnUiThread for a failed
 * invite.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

class ShareNoPermissionRunnable implements Runnable {
    final ShareRequestCallback callback;

    ShareNoPermissionRunnable(ShareRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "not has permission");
        Toast.makeText(callback.emailListener.dialogListener.buttonListener.activity, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
    }
}
