package app.log;

import android.util.Log;

/**
 * Log front of the SDK layer (app.sdk, app.manager, app.melralor): hands each line to
 * android.util.Log under the caller's tag.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void printErrStackTrace(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error), error);
    }
}
