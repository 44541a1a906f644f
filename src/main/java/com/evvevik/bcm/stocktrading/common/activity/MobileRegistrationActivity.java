/*
 * Device registration screen: the user enters a login id, picks a date of birth and names the
 * device, and the register button passes these to AuthManager.initialize. On resume it sends a
 * server status request when the network is connected or connecting, and it loads a bottom banner
 * page chosen by language. The status reply arrives in onDataEvent, which picks a top banner image
 * by language and screen height and enables or disables the inputs. The registration result
 * arrives in onAccountUpdate. Both callbacks come through listeners registered under key 24 in
 * refreshData and removed in onPauseContent, and both post their work to the handler created in
 * onCreate.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.listener.AccountListener;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.response.ResultResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.EmsMessageCodes;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.ui.listener.OnTextSelectedListener;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.graphics.image.loader.UiCallback;

public class MobileRegistrationActivity extends BaseActivity implements View.OnClickListener, AccountListener, DataListener, OnTextSelectedListener, UiCallback {
	private MainMenuHandler menuBar = null;
	private ImageView settingIcon = null;
	private ImageView supportModelIcon = null;

	private EditText loginIdInput = null;
	private TextView dobText = null;
	private EditText deviceNameInput = null;

	private Button cancelButton = null;
	private Button registerButton = null;

	private ImageView bannerTopImage = null;

	private Handler handler = null;
	/**
	 * Raw text from the date picker, kept in full; it goes to AuthManager.initialize and back into
	 * the picker as its starting value, while dobText shows only a formatted part of it.
	 */
	private String dateOfBirth = null;
	/**
	 * Reused for each date selection; its length is reset to zero before the new display text is
	 * built.
	 */
	private StringBuffer dobBuffer = null;

	private NoMemLeakWebView bannerBottomWebView = null;
	/**
	 * Read from intent extras on every resume and used only to choose where the cancel button
	 * leads.
	 */
	private boolean fromIpoPage = false;
	private boolean fromFundTransferPage = false;

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void setInputsEnabled(boolean enabled) {
		dobText.setEnabled(enabled);
		loginIdInput.setEnabled(enabled);
		deviceNameInput.setEnabled(enabled);

		// The register button follows the same rule as the text watchers: it is enabled only when
		// inputs are enabled and all three fields are non-empty.
		registerButton.setEnabled(enabled && !TextChecks.isEmpty(loginIdInput) && !TextChecks.isEmpty(dobText) && !TextChecks.isEmpty(deviceNameInput));
	}

	private void clearBanner() {
		// If no image has been set, getDrawable returns null; the catch keeps the rest of the
		// method running, so the cache is still cleared and the web view still blanked.
		try {
			bannerTopImage.getDrawable().setCallback(null);
			bannerTopImage.setImageDrawable(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both banners are emptied here; onResume reloads the bottom page, and the top image is
		// reloaded only when the next status reply reaches onDataEvent.
		ImageLoader.clearCache(getApplicationContext(), 0L);
		bannerBottomWebView.loadUrl("about:blank");
	}

	private void setBannerClickable(boolean clickable) {
		if (clickable) {
			bannerTopImage.setOnClickListener(this);
		} else {
			bannerTopImage.setOnClickListener(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void configureWebView(WebView webView) {
		// setLayerType exists only from API 11, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setWebChromeClient(new AlertSuppressingChromeClient());

		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Focus and layout are requested on press and release. Returning false leaves the touch
		// unconsumed, so the WebView still handles it (scrolling, link taps).
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
					v.requestFocus();
					v.forceLayout();
					break;
				}
				return false;
			}
		});

		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);

		// On a load error the view is pointed at about:blank, so the failed content is replaced by
		// an empty page.
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("about:blank");
			}
		});
	}

	/**
	 * This runs whether or not errorMessage is set, so the top banner becomes clickable even after
	 * a failed load, unless the server status has disabled the inputs.
	 */
	@Override
	public void onImageLoaded(ImageView view, Bitmap image, String errorMessage, boolean async) {
		if (view.equals(bannerTopImage) && loginIdInput.isEnabled()) {
			setBannerClickable(true);
		}
	}

	@Override
	public void onDataEvent(final ServerStatusParser status) {
		// Inside the Runnable, this would be the Runnable itself, so the activity is captured here
		// to be passed to ImageLoader as the UiCallback.
		final UiCallback thisInstance = this;
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				// The screen is treated as online if the server reports up or the watchlist
				// already has all markets; otherwise the offline branch runs.
				boolean serverUp = status.getServerUp() || Watchlist.getInstance().hasAllMarkets();

				String imgUrl = null;
				if (serverUp) {
					try {
						// Selection example: language "tc" with height 900 gives bannerTc800,
						// while heights 1200 and 700 both give bannerTc. Heights below 800 reuse
						// the same field as 1024 and above, and the same pattern holds for every
						// language and for the offline fields.
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerTc;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerTc800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerTc;
							}
						} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerSc;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerSc800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerSc;
							}
						} else {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerDefault;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerDefault800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerDefault;
							}
						}
					} catch (LibraryNotLoadedException e1) {
						e1.printStackTrace();
					}

					if (imgUrl !=  null) {
						ImageLoader.loadImage(bannerTopImage, imgUrl, thisInstance);
					}
					// Enabling inputs does not force the register button on; setInputsEnabled
					// still requires all three fields to have text.
					setInputsEnabled(true);
					setBannerClickable(true);
				} else {
					try {
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerTc;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerTc800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerTc;
							}
						} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerSc;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerSc800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerSc;
							}
						} else {
							if (screenHeight >= 1024) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerDefault;
							} else if (screenHeight >= 800) {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerDefault800;
							} else {
								imgUrl = ((AppConfig) ConfigHolder.getInstance().getConfig()).offlineBannerDefault;
							}
						}

						if (imgUrl !=  null) {
							ImageLoader.loadImage(bannerTopImage, imgUrl, thisInstance);
						}
					} catch (LibraryNotLoadedException e1) {
						e1.printStackTrace();
					}

					// Offline: the inputs and the register button are disabled and the banner
					// stops responding to taps, so no registration can start until a later status
					// reply says the server is up.
					setInputsEnabled(false);
					setBannerClickable(false);
				}
			}

		});
	}

	@Override
	public void onAccountUpdate(final ResultResponse response) {
		// Captured for the dialogs because this inside the Runnable is not a Context.
		final Context thisInstance = this;
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				// The loading dialog shown by the register click is dismissed first, whatever the
				// result.
				dismissProgress();
				// Only the message 900000 leads on to LoginActivity, with the REGISTRATION_SUCCESS
				// extra, and closes this screen. A code found in emsMessageMap shows that mapped
				// text; any other code is inserted into the general_error string.
				if ("900000".equals(response.getMessage())) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					intent.putExtra("com.evvevik.bcm.stocktrading.activity.REGISTRATION_SUCCESS", "com.evvevik.bcm.stocktrading.activity.REGISTRATION_SUCCESS");
					startActivity(intent);
					finish();
				} else if (EmsMessageCodes.emsMessageMap.get(response.getMessage()) != null) {
					new MessageDialog2(thisInstance, R.string.error, EmsMessageCodes.emsMessageMap.get(response.getMessage())).show();
				} else {
					new MessageDialog2(thisInstance, R.string.error, getString(R.string.general_error, response.getMessage())).show();
				}
			}

		});
	}

	@Override
	public void onTextSelected(String text) {
		// The text must have at least six characters, or substring throws. Example: "19850312" is
		// stored whole in dateOfBirth and shown as "1985/03".
		dateOfBirth = text;
		dobBuffer.setLength(0);
		dobBuffer.append(text.substring(0, 4));
		dobBuffer.append("/");
		dobBuffer.append(text.substring(4, 6));
		dobText.setText(dobBuffer.toString());
	}

	@Override
	protected void initLayout() {
		menuBar = new MainMenuHandler(this, (LinearLayout)findViewById(R.id.layout_main_menu_bar));

		settingIcon = (ImageView)findViewById(R.id.iv_setting);
		settingIcon.setOnClickListener(this);

		supportModelIcon = (ImageView)findViewById(R.id.iv_support_model);
		supportModelIcon.setOnClickListener(this);

		dobText = (TextView)findViewById(R.id.tv_dob);
		// Each watcher tests its own field through s and reads the other two directly, so the
		// button tracks all three fields whichever one changed. registerButton is assigned further
		// down, but the watchers run only on later text changes, by which time it is set.
		dobText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				registerButton.setEnabled(s.length() > 0 && loginIdInput.getText().length() > 0 && deviceNameInput.getText().length() > 0);
			}
		});
		dobText.setOnClickListener(this);

		loginIdInput = (EditText)findViewById(R.id.et_login_id);
		loginIdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				registerButton.setEnabled(s.length() > 0 && dobText.getText().length() > 0 && deviceNameInput.getText().length() > 0);
			}
		});

		deviceNameInput = (EditText)findViewById(R.id.et_device_name);
		deviceNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				registerButton.setEnabled(s.length() > 0 && dobText.getText().length() > 0 && loginIdInput.getText().length() > 0);
			}
		});

		registerButton = (Button)findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		bannerTopImage = (ImageView)findViewById(R.id.iv_banner_top);

		bannerBottomWebView = (NoMemLeakWebView)findViewById(R.id.wv_banner_bottom);
		configureWebView(bannerBottomWebView);
	}

	@Override
	protected void refreshData() {
		// Both listeners use key 24; onPauseContent removes the same key, so the two methods must
		// keep the same value.
		MessageDispatcher.getInstance().addDataListener(Byte.valueOf((byte) 24), (DataListener)this);
		AuthManager.getInstance().addAccountHandler((byte) 24, this);
	}

	@Override
	protected void onPauseContent() {
		MessageDispatcher.getInstance().removeDataListener((byte) 24);
		AuthManager.getInstance().removeAccountHandler((byte) 24);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(supportModelIcon)) {
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.FROM_DEVICE_REGISTRATION", true);
			intent.setClass(this, SupportDeviceActivity.class);
			startActivity(intent);
			finish();
		}

		if (view.equals(settingIcon)) {
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			finish();
		} else if (view.equals(registerButton)) {
			// The button is blocked for 500 ms and then re-enabled by the handler regardless of
			// field contents, so a second tap within that window does not reach onClick.
			registerButton.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					registerButton.setEnabled(true);
				}
			}, 500);

			hideKeyboard(loginIdInput);
			// This loading dialog is dismissed in onAccountUpdate, or in the catch below if
			// initialize throws.
			showLoadingDialog();

			String deviceName = deviceNameInput.getText().toString();
			// If the package lookup fails, the version stays an empty string and registration
			// continues.
			String deviceVersion = "";
			try {
				deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// Ignore.
			}

			try {
				// The outcome comes back asynchronously through onAccountUpdate. A synchronous
				// exception is handled here instead: progress is dismissed and the exception
				// message is shown in the general error text.
				AuthManager.getInstance().initialize(getApplicationContext(), getResources().getString(R.string.ca_cert_name), loginIdInput.getText().toString(), dateOfBirth, deviceName, deviceVersion, getResources().getBoolean(R.bool.force_cert_verification), getResources().getBoolean(R.bool.force_cert_verification));
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgress();
				new MessageDialog2(this, R.string.error, getString(R.string.general_error, e.getMessage())).show();
			}
		} else if (view.equals(cancelButton)) {
			Intent intent = new Intent();
			// If both flags are set, fund transfer takes precedence over IPO; with neither set,
			// cancel returns to login.
			if (fromFundTransferPage) {
				intent.setClass(this, FundTransferActivity.class);
			} else if(fromIpoPage){
				intent.setClass(this, IPOActivity.class);				
			} else {
				intent.setClass(this, LoginActivity.class);
			}

			startActivity(intent);
			finish();
		} else if (view.equals(bannerTopImage)) {
			Intent intent = new Intent();
			intent.setClass(this, PromotionActivity.class);
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.FROM_DEVICE_REGISTRATION", true);
			startActivity(intent);
			finish();
		} else if (view.equals(dobText)) {
			// The same 500 ms block as the register button. The picker gets the current
			// dateOfBirth, which is null until a first selection, and reports back through
			// onTextSelected on this activity.
			dobText.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dobText.setEnabled(true);
				}
			}, 500);

			com.evvevik.bcm.stocktrading.ui.view.DatePickerDialog datePickerDialog = new com.evvevik.bcm.stocktrading.ui.view.DatePickerDialog(this, this, dateOfBirth);
			datePickerDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Heights up to 853 pixels use the compact layout: 800 or 853 give
		// activity_device_registration_800, and 854 gives the full one.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		if (screenHeight <= 853) {
			setContentView(R.layout.activity_device_registration_800);
		} else {
			setContentView(R.layout.activity_device_registration);
		}

		initLayout();
		// Created after initLayout; nothing in initLayout uses the handler or the buffer, and the
		// callbacks that do use them run only after registration in refreshData.
		handler = new Handler();
		dobBuffer = new StringBuffer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is destroyed after the base class has finished its own teardown.
		bannerBottomWebView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The banner stays untappable until a new image load or status reply re-enables it.
		clearBanner();
		setBannerClickable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Without an active connected or connecting network, no status request is sent, so
		// onDataEvent does not run from this resume and the inputs keep their current state.
		if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
			try {
				TaskExecutor.getInstance().sendDataRequest();
			} catch (LibraryNotLoadedException e) {
			}
		} else {
			bannerTopImage.setOnClickListener(null);
		}

		// If the config library is not loaded, the exception is swallowed and the bottom web view
		// keeps the about:blank set by clearBanner.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				bannerBottomWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).bottomBannerTc);
			} catch (LibraryNotLoadedException e) {
			}
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				bannerBottomWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).bottomBannerSc);
			} catch (LibraryNotLoadedException e) {
			}
		} else {
			try {
				bannerBottomWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).bottomBannerDefault);
			} catch (LibraryNotLoadedException e) {
			}
		}

		// Each extra is removed after it is read, so a later resume of the same intent reads false
		// and cancel falls back to login.
		this.fromFundTransferPage = getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_FUND_TRANSFER_PAGE", false);
		getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_FUND_TRANSFER_PAGE");
		this.fromIpoPage = getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_IPO_PAGE", false);
		getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_IPO_PAGE");
	}

	/**
	 * Returning false does not consume the alert, so the WebView applies its default handling;
	 * configureWebView also turns JavaScript off for the bottom banner.
	 */
	private class AlertSuppressingChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
	}
}
