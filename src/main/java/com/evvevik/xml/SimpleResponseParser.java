/*
 * Reads only the RES value of an XML response into the inherited status and ignores every other
 * element and its text. The constructor runs onParseStart() and parse() itself, so status is ready
 * once construction returns. reset() then hands the parser to the trade listeners.
 */
package com.evvevik.xml;

import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.messages.XmlResponseParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class SimpleResponseParser extends XmlResponseParser {

	public SimpleResponseParser(InputSource source) {
		super(source);
		
		onParseStart();
		
		parse();
	}

	@Override
	protected void onParseStart() {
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
			case RES: {
				try {
					// Non-numeric text leaves status unchanged rather than failing the parse.
					status = Integer.valueOf(textBuffer.toString());
				} catch (Exception x) {
				}
				
				break;
			}
		}
	}

	@Override
	protected void onElementStart(String ns, String localName, String name,
			Attributes attrs) {
	}

	@Override
	protected void onText(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		
		switch(currentTag) {
			case RES: 
			{
				textBuffer.append(text);
				
				break;
			}
		}
	}

	@Override
	protected void onComplete() {
	}

	@Override
	public void reset() {
		ListenerRegistry.getInstance().notifyTrade(this);
	}
}
