/* Stand-in for the vendor logging library's printer (sdk.logging, not served): prints to
 * android.util.Log instead of the native log file. */
package sdk.logging.android.util;

import android.util.Log;

/**
 * Static log output used by the stream layer's EZLog.
 */
public class LogPrinter {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
