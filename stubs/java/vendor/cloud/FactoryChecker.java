/* Stand-in for the vendor cloud SDK's device-code reader (vendor.cloud, not served). */
package vendor.cloud;

/**
 * Makes the cloud device of a camera UID.
 */
public class FactoryChecker {

    /**
     * The UID (surrounding blanks removed) is both the cloud id and the serial; null for a blank
     * UID.
     */
    public static CloudDevice create(String uid) {
        if (uid == null || uid.trim().isEmpty()) {
            return null;
        }
        String code = uid.trim();
        return new CloudDevice(code, code);
    }
}
