/*
 * Parses a token reply during construction into broker, user, token and time fields, and publish
 * then hands the handler to SessionController.onRedirect. Text is appended only while one of five
 * recognised elements is open. onElementEnd stores that text when the element closes, and the base
 * class then clears the buffer for the next element. Values missing from the reply leave broker at
 * -1 and the strings null.
 */
package com.evvevik.net.response;

import com.evvevik.net2.XmlResponseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import com.evvevik.e.registry.SessionController;

public class TokenResponseHandler extends XmlResponseHandler {

	private boolean success = false;
	private int broker = -1;
	private String user = null;
	private String token = null;
	private String timeMillis = null;

	public TokenResponseHandler(final InputSource inputSource){
		super(inputSource);
		init();
		parse();
	}

	@Override
	protected void init() {

	}

	@Override
	protected void onElementEnd(final String namespaceUri, final String localName,
			final String qName) {
		switch(currentTag){
		case AUTHENTICATE:
			// Only the exact text "1" counts as success, so "1 " or "true" give false.
			success = "1".equals(text.toString());
			break;
		case BROKER:
			final String value = text.toString();
			try{
				broker = Integer.valueOf(value);
			}catch(final Exception e){
				// a non-numeric value keeps the default
			}
			break;
		case USER:
			user = text.toString();
			break;
		case TOKEN:
			token = text.toString();
			break;
		// The time is kept as raw text, so callers must parse it themselves; non-numeric content
		// is stored unchanged.
		case TIMEMILLIS:
			timeMillis = text.toString();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onElementStart(final String namespaceUri, final String localName,
			final String qName, final Attributes atts) {

	}

	@Override
	protected void onText(final char[] ch, final int start, final int length) {
		final String value = new String(ch, start, length);
		switch(currentTag){
		case AUTHENTICATE:
		case BROKER:
		case USER:
		case TOKEN:
		case TIMEMILLIS:
			text.append(value);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFinished() {

	}

	@Override
	public void publish() {
		SessionController.getInstance().onRedirect(this);
	}

	@Override
	protected void onDocumentStart() {

	}

	@Override
	protected void onDocumentEnd() {

	}

	public int getBroker() {
		return broker;
	}

	public String getUser() {
		return user;
	}

	public String getToken() {
		return token;
	}

	public String getTimeMillis() {
		return timeMillis;
	}

}
