/*
 * Callback contract receiving open, close and update signals, plus message and notice text, each
 * tagged by a type byte.
 */
package com.evvevik.bcm.stocktrading.quote.common.listener;

public interface MessageListener 
{
    public void onUpdate(byte msgType); 
    public void onOpen(byte msgType);
    public void onClose(byte msgType); 
    public void onMessage(byte msgType, String message); 
    public void onNotice(byte msgType, String message);
}
