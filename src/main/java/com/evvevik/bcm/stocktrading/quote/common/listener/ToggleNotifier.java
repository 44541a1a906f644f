/*
 * Receives the new on/off state whenever something toggles it.
 */
package com.evvevik.bcm.stocktrading.quote.common.listener;

public interface ToggleNotifier 
{
    public void onToggle(boolean isOn);
}
