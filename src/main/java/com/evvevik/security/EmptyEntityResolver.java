/*
 * Answers each external entity lookup with an in-memory stream built from a string literal, so the
 * identified resource is never opened.
 */
package com.evvevik.security;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/*** Empty DTD file for disabling DTD check*/
public class EmptyEntityResolver implements EntityResolver {
	 @Override
	 public InputSource resolveEntity (String publicId, String systemId) {
		 return new InputSource(new ByteArrayInputStream("".getBytes()));
	 }
}
