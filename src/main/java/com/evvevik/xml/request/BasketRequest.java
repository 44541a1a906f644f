/*
 * Builds the XML body of request 110003, sent to the watchlist update URL taken from the session's
 * WatchlistConfig, describing a whole basket: its active flag, symbol and kind, followed by one S
 * element per quote. Each constructor passes the fixed code and URL to XmlRequest, stores the
 * basket and calls build() last; the second form also passes an authorization string. writeBody()
 * appends to the inherited buffer using the same leaf tags and RID attribute that
 * BasketResponseParser reads, so a parsed QuoteMap can be sent back.
 */
package com.evvevik.xml.request;

import com.evvevik.messages.XmlRequest;
import com.evvevik.protocol.tags.MessageTag;
import com.evvevik.protocol.tags.ResultTag;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;

public class BasketRequest extends XmlRequest {
	/**
	 * Read by writeBody(), so it is assigned before build() in both constructors. Its header and
	 * quote map must be non-null at that point.
	 */
	private final QuoteMap basket;
	
	public BasketRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final QuoteMap basket) {
		super(
				110003, 
				((WatchlistConfig) WatchlistSession.getInstance().getDescriptor()).updateWatchlistUrl,
				protocolVersion, 
				requestId, 
				requestServer);
		
		this.basket = basket;
        
        build();
	}
	
	public BasketRequest(
			final String protocolVersion, 
			final int requestId, 
			final String requestServer, 
			final String authorization, 
			final QuoteMap basket) {
		super(
				110003, 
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
        // WN is written as a fixed 1.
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
        buffer.append("A");
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.A.toString());
        buffer.append(">");

        // WID is written as an empty element, so this request sends no timeout.
        buffer.append("<");
        buffer.append(MessageTag.WID.toString());
        buffer.append("/");
        buffer.append(">");

        buffer.append("<");
        buffer.append(MessageTag.DEFAULT.toString());
        buffer.append(">");
        // The boolean goes out as 1 or 0, the form the parser reads back with its "1" check.
        buffer.append(basket.getHeader().isActive() ? 1 : 0);
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.DEFAULT.toString());
        buffer.append(">");

        buffer.append("<");
        buffer.append(MessageTag.D.toString());
        buffer.append(">");
        // The symbol is wrapped in CDATA, so characters such as & or < in it are read as text.
        // Kind and the numeric fields below are appended as they are.
        buffer.append("<");
        buffer.append("![CDATA[");
        buffer.append(basket.getHeader().getSymbol());
        buffer.append("]]");
        buffer.append(">");
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.D.toString());
        buffer.append(">");

        buffer.append("<");
        buffer.append(MessageTag.T.toString());
        buffer.append(">");
        buffer.append(basket.getHeader().getKind());
        buffer.append("<");
        buffer.append("/");
        buffer.append(MessageTag.T.toString());
        buffer.append(">");

        // SN gives the item count before the items themselves. With no quotes it is 0, and W
        // closes right after it.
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
			// Keys follow the quote map's own iteration order, which is ascending RID for a
			// TreeMap built by the parser. For example, keys 1 and 2 give two S elements with RID
			// 1 then RID 2, each holding C, BP and BV; BD is not written.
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
		        // The map is looked up again for each field, so there are three lookups per key.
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
