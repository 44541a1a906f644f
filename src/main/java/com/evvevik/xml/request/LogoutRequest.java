/*
 * Builds the XML body of request 110010 for the session's watchlist URL, and it carries no values
 * of its own. Both constructors hand the fixed code and URL to XmlRequest and call build(); the
 * second adds an authorization string. The body is a WN of 1 and a W element that holds only an A
 * of "G". That is the same action text as CancelRequest, so only the request code and the missing
 * WID set the two apart.
 */
package com.evvevik.xml.request;

import com.evvevik.messages.XmlRequest;
import com.evvevik.protocol.tags.MessageTag;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;

public class LogoutRequest extends XmlRequest {
	public LogoutRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer) {
		super(
				110010, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).watchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer);

        
        build();
	}
		
	public LogoutRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
				final String authorization) {
			super(
					110010, 
					((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).watchlistUrl,
					protocolVersion, 
					requestId, 
					requestServer, 
					authorization);
			
	
	        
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

        // W closes directly after A, with no WID or other fields.
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.W.toString());
        buffer.append(">");
	}
}
