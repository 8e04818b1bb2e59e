/* Stand-in for the TUTK AV SDK (com.tutk.IOTC, not served): the AV API class, of which the app
 * only reads whether its native library loaded. */
package com.tutk.IOTC;

/**
 * AV API entry. The simulated SDK needs no native library, so it counts as loaded.
 */
public class AVAPIs {
    public static boolean libraryLoaded = true;
}
