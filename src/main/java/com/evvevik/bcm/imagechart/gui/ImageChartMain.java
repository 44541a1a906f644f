/*
 * Hosts a full-screen chart whose background is a bitmap fetched through ChartDispatcher, with a
 * header and footer of market, period and code controls and four overlay panels. onResume picks
 * the layout from ChartSettings.getLogScale(), builds the panels and binds the views, sets
 * requestId, registers this activity and chartCallback with the two callback hubs under that key,
 * and sends the first request; onPause recycles the bitmap and unregisters. Button clicks, keypad
 * entries and panel selections write into the shared ChartSettings singleton and then resend the
 * request, while a loading dialog stays up until onImageReady or a failure hides it. Opening any
 * overlay panel closes the other three, and three of the four shown-flags survive while the header
 * is hidden, so a tap on the chart can bring those panels back.
 */
package com.evvevik.bcm.imagechart.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.bcm.imagechart.gui.listeners.ByteSelectListener;
import com.evvevik.bcm.imagechart.gui.listeners.ChartSelectionListener;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.imagechart.gui.tables.ChartTables;
import com.evvevik.bcm.imagechart.gui.ui.keypad.KeypadDialog.Key;
import com.evvevik.bcm.imagechart.gui.ui.keypad.dialog.IntegerKeypadDialog;
import com.evvevik.bcm.imagechart.gui.ui.keypad.listener.KeypadListener;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.imagechart.dispatch.BitmapCallbackHub;
import com.evvevik.imagechart.dispatch.ChartCallbackHub;
import com.evvevik.imagechart.dispatch.ChartDispatcher;
import com.evvevik.imagechart.error.MissingParameterException;
import com.evvevik.imagechart.listener.BitmapCallback;
import com.evvevik.imagechart.listener.ChartCallback;
import com.evvevik.imagechart.res.R;

import java.util.Locale;

public class ImageChartMain extends Activity implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener, ByteSelectListener,
		ChartSelectionListener, KeypadListener, BitmapCallback {

	/**
	 * Overlay panels, created anew on each onResume by createPanels; each is added to and removed
	 * from chartLayout by its own show/hide pair.
	 */
	private ChartSettingsPanel periodBar = null;
	private ParamSettingPage sidePanel = null;

	/**
	 * Shared by the period bar and the side panel; only one of the two is on screen at a time,
	 * because showing either one closes the other.
	 */
	private RelativeLayout.LayoutParams topRightParams = null;

	private IndexMenu quotePanel = null;
	private RelativeLayout.LayoutParams wideRightParams = null;

	private DisclaimerOverlay menuPanel = null;
	private RelativeLayout.LayoutParams chartParams = null;

	private RelativeLayout chartLayout = null;
	private RelativeLayout chartHeaderLayout = null;
	private RelativeLayout chartFooterLayout = null;
	private EditText codeInput = null;

	private Button quoteButton = null;
	private Button evvevikIconButton = null;
	private Button hsiButton = null;
	private Button hsceiButton = null;
	private Button hsifButton = null;
	private Button sseAButton = null;
	private Button sse380Button = null;
	private Button sse180Button = null;

	private Button oneDayButton = null;
	private Button fiveDayButton = null;
	private Button oneMonthButton = null;
	private Button threeMonthButton = null;
	private Button sixMonthButton = null;
	private Button oneYearButton = null;
	private Button threeYearButton = null;

	private Button indexButton = null;
	private Button settingButton = null;
	private Button exitButton = null;

	private Handler uiHandler = null;

	/**
	 * Current chart image set as chartLayout's background; its bitmap is recycled before it is
	 * replaced and again in onPause.
	 */
	private BitmapDrawable chartDrawable = null;
	private DisplayMetrics displayMetrics = null;

	private ProgressDialog loadingDialog = null;

	/**
	 * Key under which this activity and chartCallback are registered with the hubs. It is -1 until
	 * initDisplay sets it, so registerListener must run after initDisplay, and onPause removes the
	 * listeners by the same key.
	 */
	private byte requestId = -1;
	/**
	 * Whether the header and footer are visible; toggled by taps on chartLayout and forced to
	 * false after each request started from a button or the keypad.
	 */
	private boolean panelsVisible = false;
	/**
	 * Which panels the user has open. settingsShown, indexShown and sidePanelShown keep their
	 * values while the header is hidden, so the panels can be re-added when it returns, while
	 * menuShown is cleared on hiding.
	 */
	private boolean settingsShown = false;
	private boolean indexShown = false;
	private boolean menuShown = false;
	private boolean sidePanelShown = false;

	/**
	 * Non-null only while a keypad popup is open; dismissInputPopup resets it.
	 */
	private IntegerKeypadDialog inputPopup = null;
	private TextView marketLabel = null;

	/**
	 * Setting the parameter to null changes only the local copy, so the method returns null after
	 * dismissing and the caller assigns the result back to its field; a null dialog is returned
	 * unchanged.
	 */
	private ProgressDialog dismissDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Must run before registerListener and sendChartRequest: the first reads requestId, which gets
	 * its value here, and the second reads widthPixels and heightPixels from displayMetrics.
	 */
	private void initDisplay() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		requestId = 126;
		initLayoutParams();
		initHandler();
	}

	private void recycleViews(View v) {
		// Clearing the callback stops the background drawable from keeping a reference back to the
		// view.
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		// Children are visited before removeAllViews, because after removal getChildCount returns
		// zero and the loop would skip them.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleViews(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		} else if (v instanceof ImageView) {
			((ImageView) v).setImageBitmap(null);
		}
	}

	/**
	 * Loads the correct language based on what was selected in the settings
	 */
	private void applyLanguage(String language) {
		// "1" selects traditional Chinese and "2" simplified Chinese; any other string falls back
		// to English.
		if (language.equals("1"))
			setLocale(Locale.TRADITIONAL_CHINESE, this);
		else if (language.equals("2"))
			setLocale(Locale.SIMPLIFIED_CHINESE, this);
		else
			setLocale(Locale.ENGLISH, this);
	}

	/**
	 * Method to update locale
	 * 
	 * @param locale
	 *            the designated locale
	 * @param parent
	 *            the parent activity
	 */
	private void setLocale(Locale locale, Activity parent) {
		// Both the JVM default and the resources configuration are updated, so Locale-based
		// formatting and getText lookups agree. Views inflated before this call keep their old
		// strings, which is why onResume calls it before setContentView.
		Locale.setDefault(locale);

		Configuration config = parent.getResources().getConfiguration();
		config.locale = locale;

		parent.getResources().updateConfiguration(config, null);
	}

	/**
	 * Shows or hides the header and footer panels based on the input flag
	 * 
	 * @param visible
	 *            the panel visibility
	 */
	private void setPanelsVisible(boolean visible) {
		if (visible) {
			chartHeaderLayout.setVisibility(View.VISIBLE);
			chartFooterLayout.setVisibility(View.VISIBLE);
		} else {
			chartHeaderLayout.setVisibility(View.GONE);
			chartFooterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize a new UI Handler
	 */
	private void initHandler() {
		// Created during onResume on the main thread, so runnables posted from the chart and
		// bitmap callbacks run there.
		uiHandler = new Handler();
	}

	/**
	 * Sets whether to show the period bar
	 */
	private void setPeriodBarShown(boolean show) {
		// Each open rival panel has its flag cleared before its setter is called, so that setter
		// takes its hide branch and does not recurse back here; the flag of the panel being shown
		// is set by the caller.
		if (show) {
			if (indexShown) {
				indexShown = false;
				setQuotePanelShown(indexShown);
			}

			if (menuShown) {
				menuShown = false;
				setMenuPanelShown(menuShown);
			}

			if (sidePanelShown) {
				sidePanelShown = false;
				setSidePanelShown(sidePanelShown);
			}

			showPeriodBar();
		} else {
			hidePeriodBar();
		}
	}

	/**
	 * Display the period bar
	 */
	private void showPeriodBar() {
		// addView throws IllegalStateException when the view already has a parent, so showing the
		// bar while it is attached is swallowed and changes nothing.
		try {
			chartLayout.addView(periodBar.getView(), topRightParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Hide the period bar
	 */
	private void hidePeriodBar() {
		// removeView on a view that is not a child has no effect, so hiding twice is allowed.
		try {
			chartLayout.removeView(periodBar.getView());
		} catch (Exception ex) {
		}
	}

	/**
	 * Initialize the LayoutParams
	 */
	private void initLayoutParams() {
		// this param is for the period bar and sidePanel
		topRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are converted from dp to pixels and truncated by the int cast; at a density of
		// 2.0 the 40 dp top margin becomes 80 px and the 34 dp right margin 68 px.
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRightParams.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		topRightParams.rightMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
						.getDisplayMetrics());

		// this param is for the quote panel
		wideRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Same top offset as topRightParams but a wider 70 dp right margin, 140 px at density 2.0.
		wideRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wideRightParams.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		wideRightParams.rightMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
						.getDisplayMetrics());

		// this param is for the menu panel
		chartParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 340, getResources()
						.getDisplayMetrics()), (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
						getResources().getDisplayMetrics()));
		// Unlike the other two, this one has a fixed size: 340 by 320 dp, which is 680 by 640 px
		// at density 2.0, anchored to the bottom-left corner 40 dp up and 10 dp in.
		chartParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		chartParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		chartParams.bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		chartParams.leftMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
	}

	/**
	 * Sets whether to show the quote panel
	 */
	private void setQuotePanelShown(boolean show) {
		// Same exclusion rule as setPeriodBarShown: the three other panels are closed first, each
		// with its flag cleared before its setter runs.
		if (show) {
			if (settingsShown) {
				settingsShown = false;
				setPeriodBarShown(settingsShown);
			}

			if (menuShown) {
				menuShown = false;
				setMenuPanelShown(false);
			}

			if (sidePanelShown) {
				sidePanelShown = false;
				setSidePanelShown(sidePanelShown);
			}

			showQuotePanel();
		} else {
			hideQuotePanel();
		}
	}

	/**
	 * Initialize all the UI components
	 */
	private void initComponents() {
		// Panels are created before the views are bound; both steps run on every onResume after
		// setContentView and replace the previous objects.
		createPanels();
		bindViews();
	}

	/**
	 * Sets whether to show the menu panel
	 */
	private void setMenuPanelShown(boolean show) {
		// Closes the quote panel, period bar and side panel first, in that order, each with its
		// flag cleared beforehand.
		if (show) {
			if (indexShown) {
				indexShown = false;
				setQuotePanelShown(indexShown);
			}

			if (settingsShown) {
				settingsShown = false;
				setPeriodBarShown(settingsShown);
			}

			if (sidePanelShown) {
				sidePanelShown = false;
				setSidePanelShown(sidePanelShown);
			}

			showMenuPanel();
		} else {
			hideMenuPanel();
		}
	}

	/**
	 * Create the panels shown over the chart
	 */
	private void createPanels() {
		// New panel instances are made each time, so their internal state does not carry across
		// onResume calls; persistent choices live in ChartSettings.
		quotePanel = new IndexMenu(this, this);
		periodBar = new ChartSettingsPanel(this, this, this);
		menuPanel = new DisclaimerOverlay(this);
		sidePanel = new ParamSettingPage(this, this, this);
	}

	/**
	 * Hide the menu panel
	 */
	private void hideMenuPanel() {
		try {
			chartLayout.removeView(menuPanel.getView());
		} catch (Exception ex) {
		}
	}

	/**
	 * Display the menu panel
	 */
	private void showMenuPanel() {
		// The menu panel uses the fixed-size chartParams at the bottom left, unlike the other
		// three panels, which anchor to the top right.
		try {
			chartLayout.addView(menuPanel.getView(), chartParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Hide the quote panel
	 */
	private void hideQuotePanel() {
		try {
			chartLayout.removeView(quotePanel.getView());
		} catch (Exception ex) {
		}
	}

	/**
	 * Display the quote panel
	 */
	private void showQuotePanel() {
		try {
			chartLayout.addView(quotePanel.getView(), wideRightParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets whether to show the sidePanel
	 */
	private void setSidePanelShown(boolean show) {
		// Same exclusion rule as the other panel setters, closing the quote panel, period bar and
		// menu.
		if (show) {
			if (indexShown) {
				indexShown = false;
				setQuotePanelShown(indexShown);
			}

			if (settingsShown) {
				settingsShown = false;
				setPeriodBarShown(settingsShown);
			}

			if (menuShown) {
				menuShown = false;
				setMenuPanelShown(menuShown);
			}

			showSidePanel();
		} else {
			hideSidePanel();
		}
	}

	/**
	 * Hide the sidePanel panel
	 */
	private void hideSidePanel() {
		try {
			chartLayout.removeView(sidePanel.getView());
		} catch (Exception ex) {
		}
	}

	/**
	 * Display the sidePanel
	 */
	private void showSidePanel() {
		try {
			// Shares topRightParams with the period bar, which setSidePanelShown has already
			// removed when showing.
			chartLayout.addView(sidePanel.getView(), topRightParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Bind the UI components to the activity instance
	 */
	private void bindViews() {
		// market label
		marketLabel = (TextView) findViewById(R.id.tv_market);
		codeInput = (EditText) findViewById(R.id.code_input_edittext);

		// getLogScale chooses the market branch. True binds the three SSE buttons and a six-digit
		// code filter with "600000" as the fallback code; false binds the three HK buttons and a
		// five-digit filter with "02356". The other branch's buttons stay null, so the equals
		// checks against them in onClick never match.
		if (ChartSettings.getInstance().getLogScale()) {
			// sse
			marketLabel.setText(R.string.shanghai_a_short);
			codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
			// A stored stock code wins over the default, so the field shows the last code saved in
			// settings.
			if (ChartSettings.getInstance().getStockCode() != null) {
				codeInput.setText(ChartSettings.getInstance().getStockCode());
			} else {
				codeInput.setText("600000");
			}

			sseAButton = (Button) findViewById(R.id.sse_a_button);
			sseAButton.setOnClickListener(this);
			sse380Button = (Button) findViewById(R.id.sse_380_button);
			sse380Button.setOnClickListener(this);
			sse180Button = (Button) findViewById(R.id.sse_180_button);
			sse180Button.setOnClickListener(this);
		} else {
			marketLabel.setText(R.string.hong_kong_short);
			codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					5) });
			if (ChartSettings.getInstance().getIndexCode() != null) {
				codeInput.setText(ChartSettings.getInstance().getIndexCode());
			} else {
				codeInput.setText("02356");
			}

			hsiButton = (Button) findViewById(R.id.hsi_button);
			hsiButton.setOnClickListener(this);
			hsceiButton = (Button) findViewById(R.id.hscei_button);
			hsceiButton.setOnClickListener(this);
			hsifButton = (Button) findViewById(R.id.hsif_button);
			hsifButton.setOnClickListener(this);
		}

		// TYPE_NULL keeps the soft keyboard from opening; entry goes through the keypad popup that
		// onTouch opens on ACTION_DOWN.
		codeInput.setInputType(InputType.TYPE_NULL);
		codeInput.setOnTouchListener(this);
		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
		quoteButton = (Button) findViewById(R.id.quote_button);
		quoteButton.setOnClickListener(this);

		settingButton = (Button) findViewById(R.id.setting_button);
		settingButton.setOnClickListener(this);

		indexButton = (Button) findViewById(R.id.index_button);
		indexButton.setOnClickListener(this);

		evvevikIconButton = (Button) findViewById(R.id.evvevik_icon_button);
		evvevikIconButton.setOnClickListener(this);

		chartLayout = (RelativeLayout) findViewById(R.id.chart_layout);
		chartLayout.setOnTouchListener(this);

		chartHeaderLayout = (RelativeLayout) findViewById(R.id.chart_header_layout);
		// Alpha 180 of 255 leaves the header about 70 percent opaque over the chart.
		chartHeaderLayout.getBackground().setAlpha(180);
		chartHeaderLayout.setOnTouchListener(this);

		chartFooterLayout = (RelativeLayout) findViewById(R.id.chart_footer_layout);
		chartFooterLayout.getBackground().setAlpha(180);
		chartFooterLayout.setOnTouchListener(this);

		oneDayButton = (Button) findViewById(R.id.one_day_button);
		oneDayButton.setOnClickListener(this);
		fiveDayButton = (Button) findViewById(R.id.five_day_button);
		fiveDayButton.setOnClickListener(this);
		oneMonthButton = (Button) findViewById(R.id.one_month_button);
		oneMonthButton.setOnClickListener(this);
		threeMonthButton = (Button) findViewById(R.id.three_month_button);
		threeMonthButton.setOnClickListener(this);
		sixMonthButton = (Button) findViewById(R.id.six_month_button);
		sixMonthButton.setOnClickListener(this);
		oneYearButton = (Button) findViewById(R.id.one_year_button);
		oneYearButton.setOnClickListener(this);
		threeYearButton = (Button) findViewById(R.id.three_year_button);
		threeYearButton.setOnClickListener(this);
	}

	/**
	 * Register the images/bitmaps callback and the chart error callback
	 */
	private void registerListener() {
		// Both hubs key their listeners by requestId; the bitmap hub gets the activity itself, the
		// chart hub gets the separate chartCallback object.
		BitmapCallbackHub.getInstance().addListener(requestId, this);
		ChartCallbackHub.getInstance().addListener(requestId, chartCallback);
	}

	/**
	 * Requests a chart image for the current code and settings
	 */
	private synchronized void sendChartRequest() {
		// The code comes from the stock slot when getLogScale is true and from the index slot
		// otherwise, matching where onClick stores it; the last argument adds "SH" only in the
		// stock case.
		String code = null;
		if (ChartSettings.getInstance().getLogScale()) {
			code = ChartSettings.getInstance().getStockCode();
		} else {
			code = ChartSettings.getInstance().getIndexCode();
		}

		try {
			// The first argument, 10, is the request type that onImageReady checks before
			// replacing the background; the screen's pixel width and height from displayMetrics
			// are passed along.
			ChartDispatcher.getInstance().requestChart(
					(byte) 10,
					(byte) 1,
					ChartSettings.getInstance().getShowGrid(),
					code,
					ChartSettings.getInstance().getMainIndicatorType(),
					ChartSettings.getInstance().getSubIndicatorType(),
					ChartSettings.getInstance().getPeriod(),
					displayMetrics.widthPixels,
					displayMetrics.heightPixels,
					ChartSettings.getInstance().getTimeRange(),
					ChartSettings.getInstance().getChartType(),
					ChartSettings.getInstance().getKlineType(),
					ChartSettings.getInstance().getAdjustType(),
					ChartSettings.getInstance().getCursorMode(),
					ChartSettings.getInstance().getHighlightOn(),
					ChartSettings.getInstance().getPageSize(),
					ChartSettings.getInstance().getDefaultScaleOptions(),
					ChartSettings.getInstance().getDefaultIndicatorOptions(),
					ChartSettings.getInstance().getSortOrder(),
					1.0F,
					15,
					ChartSettings.getInstance().getLogScale() ? "SH" : null);
		} catch (MissingParameterException e) {
			// With no request in flight no callback will arrive, so the dialog the caller opened
			// is closed here.
			hideLoading();
		}
	}

	/**
	 * Shows the loading dialog, requests a new chart image and hides the
	 * panels
	 */
	private synchronized void refreshChart() {
		// The dialog is opened before the request so that a MissingParameterException, which calls
		// hideLoading, can close it.
		showLoading();
		sendChartRequest();

		// With panelsVisible forced to false, only the hide branches below run. An open period
		// bar, quote panel or side panel is removed but keeps its flag, so a later tap on the
		// chart can re-add it; the menu flag is cleared and the menu stays closed.
		panelsVisible = false;
		setPanelsVisible(panelsVisible);
		if (!panelsVisible) {
			if (settingsShown) {
				setPeriodBarShown(false);
			}
		} else {
			if (settingsShown) {
				setPeriodBarShown(true);
			}
		}

		if (!panelsVisible) {
			if (indexShown) {
				setQuotePanelShown(false);
			}
		} else {
			if (indexShown) {
				setQuotePanelShown(true);
			}
		}

		if (!panelsVisible) {
			if (menuShown) {
				menuShown = false;
				setMenuPanelShown(false);
			}
		}

		if (!panelsVisible) {
			if (sidePanelShown) {
				setSidePanelShown(false);
			}
		} else {
			if (sidePanelShown) {
				setSidePanelShown(true);
			}
		}

		dismissInputPopup();
	}

	/**
	 * Dismisses the index/stock input popup and resets the variable to null
	 */
	private void dismissInputPopup() {
		// The reference is cleared only after a successful dismiss; if dismiss throws, the popup
		// stays referenced and the next call tries again.
		if (inputPopup != null) {
			try {
				inputPopup.dismiss();
				inputPopup = null;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Shows the popup that allows for user input of an index/stock code
	 */
	@SuppressLint("RtlHardcoded")
	private void showInputPopup() {
		// The maximum length mirrors the input filter from bindViews, six digits or five. The last
		// two arguments come from the screen size: on a 1080 by 1920 display they are 1080*2/5 =
		// 432 and 1920 - 76.8 = 1843.2, truncated to 1843.
		inputPopup = new IntegerKeypadDialog(
				this,
				codeInput,
				this,
				R.string.please_input_stock_code,
				false,
				ChartSettings.getInstance().getLogScale() ? 6 : 5,
				(Gravity.LEFT | Gravity.CENTER_VERTICAL),
				(getResources().getDisplayMetrics().widthPixels * 2 / 5),
				(int) ((getResources().getDisplayMetrics().heightPixels) - (getResources()
						.getDisplayMetrics().heightPixels * 0.04)));
		inputPopup.show();
	}

	/**
	 * Clear the code input field
	 */
	private void clearInput() {
		// Called on touch before the popup opens, so each entry starts from an empty field.
		codeInput.getEditableText().clear();
	}

	/**
	 * Shows an animated progress dialog to the user
	 */
	private void showLoading() {
		// At most one dialog exists at a time, so a second call while one is open does nothing. If
		// construction or show throws, the field stays null and the next call tries again.
		if (loadingDialog == null) {
			try {
				loadingDialog = new ProgressDialog(this,
						R.style.progress_dialog);
				loadingDialog.setTitle(null);
				loadingDialog.setMessage(getText(R.string.loading_chart_message));
				loadingDialog.setIndeterminate(true);
				// Not cancelable, so it stays until hideLoading runs from onImageReady,
				// onChartFailed or a request that could not be sent.
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} catch (Exception ex) {
				loadingDialog = null;
			}
		}
	}

	/**
	 * Dismisses the progress dialog
	 */
	private void hideLoading() {
		if (loadingDialog != null) {
			try {
				// dismissDialog returns null, which clears the field so that showLoading can
				// create a new dialog.
				loadingDialog = dismissDialog(loadingDialog);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Checks whether an index or stock code that was input is valid
	 * 
	 * @return validity status
	 */
	private synchronized boolean validateInput() {
		// Only the five-digit mode is checked; in the other mode the result is always true. An
		// empty field, or a value parsing to zero such as "00000", shows a toast and returns
		// false.
		boolean state = true;

		if (!ChartSettings.getInstance().getLogScale()) {
			if (codeInput.getText().length() <= 0) {
				Toast.makeText(this,
						getText(R.string.invalid_stock_code_message)
								.toString(), Toast.LENGTH_LONG).show();
				state = false;
			} else if (Integer.valueOf(codeInput.getText().toString()) == 0) {
				Toast.makeText(this,
						getText(R.string.invalid_stock_code_message)
								.toString(), Toast.LENGTH_LONG).show();
				state = false;
			}
		}

		return state;

	}

	// ===== callbacks ====================================
	@Override
	public void onByteSelected(byte type) {
		// Type 3 closes the quote panel and refills the field from settings; in stock mode it
		// shows the name mapped from the stock code rather than the code. Every type, 3 or not,
		// then shows the loading dialog and sends a new request.
		if (type == 3) {
			indexShown = false;
			setQuotePanelShown(indexShown);
			if (ChartSettings.getInstance().getLogScale()) {
				codeInput.setText(ChartTables.indexCodeToName
						.get(ChartSettings.getInstance().getStockCode()));
			} else {
				codeInput.setText(ChartSettings.getInstance().getIndexCode());
			}
		}

		showLoading();
		this.sendChartRequest();
	}

	@Override
	public void onImageReady(final byte reqType, byte subtype, String message,
			final Bitmap image) {
		// Posted through uiHandler so the view changes run on the main thread whatever thread the
		// hub calls from.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only replies of type 10, the type sendChartRequest asks for, change the chart;
				// other replies leave the loading dialog open.
				if (reqType == 10) {
					if (chartDrawable != null && chartDrawable.getBitmap() != null
							&& !chartDrawable.getBitmap().isRecycled()) {
						try {
							// The background is detached before the old bitmap is recycled so
							// chartLayout never draws a recycled bitmap; the isRecycled check
							// skips a bitmap that onPause has already recycled.
							chartLayout.setBackgroundDrawable(null);
							chartDrawable.getBitmap().recycle();
						} catch (Throwable t) {
						}
					}
					// The new image becomes the background and is kept in chartDrawable so the
					// next reply or onPause can recycle it.
					chartDrawable = new BitmapDrawable(getResources(), image);
					chartLayout.setBackgroundDrawable(chartDrawable);
					hideLoading();
				}
			}
		});
	}

	/**
	 * A failed chart request (ChartImageTask: connect timeout, read timeout, or an HTTP status or
	 * error code) closes the loading dialog and tells the user. Called off the main thread.
	 */
	private void onChartFailed() {
		// Posted like onImageReady, so the dialog and toast are handled on the main thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				Toast.makeText(ImageChartMain.this, getText(R.string.chart_load_failed_message)
						.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Receives the chart errors. A separate object, because ChartCallback.onStart would override
	 * the activity's own onStart.
	 */
	private final ChartCallback chartCallback = new ChartCallback() {
		@Override
		public void onStart() {
			// All three hooks call onChartFailed, so any of them closes the loading dialog and
			// shows the failure toast.
			onChartFailed();
		}

		@Override
		public void onProgress(int fraction) {
			onChartFailed();
		}

		@Override
		public void onComplete() {
			onChartFailed();
		}
	};

	@Override
	public void onKeyEntered(View target, Key keyEntered) {
		// Only the Enter key from the code field acts; other keys and targets are ignored.
		if (target.equals(codeInput) && (keyEntered == Key.ENTER)) {
			if (validateInput()) {
				// performClick runs onClick's quote branch, which stores the parsed code and calls
				// refreshChart. The panel handling below then runs again with panelsVisible false;
				// here menuShown keeps its value, unlike in refreshChart.
				quoteButton.performClick();
				panelsVisible = false;
				setPanelsVisible(panelsVisible);
				if (!panelsVisible) {
					if (settingsShown) {
						setPeriodBarShown(false);
					}
				} else {
					if (settingsShown) {
						setPeriodBarShown(true);
					}
				}

				if (!panelsVisible) {
					if (indexShown) {
						setQuotePanelShown(false);
					}
				} else {
					if (indexShown) {
						setQuotePanelShown(true);
					}
				}

				if (!panelsVisible) {
					if (menuShown) {
						setMenuPanelShown(false);
					}
				} else {
					if (menuShown) {
						setMenuPanelShown(true);
					}
				}

				if (!panelsVisible) {
					if (sidePanelShown) {
						setSidePanelShown(false);
					}
				} else {
					if (sidePanelShown) {
						setSidePanelShown(true);
					}
				}
			}
		}
	}

	@Override
	public void onValueEntered(View target, String value) {
		// Null or empty values leave the field as it is.
		if (value != null && !value.isEmpty()) {
			codeInput.setText(value);
		}
	}

	@Override
	public void onIndexSelected(String selectedItemKey, byte mode) {
		// Records the chosen item and mode on the side panel only; no chart request is sent here.
		sidePanel.setSelectedKey(selectedItemKey);
		sidePanel.setMode(mode);
	}

	@Override
	public void onTypeSelected(byte type) {

		// Each case sets both flags before calling the setters, so the exclusion branches inside
		// them find the rival flag already false, and the second setter call does the hiding. Type
		// 2 also resets the side panel's key and mode to null and -1; type 3 reloads its inputs.
		// Other types do nothing.
		switch (type) {

		case 2:
			sidePanelShown = false;
			settingsShown = true;
			sidePanel.setSelectedKey(null);
			sidePanel.setMode((byte) -1);

			setSidePanelShown(sidePanelShown);
			setPeriodBarShown(settingsShown);
			break;

		case 3:
			sidePanelShown = true;
			settingsShown = false;
			sidePanel.loadInputs();

			setSidePanelShown(sidePanelShown);
			setPeriodBarShown(settingsShown);
			break;
		}

	}

	@Override
	public void onClick(final View view) {
		// Every click closes the keypad popup first.
		dismissInputPopup();
		// finish returns at once, before any chart request is made.
		if (view.equals(exitButton)) {
			finish();
			return;
		}

		if (view.equals(evvevikIconButton)) {
			// Toggles the menu and scrolls it to the top on each click, including when it is being
			// closed.
			menuShown = !menuShown;
			setMenuPanelShown(menuShown);
			menuPanel.scrollToTop();
		} else if (view.equals(indexButton)) {
			indexShown = !indexShown;
			setQuotePanelShown(indexShown);
		} else if (view.equals(settingButton)) {
			// The settings button always closes the side panel as well, whichever way the period
			// bar toggles.
			settingsShown = !settingsShown;
			sidePanelShown = false;

			setPeriodBarShown(settingsShown);
			setSidePanelShown(sidePanelShown);
		} else if (view.equals(quoteButton)) {
			if (ChartSettings.getInstance().getLogScale()) {
				try {
					// A code that parses to a positive number is stored and charted; zero, a
					// negative value or text that does not parse ends here with no request and no
					// message.
					int stockCode = Integer.valueOf(codeInput.getText()
							.toString());

					if (stockCode > 0) {
						ChartSettings.getInstance().setStockCode(
								String.valueOf(stockCode));
						refreshChart();
					}
				} catch (Exception ex) {
				}
			} else {
				// Leading zeros are dropped: "02356" is stored as "2356". Text set by the index
				// buttons, such as "HSI", does not parse; the exception is caught and no request
				// is sent from this branch.
				try {
					int indexCode = Integer.valueOf(codeInput.getText()
							.toString());

					if (indexCode > 0) {
						ChartSettings.getInstance().setIndexCode(
								String.valueOf(indexCode));
						refreshChart();
					}
				} catch (Exception ex) {
				}
			}
		} else {
			// Every other button, market or period, hides the header and the open panels the same
			// way refreshChart does, then applies its own setting and requests a new chart.
			panelsVisible = false;
			setPanelsVisible(panelsVisible);

			if (!panelsVisible) {
				if (settingsShown) {
					setPeriodBarShown(false);
				}
			} else {
				if (settingsShown) {
					setPeriodBarShown(true);
				}
			}

			if (!panelsVisible) {
				if (indexShown) {
					setQuotePanelShown(false);
				}
			} else {
				if (indexShown) {
					setQuotePanelShown(true);
				}
			}

			if (!panelsVisible) {
				if (menuShown) {
					menuShown = false;
					setMenuPanelShown(false);
				}
			} else {
				if (menuShown) {
					setMenuPanelShown(true);
				}
			}

			if (!panelsVisible) {
				if (sidePanelShown) {
					setSidePanelShown(false);
				}
			} else {
				if (sidePanelShown) {
					setSidePanelShown(true);
				}
			}

			// Market buttons set the field and the stored code together; for the SSE buttons the
			// field shows the name mapped from the code while settings keep the code itself.
			if (view.equals(hsiButton)) {
				codeInput.setText("HSI");
				ChartSettings.getInstance().setIndexCode("HSI");
			} else if (view.equals(hsceiButton)) {
				codeInput.setText("HSCEI");
				ChartSettings.getInstance().setIndexCode("HSCEI");
			} else if (view.equals(hsifButton)) {
				codeInput.setText("HSIF");
				ChartSettings.getInstance().setIndexCode("HSIF");
			} else if (view.equals(sseAButton)) {
				codeInput.setText(ChartTables.indexCodeToName.get("000002"));
				ChartSettings.getInstance().setStockCode("000002");
			} else if (view.equals(sse180Button)) {
				codeInput.setText(ChartTables.indexCodeToName.get("000010"));
				ChartSettings.getInstance().setStockCode("000010");
			} else if (view.equals(sse380Button)) {
				codeInput.setText(ChartTables.indexCodeToName.get("000009"));
				ChartSettings.getInstance().setStockCode("000009");
			} else if (view.equals(oneDayButton)) {
				// Each period button writes the same pair of values to the period bar and to the
				// main and sub indicator types in settings, for example 9 and 9 for one month.
				periodBar.setDurationAndTick((byte) 2, (byte) 3);
				ChartSettings.getInstance().setMainIndicatorType((byte) 2);
				ChartSettings.getInstance().setSubIndicatorType((byte) 3);
			} else if (view.equals(fiveDayButton)) {
				periodBar.setDurationAndTick((byte) 4, (byte) 6);
				ChartSettings.getInstance().setMainIndicatorType((byte) 4);
				ChartSettings.getInstance().setSubIndicatorType((byte) 6);
			} else if (view.equals(oneMonthButton)) {
				periodBar.setDurationAndTick((byte) 9, (byte) 9);
				ChartSettings.getInstance().setMainIndicatorType((byte) 9);
				ChartSettings.getInstance().setSubIndicatorType((byte) 9);
			} else if (view.equals(threeMonthButton)) {
				periodBar.setDurationAndTick((byte) 10, (byte) 9);
				ChartSettings.getInstance().setMainIndicatorType((byte) 10);
				ChartSettings.getInstance().setSubIndicatorType((byte) 9);
			} else if (view.equals(sixMonthButton)) {
				periodBar.setDurationAndTick((byte) 11, (byte) 9);
				ChartSettings.getInstance().setMainIndicatorType((byte) 11);
				ChartSettings.getInstance().setSubIndicatorType((byte) 9);
			} else if (view.equals(oneYearButton)) {
				periodBar.setDurationAndTick((byte) 12, (byte) 10);
				ChartSettings.getInstance().setMainIndicatorType((byte) 12);
				ChartSettings.getInstance().setSubIndicatorType((byte) 10);
			} else if (view.equals(threeYearButton)) {
				periodBar.setDurationAndTick((byte) 13, (byte) 10);
				ChartSettings.getInstance().setMainIndicatorType((byte) 13);
				ChartSettings.getInstance().setSubIndicatorType((byte) 10);
			}

			showLoading();
			this.sendChartRequest();
			dismissInputPopup();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both default option collections are emptied on each creation, so options held in the
		// shared singleton do not carry into new requests.
		ChartSettings.getInstance().getDefaultScaleOptions().clear();
		ChartSettings.getInstance().getDefaultIndicatorOptions().clear();

		// Forces a font scale of 1.0 for this activity's resources, overriding the system text
		// size setting.
		getResources().getConfiguration().fontScale = (float) 1.0;
		getResources().updateConfiguration(getResources().getConfiguration(),
				null);
		// A restored instance is never rebuilt. The app's launcher activity is started and this
		// one finishes.
		if (savedInstanceState != null) // restored from a saved state
		{
			// relaunch the parent app and close this activity
			startActivity(getPackageManager()
					.getLaunchIntentForPackage(getPackageName()));
			// Views are not built in onCreate; calling finish here means this instance never
			// reaches onResume, where setContentView runs.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onPause() {
		// The bitmap is recycled and both listeners are removed, so replies arriving while paused
		// reach no listener; onResume registers again and requests a fresh image.
		if (chartDrawable != null && chartDrawable.getBitmap() != null
				&& !chartDrawable.getBitmap().isRecycled()) {
			chartLayout.setBackgroundDrawable(null);
			try {
				chartDrawable.getBitmap().recycle();
			} catch (Throwable t) {
			}
		}
		BitmapCallbackHub.getInstance().removeListener(requestId);
		ChartCallbackHub.getInstance().removeListener(requestId);
		super.onPause();
	}

	@Override
	public void onResume() {
		dismissInputPopup();
		// Each resume resets these display options in the shared settings before the layout is
		// rebuilt; 11 and 9 are the same pair the six-month button writes.
		ChartSettings.getInstance().setMainIndicatorType((byte) 11);
		ChartSettings.getInstance().setSubIndicatorType((byte) 9);
		ChartSettings.getInstance().setHighlightOn(false);
		ChartSettings.getInstance().setShowVolume(true);
		ChartSettings.getInstance().setShowTitle(true);
		// Applied before setContentView so the inflated layout uses the chosen locale's strings.
		applyLanguage(ChartSettings.getInstance().getTimeRange());

		// init views
		if (ChartSettings.getInstance().getLogScale()) {
			setContentView(R.layout.activity_china_connect_image_chart_main);
		} else {
			setContentView(R.layout.activity_image_chart_main);
		}

		initComponents();
		// In the HK layout getShowLegend decides whether the HSIF button appears; when it is
		// hidden, HSCEI gets the rightmost-button background instead of the middle one.
		if (!ChartSettings.getInstance().getLogScale()) {
			if (ChartSettings.getInstance().getShowLegend()) {
				hsifButton.setVisibility(View.VISIBLE);
				Drawable dr = getResources().getDrawable(
						R.drawable.button_middle_selector);
				hsceiButton.setBackgroundDrawable(dr);
			} else {
				hsifButton.setVisibility(View.GONE);
				Drawable dr = getResources().getDrawable(
						R.drawable.button_rightmost_selector);
				hsceiButton.setBackgroundDrawable(dr);
			}
		}

		// Order matters: initDisplay sets requestId and displayMetrics, registerListener uses the
		// key, and sendChartRequest uses the metrics.
		initDisplay();
		registerListener();
		sendChartRequest();

		super.onResume();
	}

	@Override
	public void onStop() {
		try {
			// Strips backgrounds, children and images from the chart tree; onResume inflates a
			// fresh layout, so nothing cleared here is reused, and any failure is ignored.
			recycleViews(findViewById(R.id.chart_layout));
		} catch (Exception e) {
		}
		System.gc();
		super.onStop();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled; every other action returns false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.equals(codeInput)) {
				// Touching the code field clears it and opens the keypad; returning true consumes
				// the event.
				clearInput();
				showInputPopup();
				return true;
			} else if (v.equals(chartHeaderLayout)
					|| v.equals(chartFooterLayout)) {
				// Touches on the header and footer are consumed and go no further.
				return true;
			} else if (v.equals(chartLayout)) {
				// A tap on the chart toggles the header and footer; the blocks below then hide the
				// open panels or re-add those whose flags were kept.
				panelsVisible = !panelsVisible;
				setPanelsVisible(panelsVisible);
			} else
				return false;

			if (!panelsVisible) {
				if (settingsShown) {
					setPeriodBarShown(false);
				}
			} else {
				if (settingsShown) {
					setPeriodBarShown(true);
				}
			}

			if (!panelsVisible) {
				if (indexShown) {
					setQuotePanelShown(false);
				}
			} else {
				if (indexShown) {
					setQuotePanelShown(true);
				}
			}

			if (!panelsVisible) {
				if (menuShown) {
					menuShown = false;
					setMenuPanelShown(false);
				}
			}

			if (!panelsVisible) {
				if (sidePanelShown) {
					setSidePanelShown(false);
				}
			} else {
				// On showing, an open side panel is swapped for the period bar: settingsShown
				// becomes true, the side panel is removed, and setPeriodBarShown(true) then clears
				// sidePanelShown through its exclusion branch.
				if (sidePanelShown) {
					settingsShown = true;
					setSidePanelShown(false);
					setPeriodBarShown(true);
				}
			}

			dismissInputPopup();
		}
		// Chart taps reach here after acting and return false, so the event is not consumed.
		return false;
	}

}
