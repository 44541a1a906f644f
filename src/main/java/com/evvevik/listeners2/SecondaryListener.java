/*
 * Callback that EventDispatcher.dispatchIntStringResponse calls on every stored secondary listener
 * with each IntStringResponse.
 */
package com.evvevik.listeners2;

import com.evvevik.protocol.packet.inbound.IntStringResponse;

public interface SecondaryListener
{
    void onSecondaryEvent(IntStringResponse response);
}
