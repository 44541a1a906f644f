/*
 * Callback that EventDispatcher.dispatchByteResponse calls on every stored primary listener with
 * each ByteResponse.
 */
package com.evvevik.listeners2;

import com.evvevik.protocol.packet.inbound.ByteResponse;

public interface PrimaryListener
{
	void onPrimaryEvent(ByteResponse response);
}
