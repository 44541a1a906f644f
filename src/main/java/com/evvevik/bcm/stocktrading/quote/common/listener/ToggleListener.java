/*
 * Receives the new locked state whenever something toggles it.
 */
package com.evvevik.bcm.stocktrading.quote.common.listener;

public interface ToggleListener
{
    public void onToggle(boolean isLocked);
}
