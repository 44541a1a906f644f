/*
 * Supplies the snapshot-mode layout, the three container ids and the three pages (order entry,
 * stop-loss, modify) to the TradeActivity hooks, which build, reset, look up by tab tag, and start
 * or stop the pages as a tag is entered or left. Entering the trade tag subscribes quotes,
 * refreshes account info and, when takeCopiedOrder returns a record, shows it on the page; leaving
 * unsubscribes. The other two pages register listeners on entry and unregister them on leave.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.activity;

import android.view.View;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.TradeActivity;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.snapshot.controller.ModifyOrderPage;
import com.evvevik.bcm.stocktrading.trade.snapshot.controller.SnapshotTradeController;
import com.evvevik.bcm.stocktrading.trade.snapshot.controller.StopLossTradePanel;

/**
 * Snapshot-mode trade screen, started from the menus, the snapshot quote screens and the
 * watchlist, with the snapshot entry, stop-loss and modify pages.
 */
public class SnapshotTradeActivity extends TradeActivity {

	private SnapshotTradeController tradePage = null;
	private StopLossTradePanel stopLossPage = null;
	private ModifyOrderPage modifyPage = null;

	@Override
	protected int layoutId() {
		return R.layout.activity_snapshot_trade;
	}

	@Override
	protected int[] entryContainerIds() {
		// Ids are listed in the same order as the pages: trade, stop-loss, then modify.
		return new int[] { R.id.layout_snapshot_trade, R.id.layout_snapshot_stop_loss_trade, R.id.layout_snapshot_modify_order };
	}

	@Override
	protected void createEntryPages() {
		// The page fields stay null until this runs, so the reset, enter and leave hooks need it
		// to have run first; only the modify page also receives subMenuBar.
		tradePage = new SnapshotTradeController(this, header, tabHost, this);
		stopLossPage = new StopLossTradePanel(this, header, tabHost, this);
		modifyPage = new ModifyOrderPage(this, header, tabHost, this, subMenuBar);
	}

	@Override
	protected void resetEntryPages() {
		// The entry pages start with the default order type and good-till date.
		tradePage.resetInputs();
		tradePage.updateGoodTill();
		stopLossPage.showGoodTillDate();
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
			tradePage.subscribeQuotes();
			tradePage.updateAccountInfo();
			OrderRecord record = takeCopiedOrder();
			if (record != null) {
				tradePage.showTradeSnapshot(record);
			}
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			stopLossPage.registerListeners();
		}
		else {
			// Every tag other than the two above lands here, not only the modify tag, so an
			// unknown tag also loads the modify page from the intent.
			modifyPage.registerListeners();
			modifyPage.updateAccountInfo();
			modifyPage.loadFromIntent();
		}
	}

	@Override
	protected void leaveEntryPage(String tag) {
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag)) {
			tradePage.unsubscribeQuotes();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			stopLossPage.unregisterListeners();
		}
		else {
			modifyPage.unregisterListeners();
		}
	}
}
