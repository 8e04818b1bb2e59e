/*
 * Sends named events to Firebase Analytics for one activity, tagging each with an event kind
 * ("access", "tap" or a caller-supplied type) and the activity's simple class name. The three
 * public log methods only build the parameter bundle; sendEvent checks and shortens the key before
 * logging.
 */
package com.ellaren.util;

import android.app.Activity;
import android.os.Bundle;

import com.ellaren.core.view.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private Class activityClass;

    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Activity activity) {
        analytics = FirebaseAnalytics.getInstance(activity);
        activityClass = activity.getClass();
    }

    private void sendEvent(String eventKey, Bundle params) {

        // Events are sent only when Utils.validateStringEmpty(eventKey) returns false.
        if (!Utils.validateStringEmpty(eventKey)) {

            if(analytics != null) {
                // Keys longer than 32 characters are cut to their first 31, so a 40-character key
                // is sent as 31 characters; a key of exactly 32 passes unchanged.
                if(eventKey.length() > 32)
                    eventKey = eventKey.substring(0, 31);
                analytics.logEvent(eventKey, params);
            }

        }
    }

    public void logAccess(String eventKey) {

        Bundle eventValue = new Bundle();
        eventValue.putString("event", "access");
        eventValue.putString("Class", activityClass.getSimpleName());

        sendEvent(eventKey, eventValue);

    }

    public void logTap(String eventKey) {
        Bundle eventValue = new Bundle();
        eventValue.putString("event", "tap");
        eventValue.putString("Class", activityClass.getSimpleName());

        sendEvent(eventKey, eventValue);
    }

    public void logCustomEvent(String eventKey, String type) {

        Bundle eventValue = new Bundle();
        eventValue.putString("event", type);
        eventValue.putString("Class", activityClass.getSimpleName());

        sendEvent(eventKey, eventValue);
    }
}
