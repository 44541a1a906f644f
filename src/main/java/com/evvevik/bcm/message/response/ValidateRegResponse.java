/*
 * Reads reply 4005 and reports it valid only when field 2 equals "ValidateRegRes" exactly.
 */
package com.evvevik.bcm.message.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class ValidateRegResponse extends IncomingMessage {
	
	private boolean valid;
	
	public ValidateRegResponse(String rawMessage) {
		super(rawMessage, (short) 4005);
		this.valid = false;
		parseFields();
	}

	@Override
	protected void parseFields() {
		// With fewer than three fields, the index error is swallowed and valid stays false.
		try {
			valid = "ValidateRegRes".equals(this.fields[2]);
		} catch (Exception e) {}
	}
	
	public boolean isValid() {
		return this.valid;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

}
