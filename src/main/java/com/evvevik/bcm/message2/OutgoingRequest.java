/*
 * Serializes a request. A subclass constructor passes its code, adds positional values to fields,
 * then calls build. build writes the session id, a generated request id, the request name, the
 * tab-joined fields and CRLF into serialized. toString and toBytes return that text only after
 * build has run. The buffer is scratch space shared by build and formatSecurityCode, and each
 * empties it first.
 */
package com.evvevik.bcm.message2;

import com.evvevik.bcm.constants.RequestCodes;
import com.evvevik.bcm.dispatch2.RequestIdGenerator;
import com.evvevik.bcm.session.core.SessionConfig;

import java.util.ArrayList;

public abstract class OutgoingRequest {

	private StringBuffer buffer;
	protected short messageCode;
	protected String userId;
	protected String requestName;
	protected ArrayList<String> fields;	

	protected String serialized;
	
	public OutgoingRequest(short messageCode) {
		this.buffer = new StringBuffer();
		this.messageCode = -1;
		this.userId = null;
		this.requestName = null;
		this.fields = new ArrayList<String>();
		this.serialized = null;
		
		this.messageCode = messageCode;		
		// Each instance takes a new id from RequestIdGenerator at construction, before any field
		// is added.
		this.userId = RequestIdGenerator.getInstance().nextId();
		this.requestName = RequestCodes.getRequestName(messageCode);
	}
	
	private void appendHeader() {
		// meta data; the login request marks the session id with "A"
		if (this.messageCode == 4002) {
			buffer.append(SessionConfig.getInstance().getSessionId()).append("A").append("\t");
		} else {
			buffer.append(SessionConfig.getInstance().getSessionId()).append("\t");
		}
		
		// user ID
		buffer.append(this.userId).append("\t");
		
		// request code
		buffer.append(this.requestName).append("\t");
	}
	
	private synchronized void appendFields() {
		int size = this.fields.size();
		
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				buffer.append(this.fields.get(i));	
				
				// Tabs go only between fields, so fields "a" and "b" give "a\tb". With no fields,
				// the header's trailing tab is followed directly by CRLF.
				if (i != (size - 1)) {
					buffer.append("\t");
				}				
			}
		}
	}
	
	private void appendTerminator() {
		buffer.append("\r\n");
	}
	
	protected String formatSecurityCode(String stockCode, byte market) throws Exception {
		// Emptying the buffer here does not affect build, which empties it again before writing
		// the message.
		buffer.setLength(0);
		
		switch (market) {
		case 2:
			// Integer.valueOf drops leading zeros, so "00005" becomes "HK;H;5". Non-digit codes
			// throw NumberFormatException.
			buffer.append("HK").append(";").append("H").append(";").append(String.valueOf(Integer.valueOf(stockCode)));
			break;
		case 3:
			buffer.append("CN").append(";").append("SHAN").append(";").append(String.valueOf(Integer.valueOf(stockCode)));
			break;
		case 4:
			buffer.append("CN").append(";").append("SHEN").append(";").append(String.valueOf(Integer.valueOf(stockCode)));
			break;
		case 5:
			buffer.append("US").append(";").append("NYSE").append(";").append(stockCode);
			break;
		case 6:
			buffer.append("SG").append(";").append("SGX").append(";").append(stockCode);
			break;
		case 7:
			buffer.append("CN").append(";").append("MAMK").append(";").append(stockCode);
			break;
		default:
			throw new Exception("Invalid market");		
		}
		
		return buffer.toString();
	}
	
	/**
	 * Empties fields but leaves serialized unchanged until build runs again.
	 */
	public void clearFields() {
		this.fields.clear();
	}
	
	public byte[] toBytes() {
		// serialized is null until build runs, so calling this earlier throws
		// NullPointerException. getBytes uses the platform default charset.
		return this.serialized.getBytes();
	}
	
	protected void build() {
		buffer.setLength(0);
		appendHeader();
		appendFields();
		appendTerminator();
		this.serialized = buffer.toString();
	}
	
	public String toString() {
		return this.serialized;
	}
}
