package com.evvevik.util.hash.md5;

import com.evvevik.util.hash.DigestHelper;

/** Helper for generating md5 hash */
public class Md5Helper {
	
	/** Generate MD5 hash
	 * @param bytes Input byte array to generate hash from
	 * @return Hash in hex form
	 */
	public static final String md5(byte[] bytes) {
		return DigestHelper.digest(bytes, "MD5");
	}
}
