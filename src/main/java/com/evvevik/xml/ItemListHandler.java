/*
 * Builds a list of QuoteHeader objects, one per W element, in document order. Each W start creates
 * a header from its WID attribute. D, SN and DEFAULT texts buffered by onText fill that header on
 * their end tags, and the W end appends it. Parsing happens in the constructor.
 */
package com.evvevik.xml;

import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.messages.XmlResponseParser;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.protocol.tags.ResultTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class ItemListHandler extends XmlResponseParser {

	private ArrayList<QuoteHeader> items = null;
	private QuoteHeader currentItem = null;
	
	public ItemListHandler(InputSource input)
	{
		super(input);
		// Follows super because the items field initializer runs only after the superclass
		// constructor returns.
		onParseStart();
		parse();
	}

	@Override
	protected void onParseStart()
	{
		items = new ArrayList<>();
	}

	@Override
	protected void onComplete()
	{
	}

	@Override
	public void reset()
	{
		ListenerRegistry.getInstance().notifyOrder(this);
	}

	@Override
	protected void onDocumentStart()
	{
	}

	@Override
	protected void onDocumentEnd()
	{
	}

	@Override
	protected void onElementStart(String uri, String localName, String qName, Attributes atts)
	{
		switch (currentTag)
		{
		case W:
			this.currentItem = new QuoteHeader();
			this.currentItem.setTimeout(Integer.valueOf(atts.getValue(uri, ResultTag.WID.toString())));
			break;
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
	{
		switch (currentTag)
		{
		case W:
			this.items.add(this.currentItem);
			break;
		case D:
			// D and DEFAULT must sit inside a W; before the first W, currentItem is null.
			this.currentItem.setSymbol(this.textBuffer.toString());
			break;
		case SN:
			try
			{
				// A non-numeric SN is swallowed and leaves the limit unset.
				this.currentItem.setLimit(Integer.valueOf(this.textBuffer.toString()));
			}
			catch (Exception e)
			{
			}
			break;
		case DEFAULT:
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
		case SN:
		// T text is buffered, but onElementEnd has no T case, so it is never stored.
		case T:
		case DEFAULT:
			this.textBuffer.append(text);
			break;
		}
	}

	public ArrayList<QuoteHeader> getItems()
	{
		return this.items;
	}
	
}
