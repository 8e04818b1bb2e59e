/*
 * Computes MD5 digests of strings or byte arrays as lowercase hexadecimal text, using one
 * MessageDigest created in the static initializer and shared by all callers. digest resets and
 * feeds that instance, then toHex renders each of the 16 digest bytes as two characters, giving 32
 * characters.
 */
package com.oblatix.stream;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    protected static MessageDigest md5Digest = null;

    protected static char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Masking keeps each nibble of the signed byte in 0..15. Example: (byte) 0xAB gives 0xA0 >> 4
     * = 10, 'a', and 0x0B = 11, 'b', appending "ab".
     */
    private static void appendHex(byte b, StringBuffer sb) {
        sb.append(hexDigits[(b & 0xf0) >> 4]).append(hexDigits[b & 0xf]);
    }

    private static String toHex(byte[] bytes) {
        if (bytes.length == 0) {
            return "";
        } else {
            return toHexRange(bytes, 0, bytes.length);
        }
    }

    private static String toHexRange(byte[] bytes, int offset, int length) {
        StringBuffer sb = new StringBuffer(length * 2);
        int end = length + offset;
        for (int i = offset; i < end; i++) {
            appendHex(bytes[i], sb);

        }
        return sb.toString();
    }

    public static String md5(String plain) {
        if (plain == null) {
            return null;
        }
        // getBytes uses the platform default charset, so hashes of non-ASCII text depend on it.
        return digest(plain.getBytes());
    }

    /**
     * Synchronized because the shared MessageDigest holds state across reset, update and digest.
     * If the instance could not be created, the resulting NullPointerException is caught and null
     * is returned.
     */
    public static synchronized String digest(byte[] input) {
        try {
            md5Digest.reset();
            md5Digest.update(input);
            return toHex(md5Digest.digest());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
