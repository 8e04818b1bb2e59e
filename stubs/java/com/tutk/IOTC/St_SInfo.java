/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): session information. */
package com.tutk.IOTC;

/**
 * Filled by IOTCAPIs.IOTC_Session_Check: the UID of the session's device.
 */
public class St_SInfo {
    public String UID;
}
