package com.evvevik.bcm.stocktrading.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.ReorderDialog;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.stocktrading.trade.confirm.AccountView;
import com.evvevik.bcm.stocktrading.trade.confirm.CancelOrderView;
import com.evvevik.bcm.stocktrading.trade.confirm.OrderAckPanel;
import com.evvevik.bcm.stocktrading.trade.confirm.OrderConfirmPanel;
import com.evvevik.bcm.stocktrading.trade.confirm.OrderConfirmation;
import com.evvevik.bcm.stocktrading.trade.confirm.OrderHistoryView;
import com.evvevik.bcm.stocktrading.trade.confirm.OrderStatusPage;
import com.evvevik.bcm.stocktrading.trade.confirm.PortfolioView;
import com.evvevik.bcm.stocktrading.trade.confirm.StopLossConfirmView;
import com.evvevik.bcm.stocktrading.trade.confirm.SubMenuBar;
import com.evvevik.bcm.stocktrading.trade.confirm.TransactionHistoryView;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

/**
 * The trade screen of both quote modes, started from the menus, the quote screens and the
 * watchlist: a sub menu and one tab per trade page (entry, stop-loss, modify, the confirmations,
 * the acknowledgement, order status, portfolio, account, transaction and order history). Each
 * tab change unsubscribes the page left and subscribes and loads the page shown. The snapshot
 * and streaming screens differ in their layout and their entry, stop-loss and modify pages.
 */
public abstract class TradeActivity extends WatchlistActivity implements BrokerDisclaimerListener, TextCallback, TextListener, android.widget.TabHost.OnTabChangeListener {

	protected TabHost tabHost = null;
	private MainMenuHandler mainMenuBar = null;
	protected SubMenuBar subMenuBar = null;
	private String currentTab = null;
	protected RelativeLayout header = null;

	private OrderConfirmation confirmPage = null;
	private StopLossConfirmView stopLossConfirmPage = null;
	private OrderConfirmPanel modifyConfirmPage = null;
	private CancelOrderView cancelConfirmPage = null;
	private OrderAckPanel ackPage = null;
	private OrderStatusPage statusPage = null;
	private PortfolioView portfolioPage = null;
	private AccountView accountPage = null;
	private TransactionHistoryView transactionPage = null;
	private OrderHistoryView historyPage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		initLayout();
	}

	@Override
	protected void initLayout() {
		mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		subMenuBar = new SubMenuBar(this, (RelativeLayout) findViewById(R.id.layout_trade_sub_menu_bar), this);
		header = (RelativeLayout) findViewById(R.id.layout_trade_title);

		tabHost = (TabHost) findViewById(R.id.th_trade);
		tabHost.setup();
		int[] entryIds = entryContainerIds();
		addTab("ITEM_ID_TRADE_PAGE_STOCK_TRADING", entryIds[0]);
		addTab("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING", entryIds[1]);
		addTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER", entryIds[2]);
		addTab("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION", R.id.layout_trade_confirmation);
		addTab("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION", R.id.layout_stop_loss_trade_confirmation);
		addTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION", R.id.layout_modify_order_confirmation);
		addTab("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION", R.id.layout_cancel_order_confirmation);
		addTab("ITEM_ID_TRADE_PAGE_ORDER_ACK", R.id.layout_order_ack);
		addTab("ITEM_ID_TRADE_PAGE_ORDER_STATUS", R.id.layout_order_status);
		addTab("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO", R.id.layout_stock_portfolio);
		addTab("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION", R.id.layout_account_information);
		addTab("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY", R.id.layout_transaction_history);
		addTab("ITEM_ID_TRADE_PAGE_ORDER_HISTORY", R.id.layout_order_history);
		tabHost.setOnTabChangedListener(this);

		createEntryPages();
		confirmPage = new OrderConfirmation(this, header, tabHost, this, false);
		stopLossConfirmPage = new StopLossConfirmView(this, header, tabHost, this);
		modifyConfirmPage = new OrderConfirmPanel(this, header, tabHost, this, subMenuBar);
		cancelConfirmPage = new CancelOrderView(this, header, tabHost, this, subMenuBar);
		ackPage = new OrderAckPanel(this, header, tabHost, subMenuBar, this);
		statusPage = new OrderStatusPage(this, header, tabHost, this);
		portfolioPage = new PortfolioView(this, header, tabHost, this, subMenuBar);
		accountPage = new AccountView(this, header, tabHost, this);
		transactionPage = new TransactionHistoryView(this, header, tabHost, this);
		historyPage = new OrderHistoryView(this, header, tabHost, this);
		resetEntryPages();
	}

	/** The screen's layout. */
	protected abstract int layoutId();

	/** The containers of the entry, stop-loss and modify tabs in the layout. */
	protected abstract int[] entryContainerIds();

	/** Builds the entry, stop-loss and modify pages (after the tabs, before the shared pages). */
	protected abstract void createEntryPages();

	/** Called once all pages are built. */
	protected abstract void resetEntryPages();

	/** The page of an entry, stop-loss or modify tab, which takes the header's buttons; null for other tabs. */
	protected abstract View.OnClickListener entryPage(String tag);

	/** Subscribes and loads the entry, stop-loss or modify page shown. */
	protected abstract void enterEntryPage(String tag);

	/** Unsubscribes the entry, stop-loss or modify page left. */
	protected abstract void leaveEntryPage(String tag);

	/** The order copied from a quote screen into the entry page, taken off the intent; null if none. */
	protected OrderRecord takeCopiedOrder() {
		OrderRecord record = getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ");
		if (record != null) {
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ");
		}
		return record;
	}

	private void addTab(String tag, int contentId) {
		tabHost.addTab(tabHost.newTabSpec(tag).setContent(contentId).setIndicator(tag));
	}

	/**
	 * A preset item id (quote screens, pages that come back to a list) or a pending trade refresh
	 * selects that page, or the entry page; otherwise the page shown before the pause is loaded
	 * again.
	 */
	@Override
	protected void refreshData() {
		String itemId = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
		if (itemId != null) {
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
		}
		boolean refreshNeeded = RefreshFlags.getInstance().isTradeRefreshNeeded();
		RefreshFlags.getInstance().setTradeRefreshNeeded(false);
		if (itemId == null && !refreshNeeded && currentTab != null) {
			enterTab(currentTab);
		}
		else {
			subMenuBar.reloadAndSelect(itemId != null ? itemId : "ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		}
	}

	@Override
	protected void onPauseContent() {
		leaveTab(currentTab);
	}

	@Override
	public void onTextResult(String itemId) {
		if ("ITEM_ID_TRADE_PAGE_REORDER".equals(itemId)) {
			ReorderDialog reorderDialog = new ReorderDialog(this, this, itemId);
			reorderDialog.show();
		}
		else if (itemId.equals(tabHost.getCurrentTabTag())) {
			onTabChanged(itemId);
		}
		else {
			tabHost.setCurrentTabByTag(itemId);
		}
	}

	@Override
	public void onText(String itemId) {
		subMenuBar.highlightItem(currentTab);
	}

	@Override
	public void onTabChanged(String tag) {
		leaveTab(currentTab);
		currentTab = tag;
		subMenuBar.highlightItem(tag);
		enterTab(tag);
	}

	private void enterTab(String tag) {
		View.OnClickListener page = entryPage(tag);
		if (page != null) {
			bindHeader(page);
			enterEntryPage(tag);
		}
		else if ("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION".equals(tag)) {
			confirmPage.subscribe();
			confirmPage.readIntentExtras();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION".equals(tag)) {
			stopLossConfirmPage.register();
			stopLossConfirmPage.loadIntentExtras();
		}
		else if ("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION".equals(tag)) {
			modifyConfirmPage.subscribeOrderAck();
			modifyConfirmPage.loadIntentExtras();
		}
		else if ("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION".equals(tag)) {
			cancelConfirmPage.subscribe();
			cancelConfirmPage.loadOrder();
		}
		else if ("ITEM_ID_TRADE_PAGE_ORDER_ACK".equals(tag)) {
			showOrderAck();
		}
		else if ("ITEM_ID_TRADE_PAGE_ORDER_STATUS".equals(tag)) {
			statusPage.registerListeners();
			statusPage.updateAccountInfo();
			statusPage.setAdapterForMode();
			try {
				statusPage.reloadOrders();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
		else if ("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO".equals(tag)) {
			portfolioPage.registerCallbacks();
			portfolioPage.refreshAccountInfo();
			portfolioPage.applyAdapter();
			try {
				portfolioPage.loadPortfolio();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
		else if ("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION".equals(tag)) {
			accountPage.subscribe();
			accountPage.updateAccountInfo();
			accountPage.refresh();
		}
		else if ("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY".equals(tag)) {
			transactionPage.registerListeners();
			transactionPage.updateAccountInfo();
			transactionPage.applyAdapter();
			transactionPage.requestTransactions();
		}
		else if ("ITEM_ID_TRADE_PAGE_ORDER_HISTORY".equals(tag)) {
			historyPage.registerListeners();
			historyPage.updateAccountInfo();
			historyPage.applyAdapter();
			try {
				historyPage.requestOrders();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The header's fund, available-quantity and logout buttons are shared by the entry,
	 * stop-loss and modify pages; each page set itself as their listener when built, so the page
	 * shown takes them back.
	 */
	private void bindHeader(View.OnClickListener page) {
		header.findViewById(R.id.ibtn_total_usable_fund).setOnClickListener(page);
		header.findViewById(R.id.ibtn_available_qty).setOnClickListener(page);
		header.findViewById(R.id.btn_logout).setOnClickListener(page);
	}

	private void leaveTab(String tag) {
		if (entryPage(tag) != null) {
			leaveEntryPage(tag);
		}
		else if ("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION".equals(tag)) {
			confirmPage.unsubscribe();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION".equals(tag)) {
			stopLossConfirmPage.unregister();
		}
		else if ("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION".equals(tag)) {
			modifyConfirmPage.unsubscribeOrderAck();
		}
		else if ("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION".equals(tag)) {
			cancelConfirmPage.unsubscribe();
		}
		else if ("ITEM_ID_TRADE_PAGE_ORDER_STATUS".equals(tag)) {
			statusPage.unregisterListeners();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO".equals(tag)) {
			portfolioPage.unregisterCallbacks();
		}
		else if ("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION".equals(tag)) {
			accountPage.unsubscribe();
		}
		else if ("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY".equals(tag)) {
			transactionPage.unregisterListeners();
		}
		else if ("ITEM_ID_TRADE_PAGE_ORDER_HISTORY".equals(tag)) {
			historyPage.unregisterListeners();
		}
	}

	/**
	 * ORDER_ACK: 0 placed, 1 modified, 2 cancelled; 3, 4 and 5 the same requests whose reply did
	 * not come before the timeout.
	 */
	private void showOrderAck() {
		int ack = getIntent().getIntExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 0);
		boolean isShA = getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", false);
		getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK");
		getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK");
		ackPage.setOrderMessage(ORDER_ACK_MESSAGES[ack], isShA);
	}

	public static final int[] ORDER_ACK_MESSAGES = {
		R.string.order_ack_placed, R.string.order_ack_modified, R.string.order_ack_cancelled,
		R.string.order_ack_placed_timeout, R.string.order_ack_modified_timeout, R.string.order_ack_cancelled_timeout
	};

	@Override
	public void setBrokerDisclaimerButton(View btnBrokerDisclaimer) {
		btnBrokerDisclaimer.setTag("BROKER_DISCLAIMER");
		btnBrokerDisclaimer.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if ("BROKER_DISCLAIMER".equals(view.getTag())) {
			showTradingDialog();
		}
	}
}
