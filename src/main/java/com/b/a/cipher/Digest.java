/*
 * Base for digests with a fixed-length result buffer: subclasses supply update and may override
 * updateRange and preProcess, while digest, hashCode and toString each call preProcess first so
 * the buffer holds the current result. updateBytes and updateString end in updateRange, which by
 * default calls update per byte; updateLong calls update directly.
 */
package com.b.a.cipher;

public abstract class Digest extends ArrayUtils {

    private static final String decodedString;

    // XOR-decodes the constant with a repeating 7-entry key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 71;
                    break;
                case 4:
                    key = 99;
                    break;
                case 5:
                    key = 21;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (length > index);
        decodedString = new String(chars).intern();
    }

    protected int digestLength;
    protected byte[] buffer;

    public Digest(int digestLength) {
        this.digestLength = digestLength;
        this.buffer = new byte[digestLength];
    }

    protected void preProcess() {
    }

    public abstract void update(byte b);

    /**
     * Feeds the eight bytes most significant first, so 0x0102 is sent as six zero bytes then 01
     * 02.
     */
    public void updateLong(long n) {
        update((byte) (n >>> 56));
        update((byte) (n >>> 48));
        update((byte) (n >>> 40));
        update((byte) (n >>> 32));
        update((byte) (n >>> 24));
        update((byte) (n >>> 16));
        update((byte) (n >>> 8));
        update((byte) n);
    }

    public void updateString(String hex) {
        byte[] data = Hex.decode(hex);
        updateBytes(data);
    }

    public void updateBytes(byte[] input) {
        updateRange(input, 0, input.length);
    }

    /**
     * Returns a fresh copy of digestLength bytes, so changing the result leaves the internal
     * buffer intact.
     */
    public byte[] digest() {
        preProcess();
        byte[] result = new byte[digestLength];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

    public void updateRange(byte[] input, int offset, int length) {
        int i = offset;
        if (BlockCipher.loopFlag == 0 && i >= offset + length) {
            return;
        }
        do {
            update(input[i]);
            i++;
        } while (i < offset + length);
    }

    /**
     * XORs the bytes in at shifts 0, 8, 16, 24, then 0 again; each byte is sign-extended before
     * shifting, so 0x80 at shift 0 contributes 0xFFFFFF80.
     */
    public int hashCode() {
        preProcess();
        int i = 0;
        int shift = 0;
        int result = 0;
        if (BlockCipher.loopFlag == 0 && i >= digestLength) {
            return result;
        }
        do {
            result ^= buffer[i] << shift;
            shift = (shift + 8) % 32;
            i++;
        } while (i < digestLength);
        return result;
    }

    /**
     * Hex of the result buffer via ArrayUtils.toHex, after the same preProcess that digest runs.
     */
    public String toString() {
        preProcess();
        return toHex(buffer, 0, digestLength);
    }
}
