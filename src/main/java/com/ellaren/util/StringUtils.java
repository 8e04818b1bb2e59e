package com.ellaren.util;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

/** Text helpers for device data and file names. */
public class StringUtils {

    /** A zero-terminated byte string from a device: the bytes before the first 0. */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /** Lower-case letters and digits joined by single dashes, accents removed: "Sala 1 - 10:30" gives "sala-1-10-30". */
    public static String toSlug(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        String slug = plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return slug.replaceAll("^-+|-+$", "");
    }
}
