package com.ellaren.data.api.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellaren.chat.listener.UpdateListener;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Compares the app version with the latest one the server announces, keeps the answer in the
 * preferences (read by the settings screen and the bottom menu) and opens the store page to
 * update.
 */
public class UpdateChecker {

    public static final String PREFS_NAME = "UPDATE_CHECKER";
    public static final String KEY_UPDATE_AVAILABLE = "update_available";
    /** Same preferences file as PREFS_NAME. */
    public static final String PREFERENCE = PREFS_NAME;
    /** Same key as KEY_UPDATE_AVAILABLE. */
    public static final String PREF_HAS_UPDATE = KEY_UPDATE_AVAILABLE;

    static final String APP_VERSION = "5.15.0";
    static final String VERSION_URL = "https://portal.example/api/mobile/version";

    /**
     * The listener runs on the network thread. A reply without "version" counts as a failure.
     */
    public void checkForUpdate(final Context context, final UpdateListener listener) {
        ApiCaller.get(context, VERSION_URL, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                JsonNode json = (JsonNode) result;
                if (json == null || !json.has("version")) {
                    listener.onUpdateFailed();
                    return;
                }
                boolean available = isNewer(json.get("version").asText(), APP_VERSION);
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(KEY_UPDATE_AVAILABLE, available).apply();
                if (available) {
                    listener.onUpdateAvailable();
                } else {
                    listener.onNoUpdate();
                }
            }

            @Override
            public void onError(Object result) {
                listener.onUpdateFailed();
            }
        });
    }

    /**
     * Opens this app's page in the store.
     */
    public void startUpdate(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            SentryLogger.logError(e);
        }
    }

    /**
     * Compares dotted versions number by number; "5.16.0" is newer than "5.15.0". A part that is
     * not a number counts as 0.
     */
    static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
