/*
 * Drives a fund-transfer screen: a list of rows backed by TransferDetailAdapter, continue and
 * cancel buttons, a last-update label and a bottom web view showing a bundled notice page.
 * Choosing an account stores its key, shows a loading dialog and sends a ping through AuthManager.
 * The account-list reply arrives in onMarketDepth, which fills FundTransferCache and then rebuilds
 * the rows on the handler's thread. Row taps open pickers whose choices come back through
 * onIndexAndTextSelected, onError and dispatchText and are written into the adapter. Continue
 * sends a query built from cached records, and its reply in onAlertUpdate either switches to a
 * confirmation tab or resets the form with an error dialog.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.AlertListener;
import com.evvevik.bcm.auth.listener.MarketDepthListener;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.response.AccountListResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.ErrorCallback;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.SpinnerDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.DateFormats;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.FundTransferErrorMessages;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.fundtransfer.result.TransferDetailAdapter;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.DecimalKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.ArrayList;
import java.util.Date;

public class FundTransferView implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, MarketDepthListener, AlertListener, FinishedListener, ErrorCallback, OnKeyboardListener, KeyListener
{
	private BaseActivity activity = null;
	private TransferDetailAdapter adapter = null;
	private ListView transferList = null;
	private Handler handler = null;
	private Button continueButton = null;
	private Button cancelButton = null;
	private TabHost tabHost = null;
	private NoMemLeakWebView bannerWebView = null;
	/**
	 * Key stored by selectAccount; stays null until then, and while null onMarketDepth leaves the
	 * from-account, balance and currency rows empty after its reset.
	 */
	private String selectedAccountKey = null;
	private TextView lastUpdateText = null;
	
	public FundTransferView(BaseActivity baseActivity, RelativeLayout mainLayout, TabHost tabHost)
	{
		activity = baseActivity;
		this.tabHost = tabHost;
		adapter = new TransferDetailAdapter(activity);
		LinearLayout contentLayout = (LinearLayout)activity.findViewById(R.id.layout_fund_transfer);
		transferList = (ListView)contentLayout.findViewById(R.id.lv_fund_transfer);
		transferList.setAdapter(adapter);
		transferList.setOnItemClickListener(this);
		continueButton = (Button)contentLayout.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(this);
		cancelButton = (Button)contentLayout.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		lastUpdateText = (TextView)activity.findViewById(R.id.tv_snapshot_last_update_time);
		
		bannerWebView = (NoMemLeakWebView)contentLayout.findViewById(R.id.wv_banner_bottom);
		setupBannerWebView(bannerWebView);
		// The Handler binds to the looper of the constructing thread, so every posted runnable
		// below changes the adapter and views on that thread.
		handler = new Handler();
	}
	
	public void registerListeners()
	{
		// Both handlers are registered under the same byte key, which unregisterListeners uses to
		// remove them again.
		AuthManager.getInstance().addMarketDepthHandler((byte) 67, this);
		AuthManager.getInstance().addAlertHandler((byte) 67, this);
	}

	@Override
	public void onIndexSelected(int index)
	{
		// Nothing happens.
	}

	@Override
	public void onIndexAndTextSelected(int id, String text)
	{
		// Id 4 matches the id given to the currency SpinnerDialog in onItemClick, so a currency
		// choice lands here.
		switch(id)
		{
			case 4:
			{
				adapter.setCurrency(text);
				break;
			}
		}
	}

	@Override
	public void dispatchKey(View view, BaseKeyboardDialog.Key key)
	{
		// Nothing happens.
	}

	@Override
	public void onViewTextSet(View view, String text)
	{
		// Nothing happens.
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setupBannerWebView(WebView webView)
	{
		//Uses a software layer on android 3.0 and further.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		webView.setWebChromeClient(new SilentChromeClient());
		
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Returning false from onTouch lets the web view still handle each touch itself after
		// focus and layout are requested.
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			/**
			 * Focuses the touched view and forces a layout.
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://Intentional pass-through
				case MotionEvent.ACTION_UP:
			        v.requestFocus();
			        v.forceLayout();
			        break;
			    }
			    return false;
			}
		});
		
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Fully transparent background, so the layout behind the banner shows through.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);

		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity)
		{
			//Handle error (ex. no network)
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the page is replaced by about:blank rather than left showing the
				// failure.
				view.loadUrl("about:blank");
				
			}
		});
		
		/*Local notice page for the current language*/
        if("tc".equals(AppSettings.getInstance().getLanguage2()))
        {
        	webView.loadUrl("file:///android_asset/service_cut_off_time_notice_tc.html");
        }
        else if("sc".equals(AppSettings.getInstance().getLanguage2()))
    	{
        	webView.loadUrl("file:///android_asset/service_cut_off_time_notice_sc.html");
    	}
        else
		{
        	// Any language value other than tc or sc, null included, loads the English page.
        	webView.loadUrl("file:///android_asset/service_cut_off_time_notice_en.html");
		}
	}
	
	/**
	 * Returning false from onJsAlert leaves alerts to the WebView's default handling; JavaScript
	 * is turned off for this view in any case.
	 */
	private class SilentChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			return false;
		}
	}

	@Override
	public void onMarketDepth(final AccountListResponse depth)
	{
		// The cache is filled on the calling thread before the post, so the runnable reads the new
		// account map.
		FundTransferCache.getInstance().setAccountList(depth.getAccountNames());
		FundTransferCache.getInstance().setAccounts(depth.getAccountMap());
		FundTransferCache.getInstance().setTargets(depth.getVisibleAccountNames());
		FundTransferCache.getInstance().setSources(depth.getEnabledAccountNames());
		
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Rows are reset first so values from an earlier selection do not survive the
				// refresh.
				adapter.reset();
				if (selectedAccountKey != null)
				{
					// The stored key's record supplies from-account (kind), balance (date) and
					// currency (status).
					TransactionRecord tr = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(selectedAccountKey);
					adapter.setFromAccount(tr.getKind());
					adapter.setAvailableBalance(tr.getDate());
					adapter.setCurrency(tr.getStatus());
				}
				
				// A positive sequence becomes the date text, e.g. sequence 5 gives "5"; zero or
				// less leaves the date empty.
				if (SequenceTracker.getInstance().getSequence() > 0)
				{
					adapter.setDate(String.valueOf(SequenceTracker.getInstance().getSequence()));
				}
				else
				{
					adapter.setDate("");
				}
				
				try
				{
					// The region value is parsed with the compact format and reformatted for
					// display; if parsing fails for any reason, the raw value follows the label
					// instead.
					Date d = DateFormats.compactFormat.parse(depth.getRegion());
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + DateFormats.displayFormat.format(d));
				}
				catch (Exception e)
				{
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + depth.getRegion());
				}
				
				activity.dismissProgress();
				// The ack is sent only while the session reports a pending update; a
				// LibraryNotLoadedException is only printed.
				if (SessionManager.getInstance().isUpdatePending())
				{
					try
					{
						MessageSender.getInstance().sendAck();
					}
					catch (LibraryNotLoadedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onAlertUpdate(final ProfileResponse response)
	{
		// The customer name field carries the result code; only the literal IHDSUCC counts as
		// success.
		if ("IHDSUCC".equals(response.getCustomerName()))
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					activity.dismissProgress();
					// The whole response is put into the activity's intent before the tab switch.
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_VERIFY_RESPONSE", response);
					tabHost.setCurrentTabByTag("ITEM_ID_FUND_TRANSFER_CONFIRMATION");
				}
			});
		}
		else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Rows are cleared, then hideProgress shows the loading dialog and pings
					// again, so a fresh account list refills the form.
					clearTransferFields();
					hideProgress();
					activity.dismissProgress();
					try
					{
						// The result code is looked up in the message-id map; a missing entry
						// yields null, intValue throws, and the general error message is shown
						// instead.
						new MessageDialog(activity, FundTransferErrorMessages.errorMessageIds.get(response.getCustomerName()).intValue()).show();
					}
					catch (Exception e)
					{
						new MessageDialog(activity, activity.getString(R.string.fund_transfer_err_general)).show();
					}
				}
			});
		}
	}
	
	/**
	 * The ping's reply is handled in onMarketDepth, which dismisses the loading dialog shown here.
	 */
	public void selectAccount(String key)
	{
		selectedAccountKey = key;
		activity.showLoadingDialog();
		
		try
		{
			AuthManager.getInstance().sendPing();
		}
		catch (LibraryNotLoadedException e)
		{
			e.printStackTrace();
		}
	}

	public void unregisterListeners()
	{
		AuthManager.getInstance().removeMarketDepthHandler((byte) 67);
		AuthManager.getInstance().unregisterAlertHandler((byte) 67);
	}

	@Override
	public void onError(int action, String content)
	{
		// Actions 0 and 2 are the ids passed to the from and to spinners in onItemClick; content
		// is the chosen account name, also used as the cache key.
		switch(action)
		{
			case 0:
			{
				TransactionRecord tr = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(content);
				adapter.setFromAccount(content);
				adapter.setAvailableBalance(tr.getDate());
				adapter.setCurrency(tr.getStatus());
				break;
			}
			case 2:
			{
				adapter.setToAccount(content);
				break;
			}
		}
	}

	@Override
	public void dispatchText(View view, String text)
	{
		// Keypad text is stored verbatim; commas are removed only when Continue is pressed.
		adapter.setAmount(text);
	}
	
	/**
	 * Shows the loading dialog and sends the same ping as selectAccount without changing
	 * selectedAccountKey, so the next onMarketDepth rebuilds rows for the previously chosen
	 * account.
	 */
	public void hideProgress()
	{
		activity.showLoadingDialog();
		try
		{
			AuthManager.getInstance().sendPing();
		}
		catch (LibraryNotLoadedException e)
		{
			e.printStackTrace();
		}
	}
	
	public void clearTransferFields()
	{
		adapter.reset();
	}

	@Override
	public void onFinished()
	{
		activity.showServerBusy();
	}

	@Override
	public void onBtnEditClicked(View view)
	{
		// Nothing happens.
	}

	@Override
	public void onClick(View view)
	{
		// Cancel clears the rows and requests a fresh account list through hideProgress.
		if (view.equals(cancelButton))
		{
			adapter.reset();
			hideProgress();
		}
		else if (view.equals(continueButton))
		{
			TransactionRecord fTrs = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(adapter.getFromAccount());
			TransactionRecord tTrs = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(adapter.getToAccount());
			// The query is sent only when both account names resolve to cached records and amount,
			// currency and date are non-empty; otherwise the tap does nothing.
			if (fTrs != null && tTrs != null && !TextChecks.isEmpty(adapter.getAmount()) && !TextChecks.isEmpty(adapter.getCurrency()) && !TextChecks.isEmpty(adapter.getDate()))
			{
				activity.showLoadingDialog();
				String fBankCode = fTrs.getBankCode();
				String fAccNum = fTrs.getCurrency();
				String tBankCode = tTrs.getBankCode();
				String tAccNum = tTrs.getCurrency();
				// Thousands separators are stripped, e.g. "1,234.50" becomes "1234.50".
				String amount = adapter.getAmount().replace(",", "");
				activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_AMOUNT", amount);
				// The currency shown in the adapter is mapped through getNumberToName; the mapped
				// value goes into both the intent and the query.
				String ccy = (String) FundTransferCache.getInstance().getNumberToName().get(adapter.getCurrency());
				activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_CURRENCY", ccy);
				String date = adapter.getDate();
				activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_DATE", date);
				
				try
				{
					// Two fixed literals lead the query, followed by each record's bank code and
					// the value its getCurrency returns; the reply arrives in onAlertUpdate.
					AuthManager.getInstance().sendMotQuery("MOT", "OWN", fBankCode, fAccNum, tBankCode, tAccNum, amount, ccy, date);
				}
				catch (LibraryNotLoadedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only positions 0, 2, 3 and 4 open a picker; taps on any other row are ignored.
		switch(position)
		{
			case 0:
			{
				ArrayList<String> data = FundTransferCache.getInstance().getSources();
				// Currency is cleared when the source picker opens, since it may not fit the next
				// chosen account.
				adapter.setCurrency(null);
				// The current choice is preselected, or else the first cached source; the dialog
				// is 90% of screen width and two thirds of its height, e.g. 1080 x 1920 px gives
				// 972 x 1280.
				new SpinnerDialog(activity, 0, R.string.hint_text_transfer_from, this, data, adapter.getFromAccount() == null ? data.get(0) : adapter.getFromAccount(), activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
				break;
			}
			case 2:
			{
				ArrayList<String> data = FundTransferCache.getInstance().getTargets();
				new SpinnerDialog(activity, 2, R.string.hint_text_transfer_to, this, data, adapter.getToAccount() == null ? data.get(0) : adapter.getToAccount(), activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
				break;
			}
			case 4:
			{
				TransactionRecord f = null;
				TransactionRecord t = null;
				String fA = adapter.getFromAccount();
				String tA = adapter.getToAccount();
				if (fA != null)
				{
					f = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(fA);
				}
				if (tA != null)
				{
					t = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(tA);
				}
				
				// Options list the source currency first and add the target currency only when it
				// differs, e.g. HKD and USD give [HKD, USD], while HKD and HKD give [HKD].
				if (f != null && t != null)
				{
					ArrayList<String> data = new ArrayList<String>();
					data.add(f.getStatus());
					if (!t.getStatus().equals(f.getStatus()))
					{
						data.add(t.getStatus());
					}
					new com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog(activity, 4, R.string.transfer_currency, this, data, false, data.get(0)).show();
				}
				else if (f != null)
				{
					ArrayList<String> data = new ArrayList<String>();
					data.add(f.getStatus());
					new com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog(activity, 4, R.string.transfer_currency, this, data, false, data.get(0)).show();
				}
				else if (t != null)
				{
					ArrayList<String> data = new ArrayList<String>();
					data.add(t.getStatus());
					new com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog(activity, 4, R.string.transfer_currency, this, data, false, data.get(0)).show();
				}
				
				// Do nothing if no account selected
				break;
			}
			case 3:
			{
				// The amount keypad uses the same size as the pickers, with its digit limit and
				// decimal setting read from integer resources.
				int maxDigit = activity.getResources().getInteger(R.integer.amount_max_digit);
				new DecimalKeyboardDialog(activity, view, this, R.string.please_input_amount, activity.getResources().getInteger(R.integer.dp_fee), true, maxDigit, Gravity.CENTER_HORIZONTAL | 
						Gravity.BOTTOM, activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
				break;
			}
		}
	}
}
