/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.elnorix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** 字符串的 md5, 32 位小写 */
    public static String getMD5(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte's unsigned value in two digits, e.g. byte -1 gives "ff" and
                // byte 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
