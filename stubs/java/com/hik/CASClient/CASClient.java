/* Stand-in for the vendor CAS (device access) client (com.hik.CASClient, native, not served). */
package com.hik.CASClient;

/**
 * Process-wide CAS client; creating it is all the app does with it.
 */
public class CASClient {
    private static CASClient instance;

    public static synchronized CASClient getInstance() {
        if (instance == null) {
            instance = new CASClient();
        }
        return instance;
    }
}
