package com.evvevik.bcm.message;

import com.evvevik.bcm.message2.OutgoingRequest;

/**
 * Class <code>ConnectRequest</code> is
 * OutgoingRequest implementation to
 * build connect request message.
 * 
 *
 */
public class ConnectRequest extends OutgoingRequest
{

	// ==========================================================	
	/**
	 * Constructor
	 */
	public ConnectRequest ()
	{
		super ((short) 4007);

		// Built once here, after super has taken the 4007 code that ConnectResponse also uses.
		build ();
	}
}
