/** Stand-in for the Intelbras IC3 SDK (not served): a device read from its QR code text. */
package sdk.ic3;

/**
 * An IC3 device: its serial number and the safety code printed with it.
 */
public class Ic3Device {

    private final String id;
    private final String code;

    public Ic3Device(String id, String code) {
        this.id = id;
        this.code = code;
    }

    /** The serial number. */
    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
