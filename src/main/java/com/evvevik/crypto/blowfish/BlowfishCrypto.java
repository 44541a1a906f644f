package com.evvevik.crypto.blowfish;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Crypto tool for encrypting package with Blowfish. Use lib SpongyCastle as crypto provider
 */
public class BlowfishCrypto {

	/**
	 * Adds the Bouncy Castle Provider to be used as a security provider, unless it is already registered
	 */
	public static void initProvider() {
        if (Security.getProvider("SC")==null) {
               Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
	}

	/**
	 * Pad the byte array to ensure multiples of block size (8 bytes)
	 * @param data Data to be encrypted 
	 */
	private static byte[] padToBlock(byte[] data) {
        if (data.length %8!=0) {
               byte[] temp = new byte[data.length + BLOCK_LENGTH - data.length % BLOCK_LENGTH];
               System.arraycopy(data, 0, temp, 0, data.length);
               data = temp;
        }
        
        return data;
	}
	
	/**
	 * Encrypt with Blowfish algorithm
	 * @param data Data to be encrypted
	 * @param key Encryption key
	 * @param iv Initialization vector
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, 
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv16 = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");
        
        Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5PADDING", "SC");
        c.init(Cipher.ENCRYPT_MODE, keySpec, iv16);
        
        return c.doFinal(BlowfishCrypto.padToBlock(data));
	}
	
	/**
	 * Decrypt Blowfish package
	 * @param data Data to be decrypted
	 * @param key Decryption key, same as encryption key in Blowfish
	 * @param iv Initialization vector
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, 
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, 
			IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv16 = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");
        Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5PADDING", "SC");
        c.init(Cipher.DECRYPT_MODE, keySpec, iv16);
        
        return c.doFinal(data);
	}
	
	private static final int BLOCK_LENGTH = 8;
}
