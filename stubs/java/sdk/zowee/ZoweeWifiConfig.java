/** Stand-in for the Zowee Wi-Fi pairing SDK (not served; the real one is native). */
package sdk.zowee;

/**
 * Broadcasts Wi-Fi credentials to devices in pairing mode. The stand-in only remembers when the
 * broadcast started, which ZoweeRegistration.isConfigured reads.
 */
public final class ZoweeWifiConfig {

    private static volatile long startedAt;

    private ZoweeWifiConfig() {
    }

    public static void start(String ssid, String password) {
        startedAt = System.currentTimeMillis();
    }

    public static void stop() {
        startedAt = 0;
    }

    public static void release() {
        startedAt = 0;
    }

    static long startedAt() {
        return startedAt;
    }
}
