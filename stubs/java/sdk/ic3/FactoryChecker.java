/** Stand-in for the Intelbras IC3 SDK (not served): reads a device from its QR code text. */
package sdk.ic3;

import java.util.regex.Pattern;

/**
 * The QR text holds the serial number and the safety code on two lines ("SERIAL\r\nCODE"); the
 * app stores the same text with the line break as "_", which is read the same way.
 */
public final class FactoryChecker {

    private static final Pattern SERIAL = Pattern.compile("[A-Za-z0-9]{6,32}");
    private static final Pattern SEPARATOR = Pattern.compile("\r\n|_");

    private FactoryChecker() {
    }

    /** The device the text describes, or null when it is not an IC3 QR text. */
    public static Ic3Device check(String text) {
        if (text == null) return null;
        String[] parts = SEPARATOR.split(text.trim(), 2);
        if (parts.length != 2 || !SERIAL.matcher(parts[0]).matches() || parts[1].trim().isEmpty()) {
            return null;
        }
        return new Ic3Device(parts[0].toUpperCase(), parts[1].trim());
    }
}
