/** Stand-in for the Intelbras IC3 SDK (not served): end of a Wi-Fi setup. */
package sdk.ic3.listener;

public interface WifiConfigListener {

    /** The device joined the Wi-Fi; called on an SDK thread. */
    void onComplete();
}
