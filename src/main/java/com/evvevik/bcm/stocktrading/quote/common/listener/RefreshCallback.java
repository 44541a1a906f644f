/*
 * Single-method hook that a caller invokes to request a refresh.
 */
package com.evvevik.bcm.stocktrading.quote.common.listener;

public interface RefreshCallback 
{
    public void refresh();
}
