/*
 * Reads a JSON document of bank entries from an InputStream into a map keyed by code. It keeps the
 * XmlResponseHandler shape: parseXml is overridden to run the JSON reader, and the SAX callbacks
 * do nothing. Parsing runs inside the constructor, so the map is filled by the time it returns.
 */
package com.evvevik.bcm.parser;

import android.util.JsonReader;

import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.core.model.BankInfo;
import com.evvevik.bcm.protocol.XmlResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class LocalizedItemParser extends XmlResponseHandler {

	// list of <String, BankInfo> pairs
	private HashMap<String, BankInfo> localizedItems = new HashMap<String, BankInfo>();
	
	private InputStream inputStream = null;
	
	public LocalizedItemParser(InputStream inputStream) {
		
		this.inputStream = inputStream;
		
		// inputStream has to be assigned before this point because parseXml reads it.
		parseFields();
		parseXml();
	
	}

	// JSON parsing starts here
	
	private void parseStream(InputStream inputStream) throws IOException {
	    JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
	    try {
	    	reader.beginObject();
	    	
	    	while (reader.hasNext()) {
	    		String name = reader.nextName();
	    		// Only the top-level "items" array is read and other keys are skipped;
	    		// {"items":[{"code":"X","english_name":"E"}],"v":1} yields one entry, "X" mapped
	    		// to BankInfo("X","E",null).
	    		if ("items".equals(name)) {
	    			reader.beginArray();
	    	    	while (reader.hasNext()) {
	    	    		BankInfo bi = parseItem(reader);
	    	    		// A repeated code replaces the earlier entry, and an item with no code is
	    	    		// stored under the null key.
	    	    		localizedItems.put(bi.getCode(), bi);
	    	    	}
	    	    	reader.endArray();
	    		} else {
	    			reader.skipValue();
	    		}
	    	}
	    	reader.endObject();
	    	
	    } finally {
	      // Closing the JsonReader also closes the reader and stream it wraps, so the caller's
	      // stream is used up after construction.
	      reader.close();
	    }
	}
	
	public BankInfo parseItem(JsonReader reader) throws IOException {
		String code = null;
		String englishName = null;
		String chineseName = null;
	
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("code".equals(name)) {
				code = reader.nextString();
			} else if ("english_name".equals(name)) {
				englishName = reader.nextString();
			} else if ("chinese_name".equals(name)) {
		    	chineseName = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		
		BankInfo localizedObject = new BankInfo(code,englishName,chineseName);
		return localizedObject;
	}
	
	@Override
	protected void parseFields() {
	}

	@Override
	protected void onEndElement(String uri, String localName, String qName) {
	}

	@Override
	protected void onStartElement(String paramString1, String paramString2,
			String paramString3, Attributes paramAttributes) {
	}

	@Override
	protected void onCharacters(char ch[], int start, int length) {
	}

	@Override
	protected void onParseFailed() {
	}

	@Override
	public void parse() {
		MessageDispatcher.getInstance().dispatchLogin(this);
	}

	@Override
	protected void onDocumentStart() {
	}

	@Override
	protected void onDocumentEnd() {
	}
	
	@Override
	protected void parseXml() {
		
		try {
			parseStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public HashMap<String, BankInfo> getLocalizedItems() {
		return localizedItems;
	}

}
