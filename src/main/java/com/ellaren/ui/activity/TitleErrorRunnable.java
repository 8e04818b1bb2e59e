/*
 * Shows the outcome of a failed title update after TitleUpdateCallback posts it to the UI thread.
 * An unauthorized error reopens login, a missing-permission error shows a fixed toast, and any
 * other error shows the message Utils takes from it.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

class TitleErrorRunnable implements Runnable {
    final TitleUpdateCallback callback;
    final Object error;

    TitleErrorRunnable(TitleUpdateCallback callback, Object error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        if (Utils.isUnauthorized(error)) {
            callback.saveListener.dialogListener.videos.reopenLogin();
            // Returning here skips the breadcrumb, so only the two toast branches record it.
            return;
        } else if (Utils.isNotHasPermission(error)) {
            Toast.makeText(callback.saveListener.dialogListener.videos, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(callback.saveListener.dialogListener.videos, Utils.getMessageString(error), Toast.LENGTH_SHORT).show();
        }
        SentryLogger.addBreadcrumb("WatchMyVideosError Update Title video");
    }
}
