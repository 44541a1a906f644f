/*
 * Supplies the streaming-mode layout, container ids and the three pages (order entry, stop-loss,
 * modify) to the TradeActivity hooks, which create, reset, resolve by tab tag and start or stop
 * each page. Entering the trade tag subscribes the streams, refreshes account info and fills the
 * entry page from the record returned by takeCopiedOrder when it is not null; leaving unsubscribes
 * the streams. Unlike the snapshot screen, the stop-loss page here also refreshes account info on
 * entry.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.activity;

import android.view.View;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.TradeActivity;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.ModifyOrderPage;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.StopLossTradePage;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.StreamingOrderEntryPanel;

/**
 * Streaming-mode trade screen, started from the menus, the streaming quote screens and the
 * watchlist, with the streaming entry, stop-loss and modify pages.
 */
public class StreamingTradeActivity extends TradeActivity {

	private StreamingOrderEntryPanel tradePage = null;
	private StopLossTradePage stopLossPage = null;
	private ModifyOrderPage modifyPage = null;

	@Override
	protected int layoutId() {
		return R.layout.activity_streaming_trade;
	}

	@Override
	protected int[] entryContainerIds() {
		// Ids are listed in the same order as the pages: trade, stop-loss, then modify.
		return new int[] { R.id.layout_streaming_trade, R.id.layout_streaming_stop_loss_trade, R.id.layout_streaming_modify_order };
	}

	@Override
	protected void createEntryPages() {
		// The page fields are null until this runs, so the reset, enter and leave hooks need it to
		// have run first; only the modify page also receives subMenuBar.
		tradePage = new StreamingOrderEntryPanel(this, header, tabHost, this);
		stopLossPage = new StopLossTradePage(this, header, tabHost, this);
		modifyPage = new ModifyOrderPage(this, header, tabHost, this, subMenuBar);
	}

	@Override
	protected void resetEntryPages() {
		// The entry and stop-loss pages start with the default order type and good-till date.
		tradePage.clearOrderInputs();
		tradePage.updateGoodTillText();
		stopLossPage.updateGoodTill();
	}

	@Override
	protected View.OnClickListener entryPage(String tag) {
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag))
			return tradePage;
		if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag))
			return stopLossPage;
		if ("ITEM_ID_TRADE_PAGE_MODIFY_ORDER".equals(tag))
			return modifyPage;
		// Any other tag, null included, maps to no page.
		return null;
	}

	@Override
	protected void enterEntryPage(String tag) {
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag)) {
			tradePage.subscribeStreams();
			tradePage.refreshAccountInfo();
			OrderRecord record = takeCopiedOrder();
			if (record != null) {
				tradePage.populateFromOrder(record);
			}
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			stopLossPage.registerListeners();
			// Only the streaming stop-loss page refreshes account info on entry.
			stopLossPage.updateAccountInfo();
		}
		else {
			// Every tag other than the two above lands here, not only the modify tag, so an
			// unknown tag also registers listeners and loads the modify page from the intent.
			modifyPage.registerListeners();
			modifyPage.refreshAccountInfo();
			modifyPage.loadFromIntent();
		}
	}

	@Override
	protected void leaveEntryPage(String tag) {
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag)) {
			tradePage.unsubscribeStreams();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			stopLossPage.unregisterListeners();
		}
		else {
			modifyPage.unregisterListeners();
		}
	}
}
