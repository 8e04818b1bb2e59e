/** Stand-in for the Intelbras IC3 SDK (not served): registers a device with the account. */
package sdk.ic3;

import sdk.zowee.StandInDevices;
import sdk.zowee.listener.RegistrationListener;

/**
 * One registration session; the outcome is decided from the device serial (see StandInDevices)
 * and arrives on a background thread.
 */
public class Ic3Registration implements StandInDevices.Cancellable {

    private volatile boolean cancelled;

    public void start(Ic3Device device, RegistrationListener listener) {
        cancelled = false;
        StandInDevices.register(device != null ? device.getId() : null, listener, this);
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
}
