/*
 * Callback interface that hands implementers a StatementResponse through onQuoteUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.StatementResponse;

public interface QuoteListener {
	public void onQuoteUpdate(StatementResponse quote);
}
