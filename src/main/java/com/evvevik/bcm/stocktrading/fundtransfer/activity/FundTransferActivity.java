/*
 * Runs the fund-transfer screen: a tab host with six pages (overview, history, transfer,
 * confirmation, result, login), a sub menu bar that picks among them, and an index bar fed by
 * market data. Sub-menu selections arrive in onTextResult. While isUpdatePending() is false, it
 * sends the overview, history and transfer pages to the login tab; otherwise it prepares the
 * chosen page. onTabChanged then loads data handed over in Intent extras. onResume builds the
 * index code list, requests quotes and picks the starting page, while refreshData and
 * onPauseContent add and remove the market-data listeners as a pair. Network callbacks are posted
 * to uiHandler, so the index and login widgets only change on the main thread.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.response.ContactResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.dialog.TermsDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.fundtransfer.login.AccountOverviewView;
import com.evvevik.bcm.stocktrading.fundtransfer.login.FundTransferView;
import com.evvevik.bcm.stocktrading.fundtransfer.login.LoginBannerTabs;
import com.evvevik.bcm.stocktrading.fundtransfer.login.SubMenuBar;
import com.evvevik.bcm.stocktrading.fundtransfer.login.TransferConfirmationView;
import com.evvevik.bcm.stocktrading.fundtransfer.login.TransferHistoryPage;
import com.evvevik.bcm.stocktrading.fundtransfer.login.TransferResultPage;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements many callback interfaces, so this one instance is the listener for permission
 * results, clicks, tab changes, sub-menu text results, settings updates and index events.
 */
public class FundTransferActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, TabHost.OnTabChangeListener, TextCallback, SettingsListener, IndexListener, IndexUpdater{
	private com.evvevik.bcm.stocktrading.ui.view.TabHost tabHost = null;

	private MainMenuHandler mainMenuBar = null;
	private SubMenuBar subMenuBar = null;
	/**
	 * Holds the page that was asked for before a redirect to the login tab; it is written into the
	 * login source extra so login can return there. It keeps its last value when the login tab is
	 * chosen directly.
	 */
	private String pendingItemId = null;
	
	private ImageView logoView = null;
	private Button backButton = null;
	
	private IndexBarPanel indexBar = null;
	
	private ImageView fingerImage = null;
	
	//Content
	private LoginBannerTabs contentController = null;
	
	//Pages
	private AccountOverviewView titleController = null;
	private TransferHistoryPage historyController = null;
	private FundTransferView transferController = null;
	private TransferConfirmationView confirmationController = null;
	private TransferResultPage resultController = null;
	
	private RelativeLayout rootLayout = null;
	private RelativeLayout.LayoutParams fingerLayoutParams = null;
	
	/**
	 * Computed in onCreate before initLayout runs, because initLayout hands it to LoginBannerTabs.
	 */
	private int contentHeight;
	
	private ArrayList<String> indexCodes = null;
	private TextView lastUpdateView = null;
	
	private TermsDialog loadingDialog = null;
	/**
	 * Makes the READ_PHONE_STATE request at most once per activity instance, even though onResume
	 * runs on every return to the screen.
	 */
	private AtomicBoolean permissionRequested = new AtomicBoolean(false);
	

	/**
	 * Quote field types sent with every snapshot-mode request in subscribeQuotes; static, so all
	 * instances share it and it is filled once.
	 */
	private static final ArrayList<String> quoteTypes = new ArrayList<String>();
	static {
		quoteTypes.add("Q3");
		quoteTypes.add("Q11");
		quoteTypes.add("Q12");
		quoteTypes.add("Q9");
		quoteTypes.add("Q10");
	}
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from network callbacks run
	 * where views may be touched.
	 */
	private Handler uiHandler = null;
	
	@Override
	protected void initLayout() {
		rootLayout = (RelativeLayout) findViewById(R.id.activity_fund_transfer);
		mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		subMenuBar = new SubMenuBar(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_sub_menu_bar), this);
		
		//TabHost
		tabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_fund_transfer);
        // A TabHost found through findViewById needs setup() before any addTab call.
        tabHost.setup();

        TabHost.TabSpec tabSpec1 = null;
        // Each tab's tag equals its indicator text; these tags are the item ids that onTextResult,
        // onTabChanged and the sub menu pass around.
        tabSpec1 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER_OVERVIEW").setContent(R.id.layout_fund_transfer_account_overview).setIndicator("ITEM_ID_FUND_TRANSFER_OVERVIEW");
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = null;
        tabSpec2 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER_HISTORY").setContent(R.id.layout_fund_transfer_history).setIndicator("ITEM_ID_FUND_TRANSFER_HISTORY");
        tabHost.addTab(tabSpec2);
        
        TabHost.TabSpec tabSpec3 = null;
        tabSpec3 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER").setContent(R.id.layout_fund_transfer).setIndicator("ITEM_ID_FUND_TRANSFER");
        tabHost.addTab(tabSpec3);
        
        TabHost.TabSpec tabSpec4 = null;
        tabSpec4 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER_CONFIRMATION").setContent(R.id.layout_fund_transfer_confirmation).setIndicator("ITEM_ID_FUND_TRANSFER_CONFIRMATION");
        tabHost.addTab(tabSpec4);
        
        TabHost.TabSpec tabSpec5 = null;
        tabSpec5 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER_RESULT").setContent(R.id.layout_fund_transfer_result).setIndicator("ITEM_ID_FUND_TRANSFER_RESULT");
        tabHost.addTab(tabSpec5);
        
        TabHost.TabSpec tabSpec6 = null;
        tabSpec6 = tabHost.newTabSpec("ITEM_ID_FUND_TRANSFER_LOGIN").setContent(R.id.layout_fund_transfer_login).setIndicator("ITEM_ID_FUND_TRANSFER_LOGIN");
        tabHost.addTab(tabSpec6);
        
        tabHost.setOnTabChangedListener(this);
        
        
        //Login
        contentController = new LoginBannerTabs(this, contentHeight);
        
        // All five page controllers are built on the same title layout; the overview page gets the
        // sub menu bar, while the others get the tab host.
        titleController = new AccountOverviewView(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_title), subMenuBar);
        historyController = new TransferHistoryPage(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_title), tabHost);
        transferController = new FundTransferView(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_title), tabHost);
        confirmationController = new TransferConfirmationView(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_title), tabHost);
        resultController = new TransferResultPage(this, (RelativeLayout) findViewById(R.id.layout_fund_transfer_title), tabHost);
        
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_fund_transfer_title);
        backButton = (Button) titleLayout.findViewById(R.id.btn_back);
        logoView = (ImageView) (titleLayout.findViewById(R.id.iv_logo));
        
        backButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
        
        indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));
        
        ((Button)findViewById(R.id.btn_disclaimer)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_snapshot_delay_quote_disclaimer)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_disclaimer)).setVisibility(View.GONE);
        lastUpdateView = (TextView) findViewById(R.id.tv_snapshot_last_update_time);
        
	}

	@Override
	protected void refreshData() {
		// Both modes listen for settings changes; only streaming mode also registers the
		// registerEventI and registerEventK handlers, under the same byte key that onPauseContent
		// uses to remove them.
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().addSettingsListener(this);
		}else {
			EventDispatcher.getInstance().addSettingsListener(this);
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 0x3F),this);
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 0x3F),this);
		}
		
		indexBar.onResume();
	}

	@Override
	protected void onPauseContent() {
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().removeSettingsListener(this);
		}else {
			EventDispatcher.getInstance().removeSettingsListener(this);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI((byte) 0x3F);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 0x3F));
		}

		// The login content is stopped here; onResume starts it again only when isUpdatePending()
		// is false.
		contentController.onStop();
		indexBar.onPause();
	}

	@Override
	public void onClick(View view) {
		// Transfer fields are cleared before leaving, so the transfer page starts empty next time.
		// The result page shares this button, and its listener was replaced by this one.
		if (view.equals(backButton)) {
			resultController.onClick(view);
			transferController.clearTransferFields();
			subMenuBar.clickItem("ITEM_ID_FUND_TRANSFER_OVERVIEW");
		}else if (view.equals(logoView)) {
			showTradingDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		
		if (height <= 853) {
			// Example: a screen 1920 px tall gives 1920/3 = 640, minus (1920/1235 = 1) * 50, so
			// 590. Any height under 1235 px loses nothing, because the integer quotient is 0; for
			// example, 800 px gives 266.
			contentHeight = (getResources().getDisplayMetrics().heightPixels / 3) - ((getResources().getDisplayMetrics().heightPixels / 1235) * 50);
			setContentView(R.layout.activity_fund_transfer);
		} else {
			contentHeight = (getResources().getDisplayMetrics().heightPixels / 3) - ((getResources().getDisplayMetrics().heightPixels / 1235) * 50);
			setContentView(R.layout.activity_fund_transfer);
		}
		// initLayout looks views up with findViewById, so it must follow setContentView, and it
		// reads the contentHeight set just above.
		initLayout();
		
		uiHandler = new Handler();
		
		// onSuccess fills this list on each resume, and subscribeQuotes sends it in snapshot mode.
		indexCodes = new ArrayList<String>();
		
		int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		Bitmap fingerDraw = ImageLoader.getInstance().loadBitmap(getResources(), R.drawable.ic_finger);
		// The finger icon is scaled to 45 x 40 dp; at density 3.0 that is 135 x 120 px.
		Bitmap finger = Bitmap.createScaledBitmap(fingerDraw, imageWidth, imageHeight, true);
		fingerImage = new ImageView(this);
		fingerImage.setImageBitmap(finger);
		fingerLayoutParams = new RelativeLayout.LayoutParams(finger.getScaledWidth(getResources().getDisplayMetrics()), finger.getScaledHeight(getResources().getDisplayMetrics()));
		fingerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses any dialog still showing, so it does not outlive the activity window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onPause() {
		
		// The trade-date poller runs only while this screen is in the background: it starts here
		// at the resource rate and stops at the top of onResume.
		TradeDateAcquirer.getInstance().start(getResources().getInteger(R.integer.trade_date_acquisition_rate));
		
		super.onPause();

		contentController.onDestroy();
		contentController.setBannerClickable(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Matches requestCode 0, used by the READ_PHONE_STATE request in onResume; grantResults
		// can be empty if the request was interrupted, hence the length check.
		case 0: {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				
			}else {
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		TradeDateAcquirer.getInstance().stop();
		
		super.onResume();
		
		// onSuccess rebuilds indexCodes, which subscribeQuotes sends next, so the two calls must
		// run in this order.
		onSuccess();
		
		subscribeQuotes();
		
		// A preset page id in the Intent is used once and removed, so later resumes fall back to
		// the overview page.
		String itemId = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
		if (itemId != null)
		{
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
			subMenuBar.select(itemId);
		}else {
			subMenuBar.select("ITEM_ID_FUND_TRANSFER_OVERVIEW");
		}
		
		// When isUpdatePending() is false, the login content starts and the phone-state permission
		// may be requested; otherwise the login content is stopped.
		if (SessionManager.getInstance().isUpdatePending()) {
			contentController.onStop();
		}else {
			contentController.onStart();
			if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				if(permissionRequested.compareAndSet(false, true))
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
					
			}
		}
	}
	
	@Override
	public void onTabChanged(String itemId) {
		// Every tab change clears the last-update text and drops the confirmation subscription, so
		// the confirmation page is subscribed only while it shows a freshly handed-over response.
		lastUpdateView.setText("");
		
		confirmationController.unsubscribe();

		if ("ITEM_ID_FUND_TRANSFER_LOGIN".equals(itemId)) {
			contentController.loadBanner();
		}else if ("ITEM_ID_FUND_TRANSFER_CONFIRMATION".equals(itemId)) {
			// Acts only when a verify response was handed over; the extra is removed after use, so
			// returning to this tab later does not reload an old response.
			ProfileResponse verifyResponse = getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE");
			if (verifyResponse != null) {
				confirmationController.subscribe();
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE");
				confirmationController.clear();
				confirmationController.setProfile(verifyResponse);
			}
		}else if ("ITEM_ID_FUND_TRANSFER_RESULT".equals(itemId)) {
			backButton.setVisibility(View.VISIBLE);
			
			ProfileResponse verifyResponse = getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE");
			ContactResponse transferResponse = getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_RESPONSE");
			// Both responses must be present; they are removed together, so a given result is
			// shown only once.
			if ((verifyResponse != null) && (transferResponse != null)) {
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE");
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_RESPONSE");
				resultController.showResult(verifyResponse, transferResponse);
			}
		}
		
	}
	
	/**
	 * Any of the three keys missing from the snapshot leaves that index row unchanged.
	 */
	private void updateIndexSnapshot(GenericParser parser) {
		Quote quote = null;

		quote = (Quote) parser.getQuotes().get("HSI");
		if ( quote  != null )
			indexBar.updateHsi( quote );	
		
		quote = (Quote) parser.getQuotes().get("HSCEI");
		if ( quote  != null )
			indexBar.updateHscei( quote );
		
		quote = (Quote) parser.getQuotes().get("HSIF1");
		if ( quote  != null )
			indexBar.updateHsif( quote );
		
	}
	
	private void updateIndexQuote(final QuotePacket packet) {
		// The value from beforeRead() picks which index row gets the packet; any other value is
		// ignored.
		switch ( packet.beforeRead() )
		{
			case 1000000: //Hang Seng Index
				indexBar.setHsiIndex(packet );
				break;
			case 1000006: //Hang Seng China Enterprises Index
				indexBar.setHsceiIndex(packet );
				break;
			case 2000011: //Hang Seng futures Index
				indexBar.setHsifIndex(packet );
				break;
		}
	
	}
	
	private void updateTradeStatus(TradePacket packet)
	{
		// Same dispatch as updateIndexQuote, but it routes trade packets to the quote setters of
		// each index row.
		switch ( packet.beforeRead() )
		{
		case 1000000: //Hang Seng Index
			indexBar.setHsiQuote(packet );
			break;
		case 1000006: //Hang Seng China Enterprises Index
			indexBar.setHsceiQuote(packet );
			break;
		case 2000011: //Hang Seng Index Futures
			indexBar.setHsifQuote(packet );
			break;
		}
	}

	@Override
	public void onPriceUpdate(AppConfigParser parser) {
		super.onPriceUpdate(parser);
		
		// Runs on the main thread: password login is enabled only when a network is connected and
		// AppSettings reports ready, and is forced off otherwise.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected())
				{
					contentController.setPasswordLoginEnabled(AppSettings.getInstance().isReady());
				}else
				{
					contentController.setPasswordLoginEnabled(false);
				}
			}
		});
		
	}
	
	@Override
	public void onOrder(final GenericParser parser) {
		// Snapshot results are applied to the index bar on the main thread through uiHandler.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				updateIndexSnapshot(parser);
			}
		});
		
	}

	@Override
	public void onEvent(final QuotePacket parser) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				updateIndexQuote(parser);
			}
		});
		
	}

	@Override
	public void onEvent(final TradePacket parser) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				updateTradeStatus(parser);
			}
		});
		
	}

	/**
	 * Handles a sub-menu selection. Every page subscription is dropped first, so only the page
	 * finally shown holds listeners. Any id other than overview, history or transfer skips the
	 * branches below and goes straight to its tab.
	 */
	@Override
	public void onTextResult(String itemId) {
		
		// Quotes are requested again on every selection, not only on resume.
		subscribeQuotes();

		titleController.unsubscribe();
		transferController.unregisterListeners();
		historyController.unsubscribe();
		if ("ITEM_ID_FUND_TRANSFER_OVERVIEW".equals(itemId)) {
			if (!SessionManager.getInstance().isUpdatePending()) {
				itemId = "ITEM_ID_FUND_TRANSFER_LOGIN";
				pendingItemId = "ITEM_ID_FUND_TRANSFER_OVERVIEW";
			}else {
				transferController.clearTransferFields();
				backButton.setVisibility(View.INVISIBLE);
				titleController.subscribe();
				try {
					// On LibraryNotLoadedException the progress indicator is dismissed, so the
					// page does not stay busy.
					titleController.refresh(true);
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
					dismissProgress();
				}
			}
		}else if ("ITEM_ID_FUND_TRANSFER_HISTORY".equals(itemId)) {
			if (!SessionManager.getInstance().isUpdatePending()) {
				itemId = "ITEM_ID_FUND_TRANSFER_LOGIN";
				pendingItemId = "ITEM_ID_FUND_TRANSFER_HISTORY";
			}else {
				transferController.clearTransferFields();
				backButton.setVisibility(View.INVISIBLE);
				historyController.subscribe();
				// An account number from the Intent takes priority and is used once; otherwise the
				// first cached account is used. Nothing is selected when the cache is empty.
				String accountToSelect = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM");
				if (accountToSelect != null) {
					getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM");
					historyController.selectAccount(accountToSelect, true);
				}else if (FundTransferCache.getInstance().getAccountList().size() > 0) {
					String account = (String) FundTransferCache.getInstance().getAccountList().get(0);
					historyController.selectAccount(account, true);
				}
			}
		}else if ("ITEM_ID_FUND_TRANSFER".equals(itemId)) {
			if (!SessionManager.getInstance().isUpdatePending()) {
				itemId = "ITEM_ID_FUND_TRANSFER_LOGIN";
				pendingItemId = "ITEM_ID_FUND_TRANSFER";
			}else {
				backButton.setVisibility(View.INVISIBLE);
				// Listeners must be registered again here because they were all unregistered at
				// the top of this method.
				transferController.registerListeners();
				
				String accountToSelect = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM");
				if (accountToSelect != null) {
					getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM");
					transferController.selectAccount(accountToSelect);
				}else {
					// Without a preset account no selection load starts, so the progress indicator
					// is hidden directly.
					transferController.hideProgress();
				}
			}
		}

		if ("ITEM_ID_FUND_TRANSFER_LOGIN".equals(itemId)) {
			// A login from this tab comes back to the page that asked for it.
			getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE", String.valueOf(MenuRegistry.MENU_ID_TRANSFER));
			getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE", pendingItemId);
		}

		// When the tab actually changes, onTabChanged runs and loads any data handed over for the
		// confirmation, result or login page.
		tabHost.setCurrentTabByTag(itemId);
	}
	
	/**
	 * Rebuilds indexCodes from scratch on each call, so repeated resumes add no duplicates; HSIF1
	 * is included only with futures quote access. Nothing happens when quotes are disabled.
	 */
	private void onSuccess() {
		if (!BrokerSession.getInstance().isQuoteDisabled()) {
			indexCodes.clear();
			indexCodes.add("HSI");
			indexCodes.add("HSCEI");
			if (QuotePermissions.hasFuturesQuoteAccess())
				indexCodes.add("HSIF1");
			
			indexBar.removeHsifRow();
		}
	}
	
	/**
	 * Snapshot mode sends indexCodes and quoteTypes, with the session credentials when
	 * isUpdatePending() is true and only the broker id otherwise. Streaming mode ignores
	 * indexCodes and sends an int command and a handle command for each fixed code. The third code
	 * is added only when the entitlements contain MT_INDEX_FUTURES.
	 */
	private void subscribeQuotes() {
		if (!BrokerSession.getInstance().isQuoteDisabled()) {
			try {
				if (BrokerSession.getInstance().isSnapshotMode()) {
					if (SessionManager.getInstance().isUpdatePending()) {
						CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(),
								indexCodes, quoteTypes, false);
					}else {
						CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), indexCodes, quoteTypes);
					}
				}else {
					CommandSender.getInstance().sendIntCommand(((byte)0x02), ((byte)0x2B), Integer.valueOf(1000000));
					CommandSender.getInstance().sendHandleCommand(((byte)0x02), ((byte)0x2B), Integer.valueOf(1000000));
					CommandSender.getInstance().sendIntCommand(((byte)0x02), ((byte)0x2B), Integer.valueOf(1000006));
					CommandSender.getInstance().sendHandleCommand(((byte)0x02), ((byte)0x2B), Integer.valueOf(1000006));
					
					if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES")){
						CommandSender.getInstance().sendIntCommand(((byte)0x03), ((byte)0x2B), Integer.valueOf(2000011));
						CommandSender.getInstance().sendHandleCommand(((byte)0x03), ((byte)0x2B), Integer.valueOf(2000011));
					}
				}
			} catch (Exception e) {
				// Any failure is printed and swallowed, so resume and menu handling carry on
				// without index data.
				e.printStackTrace();
			}
			
		}
	}

}
