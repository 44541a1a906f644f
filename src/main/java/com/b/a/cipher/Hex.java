package com.b.a.cipher;

/** Hex text to bytes and back. */
public class Hex {

    public static String encode(byte[] data) {
        return ArrayUtils.toHex(data, 0, data.length);
    }

    /** Two hex digits per byte. */
    public static byte[] decode(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
