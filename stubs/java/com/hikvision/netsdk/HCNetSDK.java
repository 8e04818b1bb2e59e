/* Stand-in for the camera network SDK entry point (com.hikvision.netsdk, native, not served). */
package com.hikvision.netsdk;

/**
 * Process-wide SDK object.
 */
public class HCNetSDK {
    private static HCNetSDK instance;

    public static synchronized HCNetSDK getInstance() {
        if (instance == null) {
            instance = new HCNetSDK();
        }
        return instance;
    }
}
