package app.config;

/**
 * Debug switch of the SDK layer. When set, AppManager turns on the STUN client's log print and the
 * stream client's log output instead of the crash report.
 */
public class DebugConfig {
    public static boolean debug = false;
}
