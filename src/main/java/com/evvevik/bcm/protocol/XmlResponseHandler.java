/*
 * Adapts SAX callbacks into abstract hooks for subclasses, forwarding element events only for
 * local names found in ResourceKey.BY_LABEL and keeping the current one in state. Exceptions
 * thrown by a hook are printed and swallowed, so one bad element does not stop the parse. parseXml
 * drives a namespace-aware reader over the source given to the constructor, with this object as
 * content handler, and reports configuration, SAX and I/O failures through onParseFailed.
 */
package com.evvevik.bcm.protocol;

import com.evvevik.bcm.config2.ResourceKey;
import com.evvevik.bcm.xml.EmptyEntityResolver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class <code>XmlResponseHandler</code> is an
 * generic XML handler to parse responses
 * in XML format.
 * 
 *
 */
public abstract class XmlResponseHandler extends DefaultHandler
{

	// ==========================================================
	private InputSource source = null;

	// ==========================================================
	protected ResourceKey state = ResourceKey.NULL;
	/**
	 * Shared text buffer for subclasses, emptied after every end element so text from one element
	 * does not carry into the next; only the InputSource constructor creates it.
	 */
	protected StringBuffer buffer = null;

	// ==========================================================	
	protected abstract void parseFields ();

	// ==========================================================
	protected abstract void onEndElement (String uri, String localName, String qName);

	// ==========================================================
	protected abstract void onStartElement (String uri, String localName, String qName,
			Attributes attributes);

	// ==========================================================
	protected abstract void onCharacters (char [] ch, int start, int length)
			throws UnsupportedEncodingException;

	// ==========================================================
	protected abstract void onParseFailed ();

	// ==========================================================	
	public XmlResponseHandler ()
	{
	}

	// ==========================================================	
	public XmlResponseHandler (InputSource source)
	{
		this.source = source;
		this.buffer = new StringBuffer ();
	}

	// ==========================================================	
	protected abstract void onDocumentStart ();

	// ==========================================================	
	protected abstract void onDocumentEnd ();

	// ==========================================================	
	@Override
	public void startDocument ()
	{
		onDocumentStart ();
	}

	// ==========================================================	
	@Override
	public void endDocument ()
	{
		try
		{
			onDocumentEnd ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		// Released at document end; SAX sends no further element events after endDocument.
		buffer = null;

		onParseFailed ();
	}

	// ==========================================================	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes)
	{
		// A null result means the element has no ResourceKey entry: its start and end hooks are
		// skipped and its text is dropped until endElement resets state.
		state = ResourceKey.BY_LABEL.get (localName);

		if (state != null)
		{
			try
			{
				onStartElement (uri, localName, qName, attributes);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}

	// ==========================================================	
	@Override
	public void characters (char [] ch, int start, int length)
	{
		if (state != null)
		{
			try
			{
				onCharacters (ch, start, length);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}

	// ==========================================================	
	@Override
	public void endElement (String uri, String localName, String qName)
	{
		state = ResourceKey.BY_LABEL.get (localName);

		if (state != null)
		{
			try
			{
				onEndElement (uri, localName, qName);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		// Reset after each end tag to ResourceKey.NULL, which is not null, so text between
		// elements still reaches onCharacters.
		state = ResourceKey.NULL;
		buffer.setLength (0);
	}

	// ==========================================================
	protected void parseXml ()
	{
		SAXParserFactory factory = null;

		try
		{
			factory = SAXParserFactory.newInstance ();
			// Elements are looked up by localName, which only a namespace-aware parser fills in.
			factory.setNamespaceAware (true);
			XMLReader xmlReader = factory.newSAXParser ()
					.getXMLReader ();
			xmlReader.setContentHandler (this);
			// External entity lookups go through EmptyEntityResolver rather than the reader's
			// default resolver.
			xmlReader.setEntityResolver (new EmptyEntityResolver ());
			xmlReader.parse (source);
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			// Any other exception is only printed and does not call onParseFailed.
			onParseFailed ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	// ==========================================================	
	public abstract void parse ();
}
