/*
 * Turns SAX callbacks into a smaller set of hooks for reply parsers. startElement and endElement
 * look up the element's local name in RequestType.tags and keep the result in currentTag.
 * characters forwards text to onText, where subclasses append it to the shared text buffer.
 * endElement calls onElementEnd, then resets currentTag to NULL and clears the buffer. Subclasses
 * call init and then parse from their own constructors, so their fields hold the results once
 * construction ends. Exceptions thrown by the hooks are printed, and parsing continues.
 */
package com.evvevik.net2;

import com.evvevik.core.xml.RequestType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlResponseHandler extends DefaultHandler {
	private final InputSource source;
	protected RequestType currentTag = RequestType.NULL;
	protected StringBuffer text = null;

	public XmlResponseHandler(final InputSource source) {
		this.source = source;
		text = new StringBuffer();
	}

	protected abstract void init();

	protected abstract void onElementEnd(final String namespaceUri,
			final String localName, final String qName);

	protected abstract void onElementStart(final String namespaceUri,
			final String localName, final String qName,
			final Attributes attributes);

	protected abstract void onText(final char[] text, final int start,
			final int length) throws UnsupportedEncodingException;

	protected abstract void onFinished();

	public abstract void publish();

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// currentTag is null only inside an element whose name is missing from the map. After any
		// element ends it is NULL instead, so text between elements still reaches onText.
		if (currentTag == null) {
			return;
		}

		try {
			onText(ch, start, length);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void onDocumentStart();

	protected abstract void onDocumentEnd();

	@Override
	public void endDocument() {
		try {
			onDocumentEnd();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Once text is null, the handler cannot run another parse.
		text = null;

		onFinished();
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) {
		// The tag is looked up again instead of being kept from startElement, because a nested
		// element may have changed currentTag since this one opened.
		currentTag = RequestType.tags.get(localName);

		if (currentTag != null) {
			try {
				onElementEnd(uri, localName, qName);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		currentTag = RequestType.NULL;

		text.setLength(0);
	}

	protected void parse() {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// Android's parser reports local names by default; other hosts only when namespace aware.
		spf.setNamespaceAware(true);
		SAXParser sp;
		try {
			sp = spf.newSAXParser();
			final XMLReader xr = sp.getXMLReader();
			// Keep the parser from resolving external entities where supported
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final SAXException e) {
				// parser does not support these features
			}
			xr.setContentHandler(this);
			xr.parse(source);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Configuration, parse and I/O errors end with onFinished and no rethrow; fields
			// filled before the error keep their values.
			onFinished();
		}
	}

	@Override
	public void startDocument() {
		onDocumentStart();
	}

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		currentTag = RequestType.tags.get(localName);

		if (currentTag == null) {
			return;
		}

		try {
			onElementStart(uri, localName, qName, attributes);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
