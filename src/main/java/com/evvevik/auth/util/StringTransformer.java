package com.evvevik.auth.util;

import java.nio.charset.Charset;

import java.util.Base64;

/**
 * Decodes the token text of the vendor token reply (Base64 of UTF-8 text) into the plain string
 * that SessionController cuts the login payload from.
 */
public class StringTransformer {

	public static String transform(String in) {
		return new String(Base64.getDecoder().decode(in), Charset.forName("UTF-8"));
	}
}
