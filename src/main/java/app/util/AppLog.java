/*
 * Writes the database layer's messages to logcat under one fixed tag, at info or error level.
 */
package app.util;

import android.util.Log;

/** Logcat output of the database layer. */
public class AppLog {

    private static final String TAG = "AppDatabase";

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
