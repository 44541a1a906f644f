/*
 * Hashes bytes with SHA-256 and renders the 32-byte digest as 64 lowercase hex characters,
 * returning null if hashing throws.
 */
package com.evvevik.bcm.stocktrading.util;

import java.security.MessageDigest;

public class Sha256Hex {

    public static String digestHex(byte[] data) {
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            byte[] digest = md.digest();
            hex = toHex(digest);
        } catch (Exception e) {
        }
        return hex;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 256 forces three hex digits, and substring(1) drops the leading 1 while
            // keeping the zero pad: 0x0a gives "10a", then "0a".
            sb.append(Integer.toString((bytes[i] & 255) + 256, 16).substring(1));
        }
        return sb.toString();
    }
}
