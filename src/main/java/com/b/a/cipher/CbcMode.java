/*
 * Chains blocks of a wrapped transform: each input block is XORed with the previous output (zero
 * at start, or setIv's value) before the inner call.
 */
package com.b.a.cipher;

public class CbcMode extends BlockTransform {

    private BlockTransform inner;
    private byte[] iv;
    private byte[] buffer;

    public CbcMode(BlockTransform cipher) {
        super(cipher.getBlockSize(), cipher.getWidth());
        inner = cipher;
        iv = new byte[getWidth()];
        clear(iv);
        buffer = new byte[getWidth()];
    }

    @Override
    public void processBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        xorRange(input, inputOffset, iv, 0, buffer, 0, width);
        inner.processBlock(buffer, 0, output, outputOffset);
        // The output becomes the next chaining value, so blocks must be passed in order.
        copyRange(output, outputOffset, iv, 0, width);
        clear(buffer);
    }

    @Override
    public void reset() {
        inner.reset();
    }

    public void setIv(byte[] newIv) {
        copy(newIv, iv);
    }
}
