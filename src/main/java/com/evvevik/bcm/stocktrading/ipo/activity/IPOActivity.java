/*
 * Drives the IPO screens in one activity: a content tab host switches between the IPO list,
 * timetable, history, login, terms, an empty-message page and the multi-step application flow. An
 * index bar and a footer with update times sit around the content. onResume builds the index code
 * list, subscribes to quotes by snapshot request or streaming commands depending on
 * BrokerSession's snapshot mode, picks the footer and opens the preset or default sub-menu tab.
 * onTextResult, the TextCallback handed to SubMenuController, routes a picked tab either to its
 * page or to login. onTabChanged passes every content tag on to the title tab host so both hosts
 * show the same tag. The quote, trade, order, tariff, clock and price callbacks post their UI work
 * through _handler.
 */
package com.evvevik.bcm.stocktrading.ipo.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.listener2.CalendarListener;
import com.evvevik.bcm.listener2.TariffListener;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.model.ContactDetails;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.TermsDialog;
import com.evvevik.bcm.stocktrading.common.listener.ButtonClickListener;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow.Step;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoAckController;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoApplicationDetailPage;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoApplicationHistoryPage;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoConfirmationController;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoDetailPage;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoListPage;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoLoginView;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoPaymentsController;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoSubscriptionController;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoTermsController;
import com.evvevik.bcm.stocktrading.ipo.ui.IpoTimetableController;
import com.evvevik.bcm.stocktrading.ipo.ui.SubMenuController;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.dispatch.CommandSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class IPOActivity
		extends BaseActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, TabHost.OnTabChangeListener, TariffListener, CalendarListener, ButtonClickListener, TextCallback, SettingsListener, IndexListener, IndexUpdater
{
	// Data structure for streaming
	private static final ArrayList<String> EXTRA_CODES = new ArrayList<String>();
	/**
	 * Fills the shared list once at class load, in a fixed order, and all instances share it. It
	 * is sent as the second code list in both snapshot requests in subscribeQuotes.
	 */
	static
	{
		EXTRA_CODES.add("Q3");
		EXTRA_CODES.add("Q11");
		EXTRA_CODES.add("Q12");
		EXTRA_CODES.add("Q9");
		EXTRA_CODES.add("Q10");
	}

	/**
	 * One third of the screen height in pixels, for example 1920 / 3 = 640. It is passed to
	 * IpoLoginView, so onCreate must set it before calling initLayout.
	 */
	private int sectionHeight;

	// Components
	private com.evvevik.bcm.stocktrading.ui.view.TabHost _ipoTabHost = null;
	private com.evvevik.bcm.stocktrading.ui.view.TabHost _titleTabHost = null;
	private MainMenuHandler _mainMenuHandler = null;
	private SubMenuController _subMenuController = null;
	/**
	 * Remembers which tab asked for login. onTextResult sets it when it redirects to the login tab
	 * and copies it into the intent as the login source sub-page. It stays null until the first
	 * redirect.
	 */
	private String _loginReturnTab = null;
	private ImageView _applicationLogo = null;
	private Button _applicationBackButton = null;
	private ImageView _historyLogo = null;
	private Button _historyBackButton = null;
	private ImageView _timetableLogo = null;

	/**
	 * Starts at CANCEL, the step that shows the IPO list tab. The application back button calls
	 * showStep with this step's prev.
	 */
	private Step _currentStep = Step.CANCEL;

	// Footer components
	private RelativeLayout _streamingFooter = null;
	private RelativeLayout _snapshotFooter = null;
	private TextView _snapshotDelayText = null;
	private TextView _snapshotUpdateTime = null;
	private TextView _streamingUpdateTime = null;
	/**
	 * Set by onResume and onTariff. While it is true, onDate does not overwrite the market-close
	 * text with the clock time.
	 */
	private boolean _marketClosed = false;

	// App views
	private IpoListPage _listPage = null;
	private IpoTimetableController _timetablePage = null;
	private IpoApplicationHistoryPage _historyPage = null;
	private IpoTermsController _termsController = null;
	private IpoLoginView _loginView = null;
	private IpoDetailPage _detailPage = null;
	private IpoPaymentsController _paymentsController = null;
	private IpoSubscriptionController _subscriptionController = null;
	private IpoConfirmationController _confirmationController = null;
	private IpoApplicationDetailPage _historyDetailPage = null;
	private IpoAckController _ackController = null;
	private TextView _emptyMessageText = null;

	// Index bar
	private IndexBarPanel _indexBar = null;
	/**
	 * Built in onCreate. showFingerHint attaches it to _rootLayout only while its animation runs.
	 */
	private ImageView _fingerHint = null;
	private RelativeLayout _rootLayout = null;
	private RelativeLayout.LayoutParams _fingerLayoutParams = null;
	/**
	 * Rebuilt by refreshIndexCodes and sent as the first code list in the snapshot requests.
	 */
	private ArrayList<String> _indexCodes = null;

	private TermsDialog _termsDialog = null;

	private Handler _handler = null;

	/**
	 * compareAndSet flips this from false to true only once, so the phone-state permission is
	 * requested at most once for each activity instance, whatever the user answers.
	 */
	private AtomicBoolean _permissionRequested = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Screens at or below 853 px high get the 800 layout, for example 800 px. Screens of 854
		// px and more get the default layout.
		if (getResources().getDisplayMetrics().heightPixels <= 853)
		{
			sectionHeight = getResources().getDisplayMetrics().heightPixels / 3;
			setContentView(R.layout.activity_ipo_800);
		}
		else
		{
			sectionHeight = getResources().getDisplayMetrics().heightPixels / 3;
			setContentView(R.layout.activity_ipo);
		}

		// initLayout reads sectionHeight for the login view, so the height must be computed above
		// first.
		initLayout();

		// A Handler built with no Looper binds to the calling thread's looper. Created here in
		// onCreate, it runs every posted Runnable on the main thread. The listeners that post to
		// it are only registered later, in refreshData.
		_handler = new Handler();

		_indexCodes = new ArrayList<String>();

		// Converts 45 x 40 dp to pixels for the current density. For example, density 2.0 gives 90
		// x 80 px for the scaled hint bitmap.
		int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(getResources(), R.drawable.ic_finger);
		bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

		_fingerHint = new ImageView(this);
		_fingerHint.setImageBitmap(bitmap);
		// The layout size comes from the bitmap scaled to the display metrics. The hint is pinned
		// to the parent's right edge, and showFingerHint moves it vertically.
		_fingerLayoutParams = new RelativeLayout.LayoutParams(bitmap.getScaledWidth(getResources().getDisplayMetrics()), bitmap.getScaledHeight(getResources().getDisplayMetrics()));
		_fingerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Shows exactly one footer, chosen by snapshot mode. The delay text and both update times are
	 * hidden on every call, so only showStreamingTimes makes them visible again.
	 */
	private void updateFooterVisibility()
	{
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			_streamingFooter.setVisibility(View.GONE);
			_snapshotFooter.setVisibility(View.VISIBLE);
		}
		else
		{
			_snapshotFooter.setVisibility(View.GONE);
			_streamingFooter.setVisibility(View.VISIBLE);
		}

		_snapshotDelayText.setVisibility(View.INVISIBLE);
		_snapshotUpdateTime.setVisibility(View.INVISIBLE);
		_streamingUpdateTime.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called only when the timetable tab is picked in onTextResult. It reveals the delay text and
	 * the streaming time, and keeps the snapshot time hidden.
	 */
	private void showStreamingTimes()
	{
		_snapshotDelayText.setVisibility(View.VISIBLE);
		_snapshotUpdateTime.setVisibility(View.INVISIBLE);
		_streamingUpdateTime.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run before subscribeQuotes, which sends _indexCodes in the snapshot request. With
	 * quotes disabled the list is left as it was, which is empty on the first resume. HSIF1 is
	 * added only when QuotePermissions.hasFuturesQuoteAccess() is true.
	 */
	private void refreshIndexCodes()
	{
		if (!BrokerSession.getInstance().isQuoteDisabled())
		{
			// Clearing first keeps repeated resumes from adding HSI and HSCEI twice.
			_indexCodes.clear();
			_indexCodes.add("HSI");
			_indexCodes.add("HSCEI");

			if (QuotePermissions.hasFuturesQuoteAccess())
			{
				_indexCodes.add("HSIF1");
			}

			// This call runs on every refresh with quotes enabled, whether or not HSIF1 was added
			// above.
			_indexBar.removeHsifRow();
		}
	}

	/**
	 * Sends nothing when quotes are disabled. In snapshot mode a single request carries
	 * _indexCodes and EXTRA_CODES. It goes through sendLists with the broker id and language when
	 * SessionManager has no pending update, and through sendDetailed, which adds the user id and
	 * session key, when one is pending. In streaming mode it sends command pairs instead.
	 */
	private void subscribeQuotes()
	{
		if (!BrokerSession.getInstance().isQuoteDisabled())
		{
			try
			{
				if (BrokerSession.getInstance().isSnapshotMode())
				{
					if (!SessionManager.getInstance().isUpdatePending())
					{
						CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), _indexCodes, EXTRA_CODES);
					}
					else
					{
						CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(), _indexCodes, EXTRA_CODES, false);
					}
				}
				else
				{
					// Each code goes out twice, first through sendIntCommand and then through
					// sendHandleCommand, with the same two bytes. The codes are the three values
					// that updateIndexFromPacket and updateIndexFromTrade switch on.
					CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 43, 1000000);
					CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 43, 1000000);

					CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 43, 1000006);
					CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 43, 1000006);

					// The third pair depends on the MT_INDEX_FUTURES entitlement here. The
					// snapshot list instead checks QuotePermissions.hasFuturesQuoteAccess in
					// refreshIndexCodes.
					if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES"))
					{
						CommandSender.getInstance().sendIntCommand((byte) 3, (byte) 43, 2000011);
						CommandSender.getInstance().sendHandleCommand((byte) 3, (byte) 43, 2000011);
					}
				}
			}
			catch (Exception e)
			{
				// A failure is only printed, so onResume and onTextResult carry on with the footer
				// and tabs.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the three keys in the parser's quote map and updates only the rows whose key is
	 * present. For example, a reply without HSIF1 refreshes just the HSI and HSCEI rows and leaves
	 * the third as it was.
	 */
	private void updateIndexes(GenericParser parser)
	{
		Quote index = (Quote) parser.getQuotes().get("HSI");

		if (index != null)
			_indexBar.updateHsi(index);

		index = (Quote) parser.getQuotes().get("HSCEI");

		if (index != null)
			_indexBar.updateHscei(index);

		index = (Quote) parser.getQuotes().get("HSIF1");

		if (index != null)
			_indexBar.updateHsif(index);
	}

	private void updateIndexFromPacket(QuotePacket packet)
	{
		// Routes on the value from beforeRead using the same three codes subscribed in
		// subscribeQuotes. Any other value is ignored.
		switch (packet.beforeRead())
		{
			case 1000000:
				_indexBar.setHsiIndex(packet);
				break;
			case 1000006:
				_indexBar.setHsceiIndex(packet);
				break;
			case 2000011:
				_indexBar.setHsifIndex(packet);
				break;
			default:
				break;
		}
	}

	/**
	 * Same routing as updateIndexFromPacket, but trade packets feed the bar's quote setters
	 * instead of its index setters.
	 */
	private void updateIndexFromTrade(TradePacket packet)
	{
		switch (packet.beforeRead())
		{
			case 1000000:
				_indexBar.setHsiQuote(packet);
				break;
			case 1000006:
				_indexBar.setHsceiQuote(packet);
				break;
			case 2000011:
				_indexBar.setHsifQuote(packet);
				break;
			default:
				break;
		}
	}

	/**
	 * Both empty pages share one tab and differ only in the message text set before switching.
	 */
	public void showEmptyHistory()
	{
		_emptyMessageText.setText(R.string.ipo_empty_application_history);
		_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_EMPTY");
	}

	public void showNoIpo()
	{
		_emptyMessageText.setText(R.string.no_ipo_available);
		_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_EMPTY");
	}

	public void showHistory()
	{
		// The history list is the top of that flow, so it offers no back.
		_historyBackButton.setVisibility(View.INVISIBLE);
		_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_APPLICATION_HISTORY");
	}

	public void showHistoryDetail(ContactDetails contactDetails)
	{
		// The detail page is registered here and unregistered again in onPauseContent.
		_historyDetailPage.register();
		_historyDetailPage.showRecord(contactDetails);
		_historyBackButton.setVisibility(View.VISIBLE);
		_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_APPLICATION_HISTORY_DETAIL");
	}

	/**
	 * Shows one IPO application step and records it as _currentStep, even when the step matches no
	 * case. The back button returns to _currentStep.prev. It is hidden on ACK and CANCEL,
	 * so no back is offered after acknowledgement or on the list.
	 */
	public void showStep(final Step targetStep)
	{
		// Each form step unsubscribes the other form controller before subscribing its own. Moving
		// between APPLY and CONFIRM therefore leaves only the visible one subscribed.
		switch (targetStep)
		{
			case APPLY:
				_confirmationController.unsubscribe();
				_subscriptionController.subscribe();
				_subscriptionController.loadSubscription();
				_applicationBackButton.setVisibility(View.VISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_SUBSCRIPTION");
				break;
			case CONFIRM:
				_subscriptionController.unsubscribe();
				_confirmationController.subscribe();
				_confirmationController.loadConfirmation();
				_applicationBackButton.setVisibility(View.VISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION");
				break;
			case PAYMENTS:
				_paymentsController.refresh();
				_applicationBackButton.setVisibility(View.VISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_PAYMENTS");
				break;
			case ACK:
				_ackController.subscribe();
				_ackController.fetchAcknowledgement();
				_applicationBackButton.setVisibility(View.INVISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_SUBSCRIPTION_ACK");
				break;
			case DETAIL:
				_detailPage.register();
				_detailPage.load();
				_applicationBackButton.setVisibility(View.VISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_DETAIL");
				break;
			case CANCEL:
				_applicationBackButton.setVisibility(View.INVISIBLE);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_APPLICATION");
				break;
			// All three terms steps share one tab, and _termsController picks the content from the
			// step it is given.
			case DECLARATION:
			case DISCLAIMER:
			case TERMS_AND_CONDITION:
				_applicationBackButton.setVisibility(View.VISIBLE);
				_termsController.showStep(targetStep);
				_ipoTabHost.setCurrentTabByTag("ITEM_ID_IPO_TERMS");
				break;
			default:
				break;
		}

		// Assigned after the switch, so the next back press uses this step's prev.
		_currentStep = targetStep;
	}

	@Override
	protected void initLayout()
	{
		_rootLayout = (RelativeLayout) findViewById(R.id.activity_ipo);

		// Main menu
		_mainMenuHandler = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));

		// Sub menu
		_subMenuController = new SubMenuController(this, (RelativeLayout) findViewById(R.id.layout_ipo_sub_menu_bar), this);

		// Title tab host
		_titleTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_title);
		// A TabHost not hosted by a TabActivity must have setup called before tabs are added.
		_titleTabHost.setup();

		// The title host uses three of the same tags as the content host, so onTabChanged can pass
		// a content tag straight through.
		TabHost.TabSpec spec = _titleTabHost.newTabSpec("ITEM_ID_IPO_APPLICATION");
		spec.setContent(R.id.layout_ipo_application_title);
		spec.setIndicator("ITEM_ID_IPO_APPLICATION");
		_titleTabHost.addTab(spec);

		spec = _titleTabHost.newTabSpec("ITEM_ID_IPO_TIMETABLE");
		spec.setContent(R.id.layout_ipo_timetable_title);
		spec.setIndicator("ITEM_ID_IPO_TIMETABLE");
		_titleTabHost.addTab(spec);

		spec = _titleTabHost.newTabSpec("ITEM_ID_IPO_APPLICATION_HISTORY");
		spec.setContent(R.id.layout_ipo_application_history_title);
		spec.setIndicator("ITEM_ID_IPO_APPLICATION_HISTORY");
		_titleTabHost.addTab(spec);

		// IPO tab host
		_ipoTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_ipo);
		_ipoTabHost.setup();

		// These tags are the strings that showStep, onTextResult and the show methods switch to.
		// The first tab added becomes the current tab.
		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_APPLICATION");
		spec.setContent(R.id.layout_ipo_list);
		spec.setIndicator("ITEM_ID_IPO_APPLICATION");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_TIMETABLE");
		spec.setContent(R.id.layout_ipo_timetable);
		spec.setIndicator("ITEM_ID_IPO_TIMETABLE");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_APPLICATION_HISTORY");
		spec.setContent(R.id.layout_ipo_application_history);
		spec.setIndicator("ITEM_ID_IPO_APPLICATION_HISTORY");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_LOGIN");
		spec.setContent(R.id.layout_ipo_login);
		spec.setIndicator("ITEM_ID_IPO_LOGIN");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_TERMS");
		spec.setContent(R.id.layout_ipo_terms);
		spec.setIndicator("ITEM_ID_IPO_TERMS");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_DETAIL");
		spec.setContent(R.id.layout_ipo_detail);
		spec.setIndicator("ITEM_ID_IPO_DETAIL");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_SUBSCRIPTION");
		spec.setContent(R.id.layout_ipo_subscription);
		spec.setIndicator("ITEM_ID_IPO_SUBSCRIPTION");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION");
		spec.setContent(R.id.layout_ipo_subscription_confirmation);
		spec.setIndicator("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_PAYMENTS");
		spec.setContent(R.id.layout_ipo_payments);
		spec.setIndicator("ITEM_ID_IPO_PAYMENTS");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_APPLICATION_HISTORY_DETAIL");
		spec.setContent(R.id.layout_ipo_application_history_detail);
		spec.setIndicator("ITEM_ID_IPO_APPLICATION_HISTORY_DETAIL");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_SUBSCRIPTION_ACK");
		spec.setContent(R.id.layout_ipo_subscription_ack);
		spec.setIndicator("ITEM_ID_IPO_SUBSCRIPTION_ACK");
		_ipoTabHost.addTab(spec);

		spec = _ipoTabHost.newTabSpec("ITEM_ID_IPO_EMPTY");
		spec.setContent(R.id.layout_ipo_empty);
		spec.setIndicator("ITEM_ID_IPO_EMPTY");
		_ipoTabHost.addTab(spec);

		// Registered once all tabs exist. From here on, each content tab switch also switches the
		// title host.
		_ipoTabHost.setOnTabChangedListener(this);

		// IPO list page
		_listPage = new IpoListPage(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO timetable page
		_timetablePage = new com.evvevik.bcm.stocktrading.ipo.ui.IpoTimetableController(this, (RelativeLayout) findViewById(R.id.layout_ipo_timetable_title), _ipoTabHost);

		// IPO application history page
		_historyPage = new IpoApplicationHistoryPage(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_history_title), _ipoTabHost);

		// IPO terms page
		_termsController = new IpoTermsController(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title));

		// IPO detail page
		_detailPage = new IpoDetailPage(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO subscription page
		_subscriptionController = new IpoSubscriptionController(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO confirmation page
		_confirmationController = new IpoConfirmationController(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO payments page
		_paymentsController = new IpoPaymentsController(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO application history detail page
		_historyDetailPage = new IpoApplicationDetailPage(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_history_title), _ipoTabHost);

		// IPO ack page
		_ackController = new IpoAckController(this, (RelativeLayout) findViewById(R.id.layout_ipo_application_title), _ipoTabHost);

		// IPO login
		_loginView = new IpoLoginView(this, sectionHeight);

		// Empty pages
		_emptyMessageText = (TextView) ((LinearLayout) findViewById(R.id.layout_ipo_empty)).findViewById(R.id.tv_ipo_empty_msg);

		// Manage titles
		RelativeLayout tmp = (RelativeLayout) findViewById(R.id.layout_ipo_application_title);
		// The application title's back button walks the step chain and its logo opens the trading
		// dialog. Both are routed through onClick.
		_applicationBackButton = (Button) tmp.findViewById(R.id.btn_back);
		_applicationLogo = (ImageView) tmp.findViewById(R.id.iv_logo);
		_applicationBackButton.setOnClickListener(this);
		_applicationLogo.setOnClickListener(this);

		// The timetable title gets only a logo listener here; no back button is looked up for it.
		_timetableLogo = (ImageView) ((RelativeLayout) findViewById(R.id.layout_ipo_timetable_title)).findViewById(R.id.iv_logo);

		tmp = (RelativeLayout) findViewById(R.id.layout_ipo_application_history_title);
		_historyBackButton = (Button) tmp.findViewById(R.id.btn_back);
		_historyLogo = (ImageView) tmp.findViewById(R.id.iv_logo);
		_historyBackButton.setOnClickListener(this);
		_historyLogo.setOnClickListener(this);

		_timetableLogo.setOnClickListener(this);

		// Index bar
		_indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));

		// Footer
		_snapshotFooter = (RelativeLayout) findViewById(R.id.layout_snapshot_footer);
		// Both footers register their disclaimer button and text. Each is tagged so onClick's
		// fallback branch can recognise it.
		setEvvevikDisclaimerButton((Button) _snapshotFooter.findViewById(R.id.btn_disclaimer));
		setEvvevikDisclaimerButton((TextView) _snapshotFooter.findViewById(R.id.tv_disclaimer));

		_snapshotDelayText = (TextView) findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		_snapshotUpdateTime = (TextView) findViewById(R.id.tv_snapshot_last_update_time);
		_streamingUpdateTime = (TextView) findViewById(R.id.tv_streaming_last_update_time);

		_streamingFooter = (RelativeLayout) findViewById(R.id.layout_streaming_footer);
		setEvvevikDisclaimerButton((Button) _streamingFooter.findViewById(R.id.btn_disclaimer));
		setEvvevikDisclaimerButton((TextView) _streamingFooter.findViewById(R.id.tv_disclaimer));
	}

	@Override
	public void onPriceUpdate(AppConfigParser parser)
	{
		super.onPriceUpdate(parser);

		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// getActiveNetworkInfo may return null when there is no network. The password tab
				// is enabled only with a connected network and a ready AppSettings; otherwise it
				// is disabled.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

				if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
					_loginView.setPasswordTabEnabled(AppSettings.getInstance().isReady());
				else
					_loginView.setPasswordTabEnabled(false);
			}
		});
	}

	@Override
	protected void refreshData()
	{
		// Snapshot mode registers only the settings listener. Streaming mode also registers the
		// clock, tariff and two index listeners, all keyed by byte 43, the same byte the streaming
		// commands use. onPauseContent removes the same set.
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().addSettingsListener(this);
		}
		else
		{
			ClockManager.getInstance().addListener((byte) 43, this);
			MessageDispatcher.getInstance().register((byte) 43, (TariffListener) this);
			EventDispatcher.getInstance().addSettingsListener(this);
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 43), (IndexListener) this);
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 43), (IndexUpdater) this);
		}

		_indexBar.onResume();
	}

	@Override
	protected void onPauseContent()
	{
		// Mirrors refreshData for each mode, so each registration made there has a matching
		// removal here.
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().removeSettingsListener(this);
		}
		else
		{
			EventDispatcher.getInstance().removeSettingsListener(this);
			ClockManager.getInstance().removeListener((byte) 43);
			MessageDispatcher.getInstance().unregisterTariffListener((byte) 43);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI((byte) 43);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 43));
		}

		// The page listeners are released in both modes, whichever ones happen to be registered.
		_historyDetailPage.unregister();
		_loginView.unregister();
		_listPage.unregister();
		_historyPage.unregister();
		_detailPage.unregister();
		_ackController.unsubscribe();
		_subscriptionController.unsubscribe();
		_confirmationController.unsubscribe();
		_indexBar.onPause();
	}

	/**
	 * The tag set here is the one onClick compares against to open the generic dialog.
	 */
	public void setEvvevikDisclaimerButton(View view)
	{
		view.setOnClickListener(this);
		view.setTag("EVVEVIK_DISCLAIMER");
		view.setOnClickListener(this);
	}

	/**
	 * Posts to _handler, so it may be called from any thread. The code has ".HK" removed, is
	 * parsed as an int and is formatted with stock_code_formatter. For example, "700.HK" becomes
	 * 700 before formatting. Non-numeric text such as "ABC.HK" makes parseInt throw inside the
	 * Runnable.
	 */
	public void openIpoDetail(final String stockCode)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE", getResources().getString(R.string.stock_code_formatter, Integer.parseInt(stockCode.replace(".HK", ""))));
				// The code is stored in the activity intent and the application sub-menu tab is
				// selected before the DETAIL step is shown.
				_subMenuController.selectTabByTag("ITEM_ID_IPO_APPLICATION");
				showStep(Step.DETAIL);
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		// The checks run in order: history back, any logo, application back, then the tag. A view
		// with none of these and no tag does nothing.
		if (view.equals(_historyBackButton))
		{
			showHistory();
		}
		else if (view.equals(_applicationLogo) || view.equals(_historyLogo) || view.equals(_timetableLogo))
		{
			showTradingDialog();
		}
		else if (view.equals(_applicationBackButton))
		{
			showStep(_currentStep.prev);
		}
		else
		{
			Object tagObject = view.getTag();
			if (tagObject != null)
			{
				if ("EVVEVIK_DISCLAIMER".equals(tagObject))
				{
					showGenericDialog();
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Releases the login view and makes its banner unclickable whenever the activity pauses,
		// separately from onPauseContent.
		super.onPause();
		_loginView.release();
		_loginView.setBannerClickable(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// for stream the index bar
		refreshIndexCodes();
		subscribeQuotes();

		updateFooterVisibility();

		if (BrokerSession.getInstance().isSnapshotMode())
		{
			// Nothing to do
		}
		else
		{
			// A null MAIN record counts as open. Only a fifth value of DC or NO marks the market
			// closed and shows the close text; otherwise the time text is cleared.
			BasicRecord tariffRecord = ClockManager.getInstance().getQuote("MAIN");

			if (tariffRecord != null && ("DC".equals(tariffRecord.getFifthValue())
							|| "NO".equals(tariffRecord.getFifthValue())))
			{
				_marketClosed = true;
				_streamingUpdateTime.setText(R.string.hk_market_close);
			}
			else
			{
				_marketClosed = false;
				_streamingUpdateTime.setText("");
			}
		}

		// get the preset tab
		String tmp = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");

		// The preset tab is used once: removing the extra makes the next resume fall back to the
		// application tab.
		if (tmp != null)
		{
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
			_subMenuController.showTab(tmp);
		}
		else
			_subMenuController.showTab("ITEM_ID_IPO_APPLICATION");

		// With an update pending the login view is unregistered. Otherwise it is registered, and
		// the phone-state permission is requested if it is not granted yet.
		if (SessionManager.getInstance().isUpdatePending())
		{
			_loginView.unregister();
		}
		else
		{
			_loginView.register();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && _permissionRequested.compareAndSet(false, true))
			{
				ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 0);
			}
		}
	}

	@Override
	public void onTabChanged(String tag)
	{
		// Only the login tab refreshes its banner on each switch.
		if ("ITEM_ID_IPO_LOGIN".equals(tag))
		{
			_loginView.refreshBanner();
		}

		_titleTabHost.setCurrentTabByTag(tag);
	}

	@Override
	protected void onDestroy()
	{
		// Tears down the terms controller and the timetable page, and dismisses the dialog if one
		// is held.
		super.onDestroy();
		_termsController.destroy();
		_timetablePage.release();

		if (_termsDialog != null)
		{
			_termsDialog.dismiss();
			_termsDialog = null;
		}
	}

	@Override
	public void onTariff(final BasicRecord tariffRecord)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Unlike onResume, this also requires the fourth value to be MAIN. For example,
				// ("MAIN", "DC") marks the market closed, while any other record marks it open and
				// leaves the text for the next onDate call to replace.
				if ("MAIN".equals(tariffRecord.getFourthValue()) && ("DC".equals(tariffRecord.getFifthValue())
								|| "NO".equals(tariffRecord.getFifthValue())))
				{
					_marketClosed = true;
					_streamingUpdateTime.setText(R.string.hk_market_close);
				}
				else
				{
					_marketClosed = false;
				}
			}
		});
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onDate(final Calendar calendar)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The clock time is written only while the market is open, so the close text stays
				// visible after a close.
				if (!_marketClosed)
				{
					_streamingUpdateTime.setText(DateFormats.timeFormat.format(calendar.getTime()));
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 0 is the one onResume uses for the phone-state permission.
		switch (requestCode)
		{
			case 0:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
				}

				return;
			}
		}
	}

	@Override
	public void onTextResult(String tag)
	{
		// Every tab pick resubscribes quotes and resets the footer. The list page is unregistered
		// first, so it is registered again only when the application tab loads its list.
		subscribeQuotes();

		updateFooterVisibility();

		_listPage.unregister();

		if ("ITEM_ID_IPO_APPLICATION".equals(tag))
		{
			_titleTabHost.setCurrentTabByTag(tag);

			// When SessionManager reports no pending update, the tag is swapped for the login tab
			// and the return tab is remembered. The title host still shows the requested tab, for
			// example application above login content.
			if (!SessionManager.getInstance().isUpdatePending())
			{
				tag = "ITEM_ID_IPO_LOGIN";
				_loginReturnTab = "ITEM_ID_IPO_APPLICATION";
			}
			else
			{
				_applicationBackButton.setVisibility(View.INVISIBLE);
				_listPage.register();
				_listPage.requestList();
			}
		}
		else if ("ITEM_ID_IPO_TIMETABLE".equals(tag))
		{
			// The timetable needs no login. It reveals the times hidden by updateFooterVisibility
			// just above.
			showStreamingTimes();
			_timetablePage.loadTimetable();
		}
		else if ("ITEM_ID_IPO_APPLICATION_HISTORY".equals(tag))
		{
			_titleTabHost.setCurrentTabByTag(tag);

			if (!SessionManager.getInstance().isUpdatePending())
			{
				tag = "ITEM_ID_IPO_LOGIN";
				_loginReturnTab = "ITEM_ID_IPO_APPLICATION_HISTORY";
			}
			else
			{
				_historyBackButton.setVisibility(View.INVISIBLE);
				_historyPage.register();
				_historyPage.load();
			}
		}

		if ("ITEM_ID_IPO_LOGIN".equals(tag))
		{
			// A login from this tab comes back to the tab that asked for it.
			getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE", String.valueOf(MenuRegistry.MENU_ID_IPO));
			getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE", _loginReturnTab);
		}

		// The final tag may be the login tab instead of the one picked. Any unrecognised tag is
		// passed through unchanged.
		_ipoTabHost.setCurrentTabByTag(tag);
	}

	@Override
	public void onEvent(final QuotePacket packet)
	{
		// Packets arrive on the listener's thread and are handed to the main thread before the bar
		// is touched.
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				updateIndexFromPacket(packet);
			}
		});
	}

	@Override
	public void onEvent(final TradePacket packet)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				updateIndexFromTrade(packet);
			}
		});
	}

	@Override
	public void onOrder(final GenericParser parser)
	{
		// The parsed quote map is applied on the main thread through updateIndexes.
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				updateIndexes(parser);
			}
		});
	}

	/**
	 * Moves the hint from half to a quarter of the screen height over 1500 ms, e.g. 960 to 480 px
	 * on a 1920 px screen. The view is attached on start and removed on end.
	 */
	public void showFingerHint()
	{
		final AnimatorSet animation = new AnimatorSet();
		animation.play(ObjectAnimator.ofFloat(_fingerHint, "translationY", new float[]{ getResources().getDisplayMetrics().heightPixels / 2, getResources().getDisplayMetrics().heightPixels / 4 })
						.setDuration(1500L));
		// The hint is added to the layout while animating and removed afterwards
		animation.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animFinger)
			{
				// Removing the view here puts getParent back to null, which lets the next
				// showFingerHint call start again. A cancelled Animator also reports its end, so
				// the hint is removed then too.
				_rootLayout.removeView(_fingerHint);
			}

			@Override
			public void onAnimationCancel(Animator animFinger)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animFinger)
			{
			}

			@Override
			public void onAnimationStart(Animator animFinger)
			{
				// Attaches the hint only when it has no parent, so the same view is never added
				// twice.
				if (_fingerHint.getParent() == null)
					_rootLayout.addView(_fingerHint, _fingerLayoutParams);
			}
		});

		// A call made while the hint is still attached does nothing, so animations do not overlap.
		if (_fingerHint.getParent() == null)
			animation.start();
	}
}
