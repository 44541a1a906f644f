/*
 * Builds the XML body of request 110002, sent to the session's watchlist URL, carrying a single
 * order id. Both constructors pass the fixed code and URL to XmlRequest, store orderId and call
 * build() last; the second also passes an authorization string. The body is a WN of 1 followed by
 * a W element whose A is "G" and whose WID holds the id.
 */
package com.evvevik.xml.request;

import com.evvevik.messages.XmlRequest;
import com.evvevik.protocol.tags.MessageTag;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;

public class CancelRequest extends XmlRequest {
	/**
	 * Read by writeBody(), so it is set before build() runs.
	 */
	private final int orderId;
	
	public CancelRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final int orderId) {
		super(
				110002, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).watchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer);
		
		this.orderId = orderId;
        
        build();
	}
	
	public CancelRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final String authorization, 
			final int orderId) {
		super(
				110002, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).watchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer, 
				authorization);
		
		this.orderId = orderId;
        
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
        buffer.append("G");
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.A.toString());
        buffer.append(">");

        // Unlike the empty WID in BasketRequest, WID here carries the order id: an orderId of 57
        // writes 57 as its text.
        buffer.append("<");
        buffer.append(MessageTag.WID.toString());
        buffer.append(">");
        buffer.append(orderId);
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
