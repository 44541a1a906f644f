/*
 * Parses an XML configuration response through the SAX callbacks of XmlResponseHandler. It keeps
 * Android version fields, store links and disclaimers for each language, and two yes/no flags, all
 * read through the getters. The inherited state decides which of two buffers character data goes
 * into. Each end element copies the matching buffer into a field and then clears both buffers. The
 * inputSource constructor must call parseFields before parseXml so that textBuffer exists when the
 * callbacks fire.
 */
package com.evvevik.bcm.parser;

import com.evvevik.bcm.config2.ResourceKey;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.protocol.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class AppConfigParser extends XmlResponseHandler {

	private StringBuffer textBuffer = null;
	/**
	 * True only for instances built with the no-argument constructor, which parses nothing and
	 * leaves textBuffer null.
	 */
	private boolean enabled = false;
	private String timestamp = null;
	private boolean forceUpdate = false;
	private String latestVersion = null;
	
	private String androidPlayLinksEn = null;
	private String androidPlayLinksTc = null;
	private String androidPlayLinksSc = null;
	
	private String disclaimerEn = null;
	private String disclaimerTc = null;
	private String disclaimerSc = null;
	
	/**
	 * Set when an ANDROID_VERSION element opens and cleared when it closes; timestamp, force
	 * update and latest version are only taken while it is true.
	 */
	private boolean inAndroidVersion = false;
	private boolean aShareReady = false;
	private boolean registration = false;
	
	public AppConfigParser() {
		enabled = true;
	}
	
	public AppConfigParser(InputSource inputSource) {
		
		super(inputSource);
		parseFields();
		parseXml();
		
	}
	
	@Override
	protected void parseFields() {
		textBuffer = new StringBuffer();
	}

	@Override
	protected void onEndElement(String paramString1, String paramString2,
			String paramString3) {
		// Both buffers are cleared at every end tag, so a value holds only the text received since
		// the previous closing tag.
		switch (state){
		case TIMESTAMP:
			if (inAndroidVersion)
				timestamp = buffer.toString();
			break;
		case FORCE_UPDATE:
			if (inAndroidVersion)
				forceUpdate = "Y".equals(buffer.toString());
			break;
		case LATEST_VERSION:
			if (inAndroidVersion)
				latestVersion = buffer.toString();
			break;
		case ANDROID_VERSION:
			inAndroidVersion = false;
			break;
		case ANDROID_PLAY_LINKS_EN:
			androidPlayLinksEn = buffer.toString();
			break;
		case ANDROID_PLAY_LINKS_TC:
			androidPlayLinksTc = buffer.toString();
			break;
		case ANDROID_PLAY_LINKS_SC:
			androidPlayLinksSc = buffer.toString();
			break;
		case A_SHARE_READY:
			aShareReady = "Y".equals(buffer.toString());
			break;
		case DISCLAIMER_EN:
			disclaimerEn = textBuffer.toString();
			break;
		case DISCLAIMER_TC:
			disclaimerTc = textBuffer.toString();
			break;
		case DISCLAIMER_SC:
			disclaimerSc = textBuffer.toString();
			break;
		case REGISTRATION:
			// Only the exact text "N" gives false; empty text or anything else, such as "n", gives
			// true, whereas the "Y" checks above need an exact "Y".
			registration = "N".equals(buffer.toString()) ? false : true; 
			break;
		default:
			
			break;
		}
		textBuffer.setLength(0);
		buffer.setLength(0);
	}

	@Override
	protected void onStartElement(String paramString1, String paramString2,
			String paramString3, Attributes paramAttributes) {
		if (state == ResourceKey.ANDROID_VERSION) {
			inAndroidVersion = true;
		}
	}

	@Override
	protected void onCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {
		// Chunks that are only whitespace are dropped, but spaces inside other chunks are kept, so
		// SAX chunks "A", " ", "B" join as "AB".
		String tmp = new String(ch, start, length);
		if (tmp.trim().length() > 0) {
			switch (state){
			case VERSION_DETAIL_EN:
			case VERSION_DETAIL_TC:
			case VERSION_DETAIL_SC:
			case DISCLAIMER_EN:
			case DISCLAIMER_TC:
			case DISCLAIMER_SC:
				textBuffer.append(tmp);
				break;
			default:
				// getBytes and new String both use the platform default charset, so this text goes
				// through an encode and decode round trip; textBuffer text does not.
				buffer.append(new String(tmp.getBytes()));
				break;
			}
		}
	}

	@Override
	protected void onParseFailed() {
	}

	@Override
	public void parse() {
		MessageDispatcher.getInstance().dispatchError(this);
	}

	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
	}
	
	public boolean getForceUpdate() {
		return forceUpdate;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getAndroidPlayLinksEn() {
		return androidPlayLinksEn;
	}

	public String getAndroidPlayLinksTc() {
		return androidPlayLinksTc;
	}

	public String getAndroidPlayLinksSc() {
		return androidPlayLinksSc;
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	public boolean getAShareReady() {
		return aShareReady;
	}

	public String getDisclaimerEn() {
		return disclaimerEn;
	}

	public String getDisclaimerTc() {
		return disclaimerTc;
	}

	public String getDisclaimerSc() {
		return disclaimerSc;
	}

	public boolean getRegistration() {
		return registration;
	}
}
