/*
 * Callbacks that EventDispatcher calls on every registered listener for each server message or
 * notice.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.message.ChunkBytes;
import com.evvevik.bcm.message.KeyBytes;

public interface MessageListener {
	public void onServerMessage(KeyBytes message);
	public void onServerNotice(ChunkBytes notice);
}
