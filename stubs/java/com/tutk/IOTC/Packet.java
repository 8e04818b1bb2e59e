/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): byte helpers for IOCtrl payloads. */
package com.tutk.IOTC;

/**
 * Reads and writes the little-endian ints of IOCtrl payloads.
 */
public class Packet {

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static void intToByteArray_Little(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
        data[offset + 2] = (byte) (value >>> 16);
        data[offset + 3] = (byte) (value >>> 24);
    }
}
