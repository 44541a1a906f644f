/*
 * Parses a reply during construction and records whether its SUCCESS element held exactly "1".
 * publish then passes this handler to SessionController.onStatus. Text is gathered only while a
 * SUCCESS element is open, and it is compared when that element closes.
 */
package com.evvevik.net.response;

import com.evvevik.net2.XmlResponseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import com.evvevik.e.registry.SessionController;

public class SuccessResponseHandler extends XmlResponseHandler {

	private Boolean success = null;

	public SuccessResponseHandler(final InputSource inputSource){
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
		case SUCCESS:
			success = "1".equals(text.toString());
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
		case SUCCESS:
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
		SessionController.getInstance().onStatus(this);
	}

	@Override
	protected void onDocumentStart() {

	}

	@Override
	protected void onDocumentEnd() {

	}

	/**
	 * A null value means no SUCCESS element was parsed, including when parsing failed, and it
	 * reads as false.
	 */
	public boolean getSuccess() {
		return success != null && success;
	}

}
