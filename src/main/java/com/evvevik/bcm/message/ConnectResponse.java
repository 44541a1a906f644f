/*
 * Parses a connect response (message id 4007) by copying positions 3 to 6 of the split fields
 * array into code, message, token and timestamp, which the getters return as raw strings. The
 * Parcelable methods carry no state, and nothing is written to a parcel.
 */
package com.evvevik.bcm.message;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Class <code>ConnectResponse</code> is
 * IncomingMessage implementation to
 * parse connect response message.
 * 
 * 
 */
@SuppressLint ("ParcelCreator")
public class ConnectResponse extends IncomingMessage
{

	// ==========================================================
	private String code = null;
	private String message = null;
	private String token = null;
	private String timestamp = null;

	// ==========================================================	
	/**
	 * Constructor
	 * 
	 * @param message - raw message string.
	 */
	public ConnectResponse (String message)
	{
		super (message, (short) 4007);

		// Runs after the superclass constructor so that fields is already set; any field a short
		// message lacks stays null.
		parseFields ();
	}

	// ==========================================================	
	/**
	 * parse response message fields
	 */
	@Override
	protected void parseFields ()
	{
		int size = fields.length;

		// Starting at 3 skips positions 0 to 2, and positions past 6 match no case and are
		// ignored; for example, a 5-field message sets only code and message, leaving token and
		// timestamp null.
		for (int i = 3; i < size; ++i)
		{
			switch (i)
			{
				case 3:
				{
					code = fields [i];
					break;
				}
				case 4:
				{
					this.message = fields [i];
					break;
				}
				case 5:
				{
					token = fields [i];
					break;
				}
				case 6:
				{
					timestamp = fields [i];
					break;
				}
			}
		}
	}

	// ==========================================================	
	/**
	 * get response code
	 * 
	 * @return String
	 */
	public String getCode ()
	{
		return code;
	}

	// ==========================================================	
	/**
	 * get response message
	 * 
	 * @return String
	 */
	public String getMessage ()
	{
		return message;
	}

	// ==========================================================	
	/**
	 * get timestamp
	 * 
	 * @return String
	 */
	public String getTimestamp ()
	{
		return timestamp;
	}

	// ==========================================================	
	@Override
	public int describeContents ()
	{
		// Zero declares that the parcel contents hold no special objects such as file descriptors.
		return 0;
	}

	// ==========================================================	
	public String getToken ()
	{
		return token;
	}

	// ==========================================================	
	@Override
	public void writeToParcel (Parcel parcel, int flag)
	{
	}
}
