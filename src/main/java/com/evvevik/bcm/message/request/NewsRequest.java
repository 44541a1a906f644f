/*
 * Builds message 4218 whose single field is newsId.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;

public class NewsRequest extends OutgoingRequest {

	public NewsRequest(String newsId) {
		super((short) 4218);
		this.fields.add(newsId);
		super.build();
	}

}
