/*
 * Process-wide set of six per-area flags that screens read to decide whether their data must be
 * reloaded. Every flag starts true, and MainMenuHandler sets all of them back to true when
 * switching screens. The instance is created eagerly, so getInstance never returns null.
 */
package com.evvevik.bcm.stocktrading.common.settings;

public class RefreshFlags
{
	private static RefreshFlags instance = new RefreshFlags();
	
	/**
	 * True means the area reloads on its next display; all default to true so the first visit to
	 * each area loads fresh data.
	 */
	private boolean quoteRefreshNeeded = true;
	private boolean tradeRefreshNeeded = true;
	private boolean fundRefreshNeeded = true;
	private boolean marketInfoRefreshNeeded = true;
	private boolean ipoRefreshNeeded = true;
	private boolean moreRefreshNeeded = true;
	
	private RefreshFlags()
	{
	}
	
	public static RefreshFlags getInstance()
	{
		return instance;
	}
	
	public void setQuoteRefreshNeeded(boolean quoteRefreshNeeded)
	{
		this.quoteRefreshNeeded = quoteRefreshNeeded;
	}
	
	public boolean isQuoteRefreshNeeded()
	{
		return quoteRefreshNeeded;
	}
	
	public void setTradeRefreshNeeded(boolean tradeRefreshNeeded)
	{
		this.tradeRefreshNeeded = tradeRefreshNeeded;
	}
	
	public boolean isTradeRefreshNeeded()
	{
		return tradeRefreshNeeded;
	}
	
	public void setFundRefreshNeeded(boolean fundRefreshNeeded)
	{
		this.fundRefreshNeeded = fundRefreshNeeded;
	}
	
	public boolean isFundRefreshNeeded()
	{
		return fundRefreshNeeded;
	}
	
	public void setMarketInfoRefreshNeeded(boolean marketInfoRefreshNeeded)
	{
		this.marketInfoRefreshNeeded = marketInfoRefreshNeeded;
	}
	
	public boolean isMarketInfoRefreshNeeded()
	{
		return marketInfoRefreshNeeded;
	}
	
	public void setIpoRefreshNeeded(boolean ipoRefreshNeeded)
	{
		this.ipoRefreshNeeded = ipoRefreshNeeded;
	}
	
	public void setMoreRefreshNeeded(boolean moreRefreshNeeded)
	{
		this.moreRefreshNeeded = moreRefreshNeeded;
	}
}
