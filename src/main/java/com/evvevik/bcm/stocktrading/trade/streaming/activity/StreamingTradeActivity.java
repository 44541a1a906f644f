package com.evvevik.bcm.stocktrading.trade.streaming.activity;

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
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.ModifyOrderPage;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.StopLossTradePage;
import com.evvevik.bcm.stocktrading.trade.streaming.modifyorder.StreamingOrderEntryPanel;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

/**
 * Streaming-mode trade screen, started from the menus, the streaming quote screens and the
 * watchlist: a sub menu and one tab per trade page (entry, stop-loss, modify, the confirmations,
 * the acknowledgement, order status, portfolio, account, transaction and order history). Each
 * tab change unsubscribes the page left and subscribes and loads the page shown.
 */
public class StreamingTradeActivity extends WatchlistActivity implements BrokerDisclaimerListener, TextCallback, TextListener, android.widget.TabHost.OnTabChangeListener {

	private TabHost tabHost = null;
	private MainMenuHandler mainMenuBar = null;
	private SubMenuBar subMenuBar = null;
	private String currentTab = null;
	private RelativeLayout header = null;

	private StreamingOrderEntryPanel tradePage = null;
	private StopLossTradePage stopLossPage = null;
	private ModifyOrderPage modifyPage = null;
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
		setContentView(R.layout.activity_streaming_trade);
		initLayout();
	}

	@Override
	protected void initLayout() {
		mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		subMenuBar = new SubMenuBar(this, (RelativeLayout) findViewById(R.id.layout_trade_sub_menu_bar), this);
		header = (RelativeLayout) findViewById(R.id.layout_trade_title);

		tabHost = (TabHost) findViewById(R.id.th_trade);
		tabHost.setup();
		addTab("ITEM_ID_TRADE_PAGE_STOCK_TRADING", R.id.layout_streaming_trade);
		addTab("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING", R.id.layout_streaming_stop_loss_trade);
		addTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER", R.id.layout_streaming_modify_order);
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

		tradePage = new StreamingOrderEntryPanel(this, header, tabHost, this);
		stopLossPage = new StopLossTradePage(this, header, tabHost, this);
		modifyPage = new ModifyOrderPage(this, header, tabHost, this, subMenuBar);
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
		// The entry and stop-loss pages start with the default order type and good-till date.
		tradePage.clearOrderInputs();
		tradePage.updateGoodTillText();
		stopLossPage.updateGoodTill();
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
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag)) {
			bindHeader(tradePage);
			tradePage.subscribeStreams();
			tradePage.refreshAccountInfo();
			OrderRecord record = getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ");
			if (record != null) {
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ");
				tradePage.populateFromOrder(record);
			}
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			bindHeader(stopLossPage);
			stopLossPage.registerListeners();
			stopLossPage.updateAccountInfo();
		}
		else if ("ITEM_ID_TRADE_PAGE_MODIFY_ORDER".equals(tag)) {
			bindHeader(modifyPage);
			modifyPage.registerListeners();
			modifyPage.refreshAccountInfo();
			modifyPage.loadFromIntent();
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
		if ("ITEM_ID_TRADE_PAGE_STOCK_TRADING".equals(tag)) {
			tradePage.unsubscribeStreams();
		}
		else if ("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING".equals(tag)) {
			stopLossPage.unregisterListeners();
		}
		else if ("ITEM_ID_TRADE_PAGE_MODIFY_ORDER".equals(tag)) {
			modifyPage.unregisterListeners();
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
		ackPage.setOrderMessage(SnapshotTradeActivity.ORDER_ACK_MESSAGES[ack], isShA);
	}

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
