/*
 * Turns a SAX response into a QuoteMap: a QuoteHeader built from W's WID attribute and the D, T
 * and DEFAULT texts, and a TreeMap of QuoteItems keyed by each S element's RID and filled from C,
 * BP, BV and BD texts. onText gathers text only for those tags, and onElementEnd converts it on
 * the closing tag. The summary receives the map and header when W ends. Parsing runs inside the
 * constructor, so getSummary can be read right after.
 */
package com.evvevik.xml;

import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.messages.XmlResponseParser;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.protocol.tags.ResultTag;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class GroupListHandler extends XmlResponseParser {

	private QuoteMap summary = null;
	private QuoteHeader currentItem = null;
	private TreeMap<Integer, QuoteItem> entries = null;
	private QuoteItem currentDetail = null;
	private int currentId = -1;

	public GroupListHandler(InputSource input)
	{
		super(input);
		// Must run after super: this class's field initializers execute only once the superclass
		// constructor returns, so state set earlier would be reset to null.
		onParseStart();
		parse();
	}

	@Override
	protected void onParseStart()
	{
		summary = new QuoteMap();
		currentItem = new QuoteHeader();
		entries = new TreeMap<>();
	}

	@Override
	protected void onComplete()
	{
		currentDetail = null;
		entries = null;
		// The result is unaffected, since the summary already references the header and map.
		currentItem = null;
	}

	@Override
	public void reset()
	{
		// Hands this handler to the registry's news notification; nothing is cleared here.
		ListenerRegistry.getInstance().notifyNews(this);
		
	}

	@Override
	protected void onDocumentStart()
	{
		// nothing
	}

	@Override
	protected void onDocumentEnd()
	{
		// nothing
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes atts)
	{
		switch (currentTag)
		{
		case W:
			this.currentItem.setTimeout(Integer.valueOf(atts.getValue(uri, ResultTag.WID.toString())));
			break;
		case S:
			// A missing or non-numeric RID throws NumberFormatException out of the handler.
			this.currentId = Integer.valueOf(atts.getValue(uri, ResultTag.RID.toString()));
			this.currentDetail = new QuoteItem();
			break;
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) 
	{
		switch (currentTag)
		{
		case W:
			
			this.summary.setQuotes(entries);
			this.summary.setHeader(currentItem);
			break;
		case D:
			this.currentItem.setSymbol(this.textBuffer.toString());
			break;
		case RES:
			
			try
			{
				status = Integer.valueOf(this.textBuffer.toString());
			}
			catch (Exception ignore)
			{
			}
			break;
		case S:
			
			// Ascending-key TreeMap: RIDs 5, 2 are iterated as 2, 5, and a duplicate RID
			// overwrites the earlier detail.
			this.entries.put(currentId, this.currentDetail);
			break;
		case C:
			try
			{
				currentDetail.setCode(Integer.valueOf(this.textBuffer.toString()));
			}
			catch (Exception ignore)
			{
			}
			break;
		case BP:
			try
			{
				// An unparsable price, or a BP outside any S where currentDetail is null, is
				// swallowed, leaving the price unset.
				currentDetail.setPrice(Float.valueOf(this.textBuffer.toString()));
			}
			catch (Exception ignore)
			{
			}
			break;
		case BV:
			try
			{
				currentDetail.setVolume(Long.valueOf(this.textBuffer.toString()));
			}
			catch (Exception ignore)
			{
			}
			break;
		case BD:
			try
			{
				currentDetail.setSequence(Integer.valueOf(this.textBuffer.toString()));
			}
			catch (Exception ignore)
			{
			}
			break;
		case T:
			this.currentItem.setKind(this.textBuffer.toString());
			break;
		case DEFAULT:
			// Active is true only for the exact text "1".
			this.currentItem.setActive("1".equals(this.textBuffer.toString()));
			break;
		}
	}

	@Override
	protected void onText(char[] ch, int off, int len) throws UnsupportedEncodingException
	{
		String text = new String(ch, off, len);

		switch (currentTag)
		{
		case D:
		case RES:
		case C:
		case BP:
		case BV:
		case BD:
		case T:
		case DEFAULT:
			this.textBuffer.append(text);
			break;
		}

	}

	public QuoteMap getSummary()
	{
		return this.summary;
	}
	
}
