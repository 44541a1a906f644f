package com.b.a.cipher;

import org.spongycastle.crypto.engines.DESEngine;
import org.spongycastle.crypto.params.DESParameters;
import org.spongycastle.crypto.params.KeyParameter;

/** Single DES with one eight byte key, plus the parity and weak key helpers for DES keys. */
public class EntropyPool {

    private DESEngine encryptor = new DESEngine();
    private DESEngine decryptor = new DESEngine();

    public EntropyPool(byte[] key) {
        encryptor.init(true, new KeyParameter(key));
        decryptor.init(false, new KeyParameter(key));
    }

    public void encryptBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        encryptor.processBlock(input, inputOffset, output, outputOffset);
    }

    public void decryptBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        decryptor.processBlock(input, inputOffset, output, outputOffset);
    }

    public void reset() {
        encryptor.reset();
        decryptor.reset();
    }

    /** Sets the odd parity bit of every key byte. */
    public static void normalize(byte[] key) {
        DESParameters.setOddParity(key);
    }

    /** True when any eight byte part of the key is a weak or semi-weak DES key. */
    public static boolean isWeak(byte[] key) {
        for (int offset = 0; offset + 8 <= key.length; offset += 8) {
            if (DESParameters.isWeakKey(key, offset)) {
                return true;
            }
        }
        return false;
    }
}
