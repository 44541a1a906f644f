/*
 * Answers every external entity lookup with a new, empty InputSource, ignoring both identifiers.
 */
package com.evvevik.bcm.xml;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EmptyEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource();
	}


}
