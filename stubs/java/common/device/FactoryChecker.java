/** Stand-in for the device-detection helper of the camera SDKs (not served). */
package common.device;

import sdk.ic3.Ic3Device;

/**
 * Tells which stored device keys belong to Intelbras IC3 devices (the key is the device's QR text
 * with its line break stored as "_").
 */
public final class FactoryChecker {

    private FactoryChecker() {
    }

    /** The IC3 device behind the key, or null for any other device. */
    public static Ic3Device findDevice(String deviceKey) {
        return sdk.ic3.FactoryChecker.check(deviceKey);
    }
}
