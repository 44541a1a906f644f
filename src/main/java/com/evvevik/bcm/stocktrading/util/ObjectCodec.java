/*
 * Turns a Serializable object into a string of letters and back. serializeToHex writes the object
 * through ObjectOutputStream and encodes the bytes with bytesToHex. deserializeFromHex reverses
 * both steps with hexToBytes and ObjectInputStream.
 */
package com.evvevik.bcm.stocktrading.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {

    public static Object deserializeFromHex(String data) throws IOException, ClassNotFoundException {
        // Null or empty input gives null, the counterpart of the empty string that serializeToHex
        // returns for null.
        if (data == null || data.length() == 0) {
            return null;
        }
        Object result = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(hexToBytes(data));
        ObjectInput in = new ObjectInputStream(bais);
        result = in.readObject();
        return result;
    }

    public static String serializeToHex(final Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        String result = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;

        out = new ObjectOutputStream(bos);
        out.writeObject(object);
        // Closing flushes the stream's buffered bytes into bos before toByteArray reads them.
        out.close();

        result = bytesToHex(bos.toByteArray());
        return result;
    }

    // each nibble is written as a letter from 'a' to 'p'
    public static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The shift and mask yield nibbles 0..15 even for negative bytes, so -1 becomes "pp"
            // and 0x3C becomes "dm".
            result.append((char) (((bytes[i] >> 4) & 0xf) + 97));
            result.append((char) ((bytes[i] & 0xf) + 97));
        }
        return result.toString();
    }

    public static byte[] hexToBytes(String s) {
        // An odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException.
        byte[] result = new byte[s.length() / 2];
        char l1, l2;
        for (int i = 0; i < s.length(); i += 2) {
            l1 = s.charAt(i);
            result[i / 2] = (byte) ((l1 - 97) << 4);
            l2 = s.charAt(i + 1);
            // Adding the low nibble rebuilds the byte with wraparound: for "pp", 240 becomes -16,
            // and adding 15 gives -1.
            result[i / 2] += (byte) (l2 - 97);
        }
        return result;
    }

}
