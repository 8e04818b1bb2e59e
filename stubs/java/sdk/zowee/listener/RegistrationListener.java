/** Stand-in for the Zowee pairing SDK (not served): events of a device registration session. */
package sdk.zowee.listener;

/**
 * Outcome of a registration session, delivered on an SDK thread. The IC3 session reports through
 * the same listener.
 */
public interface RegistrationListener {

    /** The device was released to this account; success tells whether it is already online. */
    void onReleasedWithResult(boolean success);

    void onAborted();

    void onAlreadyRegistered();

    void onRegisterFailed();

    void onDenied();

    void onReleased();
}
