/*
 * Static logging facade that forwards info, debug and error messages to LogPrinter only while the
 * shared enabled flag is true. Clearing the flag silences all three levels for every caller.
 */
package com.oblatix.stream;

import sdk.logging.android.util.LogPrinter;

public class EZLog {

    public static boolean enabled = true;

    public static void info(String tag,String info) {
        if (EZLog.enabled){
            LogPrinter.info(tag, info);
        }
    }

    public static void debug(String tag,String info) {
        if (EZLog.enabled){
            LogPrinter.debug(tag, info);
        }
    }

    public static void error(String tag,String info) {
        if (EZLog.enabled){
            LogPrinter.error(tag, info);
        }
    }

}
