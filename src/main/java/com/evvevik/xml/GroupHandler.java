/*
 * Parses a SAX response into one QuoteMap. The header comes from the W element's WID attribute and
 * the D, T and DEFAULT texts. The QuoteItems come from S elements, keyed by each S's RID attribute
 * and filled from C, BP, BV and BD texts. onText buffers the texts and onElementEnd converts them.
 * The map and header are attached to the summary only when W closes. The constructor parses at
 * once.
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

public class GroupHandler extends XmlResponseParser {

	private QuoteMap summary = null;
	private QuoteHeader currentItem = null;
	private TreeMap<Integer, QuoteItem> entries = null;
	private QuoteItem currentDetail = null;
	private int currentId = -1;

	public GroupHandler(InputSource input)
	{
		super(input);
		// Called here, not from the superclass constructor, because this class's field
		// initializers run after super returns and would reset that state to null.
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
		// The summary still holds the header and map attached when W closed, so clearing these
		// fields leaves getSummary's result intact.
		currentDetail = null;
		entries = null;
		currentItem = null;
	}

	@Override
	public void reset()
	{
		ListenerRegistry.getInstance().notifyAlert(this);
		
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
			// An absent or non-numeric WID makes Integer.valueOf throw NumberFormatException, and
			// nothing here catches it.
			this.currentItem.setTimeout(Integer.valueOf(atts.getValue(uri, ResultTag.WID.toString())));
			break;
		case S:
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
				// A non-numeric text is swallowed and leaves status as it was.
				status = Integer.valueOf(this.textBuffer.toString());
			}
			catch (Exception ignore)
			{
			}
			break;
		case S:
			
			// The TreeMap orders items by ascending RID, so RIDs 7 then 3 iterate as 3, 7. A
			// repeated RID replaces the earlier item.
			this.entries.put(currentId, this.currentDetail);
			break;
		case C:
			try
			{
				// Before any S, currentDetail is null; the resulting exception is caught and the
				// value dropped.
				currentDetail.setCode(Integer.valueOf(this.textBuffer.toString()));
			}
			catch (Exception ignore)
			{
			}
			break;
		case BP:
			try
			{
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
			// Only the exact text "1" gives true; "0", "true", " 1" or an empty text give false.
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
