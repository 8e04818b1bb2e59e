package app.sdk.bean;

/**
 * A device known to the SDK, keyed by its serial number.
 */
public class DeviceInfo {
    public String serial;

    public DeviceInfo(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }
}
