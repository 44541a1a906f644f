/*
 * Builds the XML body of request 110004, sent to the watchlist update URL, carrying one integer
 * quantity. Both constructors give XmlRequest the fixed code and URL, store quantity and call
 * build() last; the second also passes an authorization string. The body is a WN of 1 and a W
 * element whose A is "D".
 */
package com.evvevik.xml.request;

import com.evvevik.messages.XmlRequest;
import com.evvevik.protocol.tags.MessageTag;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;

public class QuantityRequest extends XmlRequest {
	/**
	 * Read by writeBody(), so it is set before build() runs.
	 */
	private final int quantity;
	
	public QuantityRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final int quantity) {
		super(
				110004, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).updateWatchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer);
		
		this.quantity = quantity;
        
        build();
	}
	
	public QuantityRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final String authorization, 
			final int quantity) {
		super(
				110004, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).updateWatchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer, 
				authorization);
		
		this.quantity = quantity;
        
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
        buffer.append("D");
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.A.toString());
        buffer.append(">");
        
        // The quantity goes in the WID element, the same tag other requests use for an order id or
        // a timeout. A quantity of 10 writes 10 as its text.
        buffer.append("<");
        buffer.append(MessageTag.WID.toString());
        buffer.append(">");
        buffer.append(quantity);
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.WID.toString());
        buffer.append(">");

        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.W.toString());
        buffer.append(">");
	}
}
