/*
 * Transforms 8-byte blocks as encrypt, decrypt, encrypt with two EntropyPool instances built from
 * the halves of a 16-byte key, the first half serving both outer steps.
 */
package com.b.a.cipher;

public class TwoKeyDesEde extends BlockTransform {

    private EntropyPool cipher1;
    private EntropyPool cipher2;
    private byte[] key1 = new byte[8];
    private byte[] key2 = new byte[8];
    byte[] tmp1 = new byte[8];
    byte[] tmp2 = new byte[8];

    public TwoKeyDesEde(byte[] key) {
        super(16, 8);
        setKey(key);
    }

    @Override
    public void processBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        cipher1.encryptBlock(input, inputOffset, tmp1, 0);
        cipher2.decryptBlock(tmp1, 0, tmp2, 0);
        cipher1.encryptBlock(tmp2, 0, output, outputOffset);
    }

    @Override
    public void reset() {
        clear(key1);
        clear(key2);
        clear(tmp1);
        clear(tmp2);
        cipher1.reset();
        cipher2.reset();
    }

    /**
     * Reads key[0..15], so a shorter array makes arraycopy throw IndexOutOfBoundsException; new
     * pools replace the old ones on each call.
     */
    public void setKey(byte[] key) {
        System.arraycopy(key, 0, key1, 0, 8);
        System.arraycopy(key, 8, key2, 0, 8);
        cipher1 = new EntropyPool(key1);
        cipher2 = new EntropyPool(key2);
    }
}
