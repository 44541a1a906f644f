/*
 * Parses an XML version response through the SAX callbacks of XmlResponseHandler. It keeps the
 * latest version, the store links for each language and the version notes for each language, all
 * read through the getters. Version notes collect in textBuffer and other text in the inherited
 * buffer, chosen by the inherited state. Each end element copies the matching buffer into a field
 * and clears both buffers. The inputSource constructor calls parseFields before parseXml so that
 * textBuffer exists during the callbacks.
 */
package com.evvevik.bcm.parser;

import com.evvevik.bcm.config2.ResourceKey;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.protocol.XmlResponseHandler;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class VersionDetailsParser extends XmlResponseHandler {

	private StringBuffer textBuffer = null;
	private boolean enabled = false;
	private String timestamp = null;
	private boolean forceUpdate = false;
	private String latestVersion = null;
	private String androidPlayLinksEn = null;
	private String androidPlayLinksTc = null;
	private String androidPlayLinksSc = null;
	
	private String versionDetailEn = null;
	private String versionDetailTc = null;
	private String versionDetailSc = null;
	
	/**
	 * True between the start and end of an ANDROID_VERSION element; version fields and notes
	 * outside it are ignored, while store links are taken anywhere.
	 */
	private boolean inAndroidVersion = false;
	
	/**
	 * Parses nothing, leaving textBuffer null and every getter returning null.
	 */
	public VersionDetailsParser() {
		enabled = true;
	}
	
	public VersionDetailsParser(InputSource inputSource) {
		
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
		case VERSION_DETAIL_EN:
			if (inAndroidVersion)
				versionDetailEn = textBuffer.toString();
			break;
		case VERSION_DETAIL_TC:
			if (inAndroidVersion)
				versionDetailTc = textBuffer.toString();
			break;
		case VERSION_DETAIL_SC:
			if (inAndroidVersion)
				versionDetailSc = textBuffer.toString();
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
		default:
			
			break;
		}
		// Clearing both buffers here means a value contains only the text received after the
		// previous closing tag.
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
		// Whitespace-only chunks are skipped and other chunks are appended as they are, so chunks
		// "1.", " ", "2" make "1.2".
		String tmp = new String(ch, start, length);
		if (tmp.trim().length() > 0) {
			switch (state){
			case VERSION_DETAIL_EN:
			case VERSION_DETAIL_TC:
			case VERSION_DETAIL_SC:
				textBuffer.append(tmp);
				break;
			default:
				// Text outside the notes is encoded and decoded with the platform default charset
				// before it is stored; note text is appended unchanged.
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
		MessageDispatcher.getInstance().dispatchStatus(this);
	}

	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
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

	public String getVersionDetailEn() {
		return versionDetailEn;
	}

	public String getVersionDetailTc() {
		return versionDetailTc;
	}

	public String getVersionDetailSc() {
		return versionDetailSc;
	}
	
}
