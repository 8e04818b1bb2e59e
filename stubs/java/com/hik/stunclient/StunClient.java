/* Stand-in for the vendor STUN client (com.hik.stunclient, native, not served): it only records
 * its settings; no NAT probing takes place. */
package com.hik.stunclient;

/**
 * Process-wide STUN client.
 */
public class StunClient {
    private static StunClient instance;
    private boolean logPrint;
    private boolean crashReport;
    private boolean initialized;

    public static synchronized StunClient getInstance() {
        if (instance == null) {
            instance = new StunClient();
        }
        return instance;
    }

    public void setLogPrint(boolean enable) {
        logPrint = enable;
    }

    public void initCrashReport() {
        crashReport = true;
    }

    /**
     * Returns 0 once initialised.
     */
    public int stunInit() {
        initialized = true;
        return 0;
    }
}
