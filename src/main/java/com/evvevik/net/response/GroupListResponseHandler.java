/*
 * Parses a login reply during construction and keeps its values for SessionController, which
 * receives this handler through publish. onText appends text only while one of seven recognised
 * elements is open. onElementEnd converts that text into the matching field when the element
 * closes, and the base class then clears the buffer. Anything the reply omits keeps its default:
 * getSuccess gives false, broker stays -1, error and the strings stay null, and groups stays
 * empty.
 */
package com.evvevik.net.response;

import com.evvevik.net2.XmlResponseHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import com.evvevik.e.registry.SessionController;

public class GroupListResponseHandler extends XmlResponseHandler {

	private Boolean success = null;
	private int broker = -1;
	private String user = null;
	private String target = null;
	private ArrayList<String> groups = null;
	private String ip = null;
	private Integer error = null;

	public GroupListResponseHandler(final InputSource inputSource){
		super(inputSource);
		// init must run before parse because MODULE elements add to groups during parsing. parse
		// runs here, after the field initializers, so they cannot reset the parsed values.
		init();
		parse();
	}

	@Override
	protected void init() {
		groups = new ArrayList<String>();
	}

	@Override
	protected void onElementEnd(final String namespaceUri, final String localName,
			final String qName) {
		String value;
		switch(currentTag){
		case AUTHENTICATE:
			success = "1".equals(text.toString());
			break;
		case BROKER:
			value = text.toString();
			try{
				// Integer.valueOf also rejects surrounding spaces, so text such as " 7" leaves
				// broker at -1.
				broker = Integer.valueOf(value);
			}catch(final Exception e){
				// a non-numeric value keeps the default
			}
			break;
		case USER:
			user = text.toString();
			break;
		case TGT:
			target = text.toString();
			break;
		case MODULE:
			// split takes a regex, here the literal ":;". For example, "a:;b:;" gives [a, b]
			// because trailing empty strings are dropped, while empty text adds one empty string.
			final String[] names = text.toString().split(":;");
			Collections.addAll(groups, names);
			break;
		case ERROR:
			value = text.toString();
			try{
				error = Integer.valueOf(value);
			}catch(final Exception e){
				// a non-numeric value keeps the default
			}
			break;
		case IP:
			ip = text.toString();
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
		case TGT:
		case MODULE:
		case ERROR:
		case IP:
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
		SessionController.getInstance().onLoginReply(this);
	}

	@Override
	protected void onDocumentStart() {

	}

	@Override
	protected void onDocumentEnd() {

	}

	public boolean getSuccess() {
		return Boolean.TRUE.equals(success);
	}

	public int getBroker() {
		return broker;
	}

	public String getUser() {
		return user;
	}

	public String getTarget() {
		return target;
	}

	public ArrayList<String> getGroups() {
		return groups;
	}

	public String getIp() {
		return ip;
	}

	public Integer getError() {
		return error;
	}

}
