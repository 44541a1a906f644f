package com.evvevik.quote.model;

/** The defined abstract class which will be extended
 *  by specific quote model.
 *  
 * 
 */
public abstract class QuoteBase {
	
	/**
	 * Null until setHeader is called. The accessors are final so subclasses cannot override them.
	 */
	protected QuoteHeader header = null;
	
	public final void setHeader(QuoteHeader header) {
		this.header = header;
	}
	
	public final QuoteHeader getHeader() {
		return this.header;
	}
	
}
