/** Stand-in for the Zowee pairing SDK (not served): registers a device UID with the account. */
package sdk.zowee;

import sdk.zowee.listener.RegistrationListener;

/**
 * One registration session. The outcome is decided from the UID (see StandInDevices) and arrives
 * on a background thread.
 */
public class ZoweeRegistration implements StandInDevices.Cancellable {

    private volatile boolean cancelled;

    public ZoweeRegistration() {
    }

    public void start(String uid, RegistrationListener listener) {
        cancelled = false;
        StandInDevices.register(uid, listener, this);
    }

    /** Stops the session; true when it was still running. */
    public boolean cancel() {
        boolean wasRunning = !cancelled;
        cancelled = true;
        return wasRunning;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** True once the device with this UID has joined the Wi-Fi sent by ZoweeWifiConfig. */
    public boolean isConfigured(String uid) {
        return StandInDevices.joinedWifi(uid, ZoweeWifiConfig.startedAt());
    }
}
