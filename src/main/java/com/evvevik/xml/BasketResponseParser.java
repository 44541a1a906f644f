/*
 * Turns an XML basket response into a QuoteMap that holds a QuoteHeader and QuoteItems keyed by
 * their RID attribute. The constructor builds fresh working state and then runs parse(), whose
 * element-start, text and element-end callbacks fill that state through the inherited currentTag,
 * textBuffer and status. Text is collected only for leaf tags, and each leaf value is stored when
 * its element closes. When W ends, the header and item map are attached to the basket. onComplete
 * drops the working objects but keeps basket, so getBasket() still returns the result, and reset()
 * hands the parser to the quote listeners.
 */
package com.evvevik.xml;

import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.messages.XmlResponseParser;
import com.evvevik.protocol.tags.ResultTag;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class BasketResponseParser extends XmlResponseParser {
	private QuoteMap basket = null;
	private QuoteHeader header = null;
	/**
	 * A TreeMap keeps items ordered by RID, so RIDs 3 then 1 iterate as 1, 3. A repeated RID
	 * replaces the earlier item.
	 */
	private TreeMap<Integer, QuoteItem> items = null;
	private QuoteItem currentItem = null;
	/**
	 * Stays -1 until the first S element supplies an RID.
	 */
	private int currentId = -1;
    
	public BasketResponseParser(InputSource source) {
		super(source);
		
		// The field initializers above run after super(source) returns, so the working objects are
		// created here, before parse() starts firing callbacks that write into them.
		onParseStart();
		
		parse();
	}
	
	public QuoteMap getBasket() {
		return basket;
	}
	
	@Override
	protected void onParseStart() {
		basket = new QuoteMap();
		header = new QuoteHeader();
		items = new TreeMap<Integer, QuoteItem>();
	}
	
	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
	}

	@Override
	protected void onElementEnd(String ns, String localName, String name) {
		switch(currentTag) {
			case W:
			{
				basket.setQuotes(items);
				basket.setHeader(header);
				
				break;
			}
			case D: 
			{
				header.setSymbol(textBuffer.toString());
				
				break;
			}
			case RES: {
				try {
					// Non-numeric text leaves status unchanged instead of aborting the parse.
					status = Integer.valueOf(textBuffer.toString());
				} catch (Exception x) {
				}
				
				break;
			}
			// The WID element closes after W has started, so its text overrides any timeout taken
			// from W's attribute.
			case WID: {
				header.setTimeout(Integer.valueOf(textBuffer.toString()));
				
				break;
			}
			case S: {
				// The item is stored only when S closes, after its C, BP, BV and BD children have
				// set its fields.
				items.put(currentId, currentItem);
				
				break;
			}
			case C: {
				// Text "42" sets code 42. Bad text is swallowed and the setter is skipped, leaving
				// the item's previous value; BP, BV and BD below behave the same way.
				try {
					currentItem.setCode(Integer.valueOf(textBuffer.toString()));
				} catch (Exception x) {					
				}
				
				break;
			}
			case BP: {
				try {
					currentItem.setPrice(Float.valueOf(textBuffer.toString()));
				} catch (Exception x) {					
				}
				
				break;
			}
			case BV: {
				try {
					currentItem.setVolume(Long.valueOf(textBuffer.toString()));
				} catch (Exception x) {					
				}
				
				break;
			}
			case BD: {
				try {
					currentItem.setSequence(Integer.valueOf(textBuffer.toString()));
				} catch (Exception x) {					
				}
				
				break;
			}			
			case T: {
				header.setKind(textBuffer.toString());
				
				break;
			}
			case DEFAULT: {
				// Only the exact text "1" marks the header active; "0", " 1" or "true" all give
				// false.
				header.setActive("1".equals(textBuffer.toString()));
				
				break;
			}
		}
	}

	@Override
	protected void onElementStart(String ns, String localName, String name,
			Attributes attrs) {
		switch(currentTag) {
			case W:
			{
				// The timeout first comes from W's WID attribute, and a later WID element can
				// replace it.
				header.setTimeout(
						Integer.valueOf(
								attrs.getValue(ns, ResultTag.WID.toString())));
				
				break;
			}
			case S: {
				// A new QuoteItem is started for each S element, so its children write into it
				// until S closes.
				currentId = 
					Integer.valueOf(attrs.getValue(ns, ResultTag.RID.toString()));
				
				currentItem = new QuoteItem();
				
				break;
			}
		}
	}

	@Override
	protected void onText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String text = new String(ch, start, length);
		
		// Text directly inside W or S is ignored. Text for leaf tags is appended, because one
		// value may arrive across several calls.
		switch(currentTag) {
			case D:
			case RES:
			case WID:
			case C: 
			case BP: 
			case BV:
			case BD: 
			case T: 
			case DEFAULT:
			{
				textBuffer.append(text);
				
				break;
			}
		}
	}

	@Override
	protected void onComplete() {
		// basket is kept, so getBasket() still returns the parsed result after completion.
		currentItem = null;
		items = null;
		header = null;
	}

	@Override
	public void reset() {
		// Passes the parser itself, not just the basket, to the quote listeners.
		ListenerRegistry.getInstance().notifyQuote(this);
	}
}
