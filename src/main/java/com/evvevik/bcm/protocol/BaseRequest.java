/*
 * Holds a request's message id, path and query parameters and, once prepare runs, renders them
 * into the url string that toString returns; before prepare, toString returns null.
 */
package com.evvevik.bcm.protocol;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class <code>BaseRequest</code> is an abstract
 * parent for classes responsible for building
 * client request urls.
 * 
 * 
 */
public abstract class BaseRequest
{

	// ==========================================================
	private String path = null;
	private String url = null;

	protected int messageId = -1;
	protected HashMap < String, String > params = null;

	// ==========================================================	
	public BaseRequest (int messageId, String path)
	{
		params = new HashMap < String, String > ();

		this.messageId = messageId;
		this.path = path;
	}

	// ==========================================================	
	private void buildUrl ()
	{
		StringBuffer buf = new StringBuffer ();

		buf.setLength (0);
		buf.append (path);

		if (params.size () > 0)
		{
			buf.append ("?");

			// HashMap iteration order is unspecified, so path /a with x=1 and y=2 gives /a?x=1&y=2
			// or /a?y=2&x=1; keys and values are appended as is, without encoding.
			for (Iterator < String > i = params.keySet ().iterator (); i.hasNext ();)
			{
				String param = i.next ();

				buf.append (param);
				buf.append ("=");
				buf.append (params.get (param));

				// The separator goes only between pairs, so no trailing & is produced.
				if (i.hasNext ())
				{
					buf.append ("&");
				}
			}
		}
		url = buf.toString ();

		buf.setLength (0);
	}

	// ==========================================================	
	protected void prepare ()
	{
		// Subclasses fill params before calling this; later changes to params do not reach url
		// until it runs again.
		buildUrl ();
	}

	// ==========================================================	
	public int getMessageId ()
	{
		return messageId;
	}

	// ==========================================================	
	@Override
	public String toString ()
	{
		return url;
	}
}
