/*
 * Parses a small XML reply during construction and keeps the text of the date-time, milliseconds
 * and IP elements as strings. publish then hands the handler itself to DataDispatcher, and
 * receivers can read the IP through getIp.
 */
package com.evvevik.net.response;

import com.evvevik.net2.XmlResponseHandler;
import com.evvevik.e.registry.DataDispatcher;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class ServerXmlHandler extends XmlResponseHandler {
	
	private String dateTime = null;
	private String timeMillis = null;
	private String ip = null;

	public ServerXmlHandler(InputSource inputSource) {
		super(inputSource);
		init();
		parse();
	}

	@Override
	protected void init() {}

	@Override
	protected void onDocumentStart() {}

	@Override
	protected void onDocumentEnd() {}

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {}

	@Override
	protected void onElementEnd(String uri, String localName, String qName) {
		switch (currentTag) {
		case DATE_TIME:
			dateTime = this.text.toString();
			break;
		case TIME_MILLIS:
			timeMillis = this.text.toString();
			break;
		case IP:
			ip = this.text.toString();
			break;
		}
	}

	@Override
	protected void onText(char[] ch, int start, int length) {
		String s = new String(ch, start, length);

		// Text under any other tag is dropped, so only these three elements fill the buffer.
		switch (this.currentTag) {
		case IP:
		case DATE_TIME:
		case TIME_MILLIS:
			this.text.append(s);
			break;
		}
	}

	@Override
	protected void onFinished() {}

	@Override
	public void publish() {
		// Dispatches this object rather than the values, so receivers read fields through its
		// getters.
		DataDispatcher.getInstance().dispatchData(this);
	}
	
	public String getIp() {
		return ip;
	}

}
