package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Base of the snapshot replies of this package (format as described at GenericParser): collects
 * the children of each record element into one Quote and, once the whole document was read,
 * dispatches the reply through the subclass.
 */
public abstract class RecordReply extends XmlResponseHandler {

	private final QuoteField recordElement;
	protected ArrayList<Quote> rows = new ArrayList<Quote>();
	private Quote record = null;

	protected RecordReply(InputSource src, QuoteField recordElement) {
		super(src);
		this.recordElement = recordElement;
	}

	/**
	 * Hands this reply to its listeners of events/EventDispatcher.
	 */
	protected abstract void dispatch();

	/**
	 * Keeps one finished record; by default appended to rows.
	 */
	protected void addRecord(Quote record) {
		rows.add(record);
	}

	/**
	 * An element outside any record (LastUpdate, Realtime, ...); ignored by default.
	 */
	protected void onRootField(QuoteField field, String text) {
	}

	@Override
	protected void onReset() {
		rows.clear();
		record = null;
	}

	/**
	 * Called instead of fetch when the request carried flags; parses and dispatches as fetch does.
	 */
	@Override
	public void setFlags(Byte flags) {
		fetch();
	}

	@Override
	protected void onStartElement(String uri, String localName, String qName, Attributes attr) {
		textBuffer.setLength(0);
		if (currentElement == recordElement) {
			record = new Quote();
		}
	}

	@Override
	protected void onCharacters(char[] chars, int start, int length) {
		textBuffer.append(chars, start, length);
	}

	@Override
	protected void onEndElement(String uri, String localName, String qName) {
		String text = textBuffer.toString().trim();
		
		if (currentElement == recordElement) {
			if (record != null) {
				addRecord(record);
			}
			record = null;
			
		} else if (record != null) {
			record.setField(currentElement, text);
			
		} else {
			onRootField(currentElement, text);
		}
	}

	@Override
	protected void onDocumentStart() {
		onReset();
	}

	@Override
	protected void onDocumentEnd() {
		done = true;
	}

	@Override
	protected void onFinished() {
		busy = false;
	}

	/**
	 * Parses the reply on the calling thread and, when the whole document was read, dispatches
	 * this object.
	 */
	@Override
	public void fetch() {
		busy = true;
		parse();
		
		if (done) {
			dispatch();
		}
	}
}
