/*
 * Parses an XML status response, setting serverUp from the text of a MAINTENANCE element and
 * exposing it through getServerUp.
 */
package com.evvevik.bcm.parser;

import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.protocol.XmlResponseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class ServerStatusParser extends XmlResponseHandler {

	/**
	 * Stays true when the document has no MAINTENANCE element.
	 */
	private boolean serverUp = true;
	
	public ServerStatusParser() {
		serverUp = true;
	}
	
	public ServerStatusParser(InputSource inputSource) {
		
		super(inputSource);
		parseFields();
		parseXml();
		
	}
	
	@Override
	protected void parseFields() {
	}

	@Override
	protected void onEndElement(String paramString1, String paramString2,
			String paramString3) {
		switch (state){
		case MAINTENANCE:
			// Only the exact text "UP" counts as up; "up", "DOWN" or empty text give false.
			serverUp = "UP".equals(buffer.toString());
			break;
		default:
			
			break;
		}
		// Cleared at every end tag, so each element's value starts empty.
		buffer.setLength(0);
	}

	@Override
	protected void onStartElement(String paramString1, String paramString2,
			String paramString3, Attributes paramAttributes) {
	}

	@Override
	protected void onCharacters(char ch[], int start, int length) {
		String tmp = new String(ch, start, length);
		if (tmp.trim().length() > 0) {
			buffer.append(new String(tmp.getBytes()));
		}
	}

	@Override
	protected void onParseFailed() {
	}

	@Override
	public void parse() {
		MessageDispatcher.getInstance().dispatchData(this);
	}

	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
	}
	
	public boolean getServerUp() {
		return serverUp;
	}

}
