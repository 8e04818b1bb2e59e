/* Stand-in for the vendor cloud SDK's device (vendor.cloud, not served). */
package vendor.cloud;

/**
 * A cloud camera: its cloud id and its serial number.
 */
public class CloudDevice {
    private final String id;
    private final String serial;

    public CloudDevice(String id, String serial) {
        this.id = id;
        this.serial = serial;
    }

    public String getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }
}
