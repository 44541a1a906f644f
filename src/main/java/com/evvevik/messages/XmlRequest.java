package com.evvevik.messages;

import com.evvevik.protocol.tags.MessageTag;

/****************************************************************
 * This class wraps an XML request to be sent to the server allowing
 * serialization methods without the need to instantiate a DOM or
 * SAX builder
 ****************************************************************/ 
public abstract class XmlRequest
{
	/************************************************************
	 * Members
	 ****************************************************************/	
	protected int code = -1;			// Request ID		
	/**
	 * Stays null until build() runs, so toString returns null before then.
	 */
	protected String xml = null;			// Serialized xml request
	/**
	 * Exists only while build() runs. It is null before and after.
	 */
	protected StringBuffer buffer = null;	// String buffer object
	
	private final String name;				// Request name	
	private final String user;			// User Primary ID
	private final int count;				// User Secondary ID for request
	private final String target;			// Target user, "-1" when none
	private final String request;			// XML Data injected by caller
	/**
	 * Set true only by the six-argument constructor, even when the target passed there is "-1".
	 */
	private final boolean extended;		// Indicates if a target was given
	
	/***************************************************************************
	 * Constructors
	 ***************************************************************************/
	public XmlRequest (int code, String name, String user, int request, String xml)
	{
		// Without a target, the header carries "-1" in both A and TGT.
		this.code = code;
		this.name = name;
		this.user = user;
		this.count = request;
		target = "-1";		
		this.request = xml;	
		extended = false;
	}

	public XmlRequest (int code, String name, String user, int request, 
			String target, String xml)
	{
		this.code = code;
		this.name = name;
		this.user = user;
		this.count = request;
		this.target = target;		
		this.request = xml;
		extended = true;
	}
	
	/************************************************************
	 * This method prepares the request's header section i.e. the 
	 * authentication information portion
	 ****************************************************************/	
	private void writeHeader()
	{
		// Writes R open, then AUTH holding A, B, U and TGT in that order, then RQT wrapping the
		// caller's request. R is left open for writeBody and closed by writeFooter.
		buffer.append("<");
		buffer.append(MessageTag.R.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.AUTH.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.A.toString());
		buffer.append(">");
		// A reads "2" when a target was given and "-1" otherwise.
		if (extended)
		{
			buffer.append("2");
		}
		else
		{
			buffer.append("-1");			
		}
		
		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.A.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.B.toString());
		buffer.append(">");
		// Written in decimal, so a count of 12 is written as 12.
		buffer.append(String.valueOf(count));

		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.B.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.U.toString());
		buffer.append(">");
		buffer.append(user);
		
		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.U.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.TGT.toString());
		buffer.append(">");
		buffer.append(target);
		
		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.TGT.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append("/");					
		buffer.append(MessageTag.AUTH.toString());
		buffer.append(">");
		
		buffer.append("<");
		buffer.append(MessageTag.RQT.toString());
		buffer.append(">");
		
		// Embed updated request string in the buffer
		buffer.append(request);
		
		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.RQT.toString());
		buffer.append(">");				
	}
	
	/************************************************************
	 * This method writes the footer section to the request stream
	 * which is always equivalent
	 ****************************************************************/	
	private void writeFooter()
	{
		buffer.append("<");
		buffer.append("/");
		buffer.append(MessageTag.R.toString());
		buffer.append(">");		
	}
	
	/***************************************************************************
	 * This method needs be always called after the constructor it is separated
	 * from the initialization stages to allow for lazy XML serialization
	 ***************************************************************************/
	protected abstract void writeBody();
	/**
	 * Order matters: the header opens R, the body is written inside it, and the footer closes it.
	 * Subclasses must call this before toString is used.
	 */
	protected final void build()
	{
		buffer = new StringBuffer();
		buffer.setLength(0);
		writeHeader();
		writeBody();
		writeFooter();
		xml = buffer.toString();
		// Only the finished string is kept. Each call to build() starts from a fresh buffer.
		buffer.setLength(0);
		buffer = null;		
	}
	
	/***************************************************************************
	 * This method retrieves the request code
	 ***************************************************************************/
	public final int getCode()
	{
		return code;
	}

	/***************************************************************************
	 * This method retrieve the request name
	 ***************************************************************************/
	public final String getName()
	{
		return name;
	}

	/***************************************************************************
	 * This method overrides the default toString() implementation to return
	 * the serialized xml request.
	 ***************************************************************************/
	@Override
	public final String toString()
	{
		return xml;
	}
}
