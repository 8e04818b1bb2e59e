/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): the session API. */
package com.tutk.IOTC;

/**
 * Session queries over the simulated cameras' sessions.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_INVALID_SID = -1;

    /**
     * Fills info for a live session id; IOTC_ER_INVALID_SID for any other id.
     */
    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        String uid = Camera.sessionUid(sessionId);
        if (uid == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (info != null) {
            info.UID = uid;
        }
        return IOTC_ER_NoERROR;
    }
}
