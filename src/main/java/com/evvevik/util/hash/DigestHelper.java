package com.evvevik.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Helper for generating hash digest (MD5 or other hashing algorithm) */
public class DigestHelper {
	
	private static final String toHex(byte[] input) {
	    StringBuffer hex = new StringBuffer();
	    
	    for (int i=0; i<input.length; i++) {
			hex.append(Integer.toString((input[i] & 0xff) + 0x100, 16).substring(1));
		}
	    
	    return hex.toString();
	}
	
	/** Generate digest hash
	 * @param input Input byte array to generate hash from
	 * @param algorithm Digest algorithm
	 * @return Hash in hex form
	 */
	public static final String digest(byte[] input, String algorithm) {
	    MessageDigest md = null;
	    
	    try {
	        md = MessageDigest.getInstance(algorithm);
	        md.update(input);
	    }
	    catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
	    
	    return toHex(md.digest());
	}
}
