/*
 * Builds the XML body of request 110005, sent to the watchlist update URL, which submits a
 * basket's timeout, active flag and quotes. Each constructor passes the fixed code and URL to
 * XmlRequest, stores the basket and calls build() last; the second adds an authorization string.
 * The body follows BasketRequest's layout with three differences: A is "E", WID carries the header
 * timeout instead of being empty, and no symbol or kind is written.
 */
package com.evvevik.xml.request;

import com.evvevik.messages.XmlRequest;
import com.evvevik.protocol.tags.MessageTag;
import com.evvevik.protocol.tags.ResultTag;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;

public class SubmitRequest extends XmlRequest {
	/**
	 * Read by writeBody(), so it is assigned before build() in both constructors. Its header and
	 * quote map must be non-null when the body is written.
	 */
	private final QuoteMap basket;
	
	public SubmitRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final QuoteMap basket) {
		super(
				110005, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).updateWatchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer);
		
		this.basket = basket;
        
        build();
	}
	
	public SubmitRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final String authorization, 
			final QuoteMap basket) {
		super(
				110005, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).updateWatchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer, 
				authorization);
		
		this.basket = basket;
        
        build();
	}

	@Override
	protected void writeBody() {
        buffer.append("<");
        buffer.append(MessageTag.WN.toString());
        buffer.append(">");
        buffer.append(1);
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.WN.toString());
        buffer.append(">");

        buffer.append("<"); 
        buffer.append(MessageTag.W.toString());    
        buffer.append(">");
        
        buffer.append("<");
        buffer.append(MessageTag.A.toString());
        buffer.append(">");
        buffer.append("E");
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.A.toString());
        buffer.append(">");
        
        buffer.append("<");
        buffer.append(MessageTag.WID.toString());
        buffer.append(">");
        // The timeout the parser stored from WID is sent back in WID; a timeout of 30 writes 30.
        buffer.append(basket.getHeader().getTimeout());
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.WID.toString());
        buffer.append(">");

        buffer.append("<");
        buffer.append(MessageTag.DEFAULT.toString());
        buffer.append(">");
        // Sent as 1 or 0, matching the parser's "1" check.
        buffer.append(basket.getHeader().isActive() ? 1 : 0);
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.DEFAULT.toString());
        buffer.append(">");

        // SN comes before the items. An empty map gives 0, and W closes right after it.
        int count = basket.getQuotes().size();
        buffer.append("<");
        buffer.append(MessageTag.SN.toString());
        buffer.append(">");
        buffer.append(count);
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.SN.toString());
        buffer.append(">");
        
        if (count > 0) {
			// Writes one S element per key, carrying its RID attribute, in the map's own iteration
			// order. Each holds C, BP and BV; the BD sequence the parser reads is not sent.
			for (Integer k : basket.getQuotes().keySet()) {
			  	buffer.append("<");
			    buffer.append(MessageTag.S.toString());
			    buffer.append(" ");
			    buffer.append(ResultTag.RID.toString());
			    buffer.append("=");
			    buffer.append("\"");
			    buffer.append(k.intValue());
			    buffer.append("\"");
			    buffer.append(">");
		        buffer.append("<");
		        buffer.append(MessageTag.C.toString());
		        buffer.append(">");
		        buffer.append(basket.getQuotes().get(k).getCode());
		        buffer.append("<");
		        buffer.append("/");
		        buffer.append(MessageTag.C.toString());
		        buffer.append(">");

		        buffer.append("<");
		        buffer.append(MessageTag.BP.toString());
		        buffer.append(">");
		        buffer.append(basket.getQuotes().get(k).getPrice());
		        buffer.append("<");
		        buffer.append("/");
		        buffer.append(MessageTag.BP.toString());
		        buffer.append(">");    
		                
		        buffer.append("<");
		        buffer.append(MessageTag.BV.toString());
		        buffer.append(">");
		        buffer.append(basket.getQuotes().get(k).getVolume());
		        buffer.append("<");
		        buffer.append("/");
		        buffer.append(MessageTag.BV.toString());
		        buffer.append(">");
		        
		        buffer.append("<");
		        buffer.append("/");
		        buffer.append(MessageTag.S.toString());
		        buffer.append(">");		                        	
			}
		}

        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.W.toString());
        buffer.append(">");
	}
}
