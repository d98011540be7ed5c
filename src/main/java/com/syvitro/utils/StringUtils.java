/*
 * String checks, MD5 hashing and decoding of compressed payloads. toHex is shared with
 * ApplicationUtils.getMD5Checksum, and decompress reuses IOUtils.readStream for the inflated text.
 */
package com.syvitro.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

public class StringUtils {

    public static boolean isEmptyString(String str) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    // True when the text parses as an int, as the callers then do with Integer.parseInt
    public static boolean isNumber(String str) {
        if (isEmptyString(str)) {
            return false;
        }
        try {
            // parseInt accepts a leading sign, so "-12" and "+7" are numbers, but " 7" with a
            // space and "3000000000" beyond int range are not.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isContainsSpaceCharacter(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // Anything other than a letter, a digit or whitespace (whitespace has its own check)
    public static boolean isContainsSpecialCharacter(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // For example, "a-b" is true because of '-', "a b" is false, and non-Latin letters
            // count as letters.
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    // Lower-case hex MD5 of the UTF-8 bytes
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff stops negative bytes from sign-extending, so byte -1 prints "ff" and not
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // Tablet payload: Base64 of GZIP-compressed UTF-8 text
    public static String decompress(String data) throws IOException {
        // Base64.DEFAULT decoding skips line breaks. Bad Base64 throws IllegalArgumentException,
        // and data that is not GZIP throws an IOException from the header check.
        byte[] compressed = Base64.decode(data, Base64.DEFAULT);
        return IOUtils.readStream(new GZIPInputStream(new ByteArrayInputStream(compressed)));
    }
}
