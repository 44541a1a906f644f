/*
 * Callback interface that hands implementers a ContactResponse through onNewsItem.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.ContactResponse;

public interface NewsListener {
	public void onNewsItem(ContactResponse news);
}
