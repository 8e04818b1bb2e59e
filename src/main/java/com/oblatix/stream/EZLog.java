package com.oblatix.stream;

import sdk.logging.android.util.LogPrinter;

public class EZLog {

    /**
     * Public and mutable. Setting it to false silences all three methods from the next call on.
     */
    public static boolean enabled = true;

    public static void logInfo(String info,String tag) {
        if (EZLog.enabled){
            LogPrinter.info(info, tag);
        }
    }

    public static void logDebug(String info,String tag) {
        if (EZLog.enabled){
            LogPrinter.debug(info, tag);
        }
    }

    public static void logError(String info,String tag) {
        if (EZLog.enabled){
            LogPrinter.error(info, tag);
        }
    }

}
