/*
 * Reports only whether a connection attempt succeeded or failed, with no further detail.
 */
package com.evvevik.bcm.stocktrading.quote.common.listener;

public interface QuoteCallback 
{
    public void onSuccess();
    public void onFailure();
}
