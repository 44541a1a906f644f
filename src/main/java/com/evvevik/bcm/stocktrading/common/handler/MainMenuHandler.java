/*
 * Handles the six main-menu buttons. A click may mark every area as needing refresh, clear cached
 * quote images and reset the connection status, then switch to the chosen screen and finish the
 * current one. Quote and trade depend on BrokerSession's snapshot or streaming mode; in snapshot
 * mode trade goes to LoginActivity unless SessionManager reports an update pending. Quote, market
 * info, IPO and more are not relaunched when already showing, while the fund transfer and trade
 * activities are restarted even when current.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.LoginActivity;
import com.evvevik.bcm.stocktrading.common.activity.MoreActivity;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.cache.ImageCache;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.broker.session.BrokerSession;

public class MainMenuHandler implements View.OnClickListener
{
	private Activity activity = null;
	
	private LinearLayout quoteMenuButton = null;
	private LinearLayout fundTransferMenuButton = null;
	private LinearLayout tradeMenuButton = null;
	private LinearLayout marketInfoMenuButton = null;
	private LinearLayout ipoMenuButton = null;
	private LinearLayout moreMenuButton = null;

	public MainMenuHandler(Activity activity, LinearLayout mainMenu)
	{
		this.activity = activity;
		
		// Main menu
		quoteMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_quote);
		quoteMenuButton.setOnClickListener(this);
		
		fundTransferMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_fund_transfer);
		fundTransferMenuButton.setOnClickListener(this);
		
		tradeMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_trade);
		tradeMenuButton.setOnClickListener(this);
		
		marketInfoMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_mkt_info);
		marketInfoMenuButton.setOnClickListener(this);
		
		ipoMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_ipo);
		ipoMenuButton.setOnClickListener(this);
		
		moreMenuButton = (LinearLayout)mainMenu.findViewById(R.id.btn_menu_more);
		moreMenuButton.setOnClickListener(this);
	}
	
	/**
	 * Sets all six refresh flags back to true, clears quote images from ImageCache and sets the
	 * connection status byte to 0; it runs before most screen changes.
	 */
	private void resetRefreshFlags()
	{
		RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
		RefreshFlags.getInstance().setTradeRefreshNeeded(true);
		RefreshFlags.getInstance().setFundRefreshNeeded(true);
		RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
		RefreshFlags.getInstance().setIpoRefreshNeeded(true);
		RefreshFlags.getInstance().setMoreRefreshNeeded(true);
		
		ImageCache.getInstance().clearQuotes();
		ConnectionStatus.getInstance().setStatus((byte) 0);
	}
	
	/**
	 * Starts activityClass with no extras and finishes the current activity, so each menu switch
	 * replaces the screen rather than stacking it.
	 */
	private void launchActivity(Class<?> activityClass)
	{
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		activity.startActivity(intent);
		activity.finish();
	}
	
	@Override
	public void onClick(View v)
	{
		// Every button except trade and quote resets here up front, so market info, IPO and more
		// reset even when their screen is already showing. Quote and trade reset only inside their
		// branches, so tapping quote on its own screen leaves the flags untouched.
		if(!v.equals(tradeMenuButton) && !v.equals(quoteMenuButton))
		{
			resetRefreshFlags();
		}
		
		if(v.equals(quoteMenuButton))
		{
			if(BrokerSession.getInstance().isSnapshotMode())
			{
				// Snapshot quote
				if(!(activity instanceof SnapshotQuoteActivity))
				{
					resetRefreshFlags();
					launchActivity(SnapshotQuoteActivity.class);
				}
			}
			else
			{
				// Streaming quote
				if(!(activity instanceof StreamingQuoteActivity))
				{
					resetRefreshFlags();
					launchActivity(StreamingQuoteActivity.class);
				}
			}
		}
		else if(v.equals(fundTransferMenuButton))
		{
			// Both branches start a fresh FundTransferActivity and finish the current one, so
			// tapping fund transfer on its own screen reloads it.
			if(activity instanceof FundTransferActivity)
			{				
				resetRefreshFlags();
				
				Intent intent = new Intent();
				intent.setClass(activity, FundTransferActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			else
			{
				resetRefreshFlags();
				launchActivity(FundTransferActivity.class);
			}
		}
		else if(v.equals(tradeMenuButton))
		{
			if(BrokerSession.getInstance().isSnapshotMode())
			{
				// With no update pending, snapshot trade goes through LoginActivity; on the login
				// screen itself only the flags are reset.
				if(!SessionManager.getInstance().isUpdatePending())
				{
					if(activity instanceof LoginActivity)
					{
						resetRefreshFlags();
					}
					else
					{
						resetRefreshFlags();
						launchActivity(LoginActivity.class);
					}
				}
				else
				{
					// Snapshot trade
					if(activity instanceof SnapshotTradeActivity)
					{
						resetRefreshFlags();
						
						Intent intent = new Intent();
						intent.setClass(activity, SnapshotTradeActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
					else
					{
						resetRefreshFlags();
						launchActivity(SnapshotTradeActivity.class);
					}
				}
			}
			else
			{
				// Streaming trade
				if(activity instanceof StreamingTradeActivity)
				{
					resetRefreshFlags();
					
					Intent intent = new Intent();
					intent.setClass(activity, StreamingTradeActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				else
				{
					resetRefreshFlags();
					launchActivity(StreamingTradeActivity.class);
				}
			}
		}
		else if(v.equals(marketInfoMenuButton))
		{
			if(!(activity instanceof MarketInfoActivity))
			{
				launchActivity(MarketInfoActivity.class);
			}
		}
		else if(v.equals(ipoMenuButton))
		{
			if(!(activity instanceof IPOActivity))
			{
				launchActivity(IPOActivity.class);
			}
		}
		else if(v.equals(moreMenuButton))
		{
			if(!(activity instanceof MoreActivity))
			{
				launchActivity(MoreActivity.class);
			}
		}
	}
}
