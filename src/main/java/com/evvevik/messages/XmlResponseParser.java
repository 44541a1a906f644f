package com.evvevik.messages;

import android.util.Log;

import com.evvevik.protocol.tags.MessageTag;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**************************************************
 * Abstract Handler class for all SAX2 event models
 * forwarding the SAX2 events to concrete parsers
 **************************************************/
public abstract class XmlResponseParser extends DefaultHandler
{
	protected int status = -1;
	private InputSource input = null;
	/**
	 * After each closing tag this holds MessageTag.NULL, not null. It is null only after an
	 * opening tag missing from MessageTag.lookup.
	 */
	protected MessageTag currentTag = MessageTag.NULL;
	protected StringBuffer textBuffer = null;
	
	/**************************************************
	 * This method prepares the parser with an inputsource
	 * so that the parse() step can initialize the SAX2
	 * parser
	 **************************************************/
	public XmlResponseParser(InputSource input)
	{
		this.input = input;
		textBuffer = new StringBuffer();
	}
	
	protected abstract void onDocumentStart();
	
	/********************************************************
	 * These methods encapsulate the core SAX2 event
	 * handlers that may be hijacked by concrete implementations
	 * to provide corresponding actions
	 ********************************************************/
	protected abstract void onElementEnd(String uri, String localName, String name); 
	protected abstract void onElementStart(String namespaceURI, String sName, String qName, Attributes attrs);
	protected abstract void onText(char[] ch, int start, int length) throws UnsupportedEncodingException;
	protected abstract void onComplete();

	public abstract void reset();

	/**************************************************
	 * This method accepts parse events (characters) and 
	 * forwards them to concrete implementation
	 **************************************************/
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		// Text between elements still reaches onText, because currentTag is MessageTag.NULL there.
		// SAX may split one text node into several calls, so onText must append.
		if(currentTag != null)
		{
			try
			{
				onText(ch, start, length);				
			}
			catch (Exception e)
			{
				// Exceptions from subclasses are printed and parsing continues.
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void onParseStart();
	protected abstract void onDocumentEnd();
	
	/**************************************************
	 * This method accepts parse events and passes them
	 * to concrete implementation
	 **************************************************/
	@Override
	public void endDocument()
	{
		try
		{
			onDocumentEnd();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// onComplete runs even when onDocumentEnd throws. textBuffer is null from here on, so
		// character callbacks would fail until reset restores it.
		textBuffer = null;
		onComplete();		
	}

	/**************************************************
	 * This method accepts parse events (element close) 
	 * tag and forwards them to concrete implementation
	 **************************************************/
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		// Unknown tags are logged only when they close, never when they open.
		currentTag = MessageTag.lookup.get(localName);
		if (currentTag != null)
		{
			try
			{
				onElementEnd(namespaceURI, localName, qName);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.w("XML PARSE WARNING", "UNUSED TAG: " + localName);
		}
		// Resetting after every close keeps text that follows from joining this element's text.
		// Subclasses must read textBuffer inside onElementEnd.
		currentTag = MessageTag.NULL;
		textBuffer.setLength(0);
	}

	/**************************************************
	 * This method tells the SAX2 parser to begin parsing
	 * the inputstream
	 **************************************************/
	protected void parse()
	{
		// Obtain sax parser factory
		javax.xml.parsers.SAXParserFactory factory =
				SAXParserFactory.newInstance();
		// Android's parser reports local names by default; other hosts only when namespace aware.
		factory.setNamespaceAware(true);

		try
		{
			// Get handle to parser instance from factory
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();		
			// Calling parse() will cause callbacks on this 
			// class's implementation of ContentHandler
			xmlReader.setContentHandler(this);						
			// Parsing is synchronous. Every callback runs on the calling thread before this
			// returns.
			xmlReader.parse(input);
		}
		catch (ParserConfigurationException e)
		{
			// On configuration, parse or I/O failure, onComplete is still called, but
			// onDocumentEnd may never run. Runtime exceptions are not caught here.
			onComplete();			
		}
		catch (SAXException e)
		{
			onComplete();				
		}
		catch (IOException e)
		{
			onComplete();							
		}
	}

	/**************************************************
	 * This method signals the start of the parsing
	 **************************************************/
	@Override
	public void startDocument()
	{
		onParseStart();
	}
	
	/**************************************************
	 * This method accepts parse events (element open) 
	 * tag and forwards them to concrete implementation
	 **************************************************/
	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
	{
		// sName is the element's local name, looked up in MessageTag.lookup.
		currentTag = MessageTag.lookup.get(sName);
		
		if (currentTag != null)
		{
			try
			{
				onElementStart(namespaceURI, sName, qName, attrs);					
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
