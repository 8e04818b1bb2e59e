/*
 * Broadcast receiver tied to one Activity at construction. On a matching action it records a
 * Sentry breadcrumb with the activity's class name, then finishes that activity.
 */
package com.ellaren.utils.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaren.util.SentryLogger;

/**
 * Close the activity when a broadcast message with action "FINISH_ACTIVITY" is received
 */

public class FinishActivityReceiver extends BroadcastReceiver {
    private Activity activity;

    public FinishActivityReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no activity bound, every broadcast is ignored.
        if (activity == null) return;

        if (intent.getAction().equals("FINISH_ACTIVITY")) {
            SentryLogger.addBreadcrumb("Close activity: " + activity.getClass().getSimpleName());
            activity.finish();
        }
    }
}
