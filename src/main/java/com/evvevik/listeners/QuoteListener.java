/*
 * Callback whose onQuoteEvent receives a GenericParser rather than a dedicated event type.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.GenericParser;

public interface QuoteListener {
	void onQuoteEvent(GenericParser result);
}
