/*
 * Lets the user choose a watchlist entry either by typing a stock code or by picking an index
 * name, stores the choice, and reports the result to the ToggleListener. A typed code is confirmed
 * asynchronously: requestStockQuote registers the dialog with EventDispatcher and sends a quote
 * request, then onOrder checks the reply for that code and calls finishWithResult. An index name
 * picked through SpinnerDialog is stored at once, with no request. SessionManager.isUpdatePending
 * decides where the choice goes: WatchlistManager.setSelectedItem when true,
 * Watchlist.setSelectedCode otherwise. Touching the code field clears the index name, and choosing
 * an index clears the code, so the two inputs do not normally both hold text.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog.Key;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.client.request.event.GenericParser;

import java.util.ArrayList;

public class AddStockToWatchlistDialog extends BaseDialog implements
		OnClickListener, OnTouchListener, OnKeyboardListener, KeyListener,
		SettingsListener, ConnectionListener {

	private EditText codeInput = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	private TextView indexCodeText = null;
	private ImageButton indexSpinnerButton = null;

	private BaseActivity activity = null;
	private ToggleListener listener = null;
	private Handler handler = null;

	/**
	 * Code-type list sent with every quote request. It is built once in the static block, holds
	 * one entry, and is shared by all instances.
	 */
	private static final ArrayList<String> stockCodeTypes = new ArrayList<String>();
	static {
		stockCodeTypes.add("A3");
	}

	/**
	 * Screens up to 853 pixels tall get the compact layout. The no-title feature is requested
	 * before setContentView because Android rejects requestFeature once content has been added.
	 */
	@SuppressWarnings("deprecation")
	public AddStockToWatchlistDialog(BaseActivity activity,
			ToggleListener listener) {
		super(activity, android.R.style.Theme_Light);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Smaller screens use a compact layout
		if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
			this.setContentView(R.layout.activity_add_stock_to_watchlist_800);
		} else {
			this.setContentView(R.layout.activity_add_stock_to_watchlist);
		}

		this.activity = activity;
		this.listener = listener;
		// Bound to the thread that builds the dialog. finishWithResult posts through it, so its
		// view work runs on that thread whichever thread invoked the callback.
		this.handler = new Handler();

		this.initViews();
	}

	private void initViews() {
		this.codeInput = (EditText) this.findViewById(R.id.et_code);
		this.codeInput.setOnTouchListener(this);

		this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);

		this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		this.confirmButton.setOnClickListener(this);

		this.indexCodeText = (TextView) this.findViewById(R.id.tv_index_code);
		this.indexCodeText.setOnClickListener(this);

		this.indexSpinnerButton = (ImageButton) this
				.findViewById(R.id.ibtn_spinner);
		this.indexSpinnerButton.setOnClickListener(this);
	}

	/**
	 * When result is true, the code field's text is stored as the selection, in the store chosen
	 * by isUpdatePending. When it is false, nothing is stored. The dialog is dismissed before the
	 * listener is told the outcome.
	 */
	private void finishWithResult(final boolean result) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				if (result) {
					if (SessionManager.getInstance().isUpdatePending()) {
						WatchlistManager.getInstance()
								.setSelectedItem(
										AddStockToWatchlistDialog.this.codeInput
												.getText().toString());
					} else {
						Watchlist
								.getInstance()
								.setSelectedCode(
										AddStockToWatchlistDialog.this.codeInput
												.getText().toString());
					}
				}

				AddStockToWatchlistDialog.this.dismiss();
				listener.onToggle(result);
			}
		});
	}

	/**
	 * Sends a one-code list built from the code field's text, together with stockCodeTypes, the
	 * broker id and the language setting. The listener is added before the send so that a reply
	 * cannot arrive before the dialog is listening.
	 */
	private void requestStockQuote() {
		// Registered for each request; onOrder removes it once the reply for the typed code arrives.
		EventDispatcher.getInstance().addSettingsListener(this);

		ArrayList<String> stockCodeList = new ArrayList<String>();
		stockCodeList.add(this.codeInput.getText().toString());

		try {
			CommandQueue.getInstance().sendLists(
					BrokerSession.getInstance().getBrokerId(),
					AppSettings.getInstance().getLanguage2(), stockCodeList,
					stockCodeTypes);
		} catch (Exception e1) {
			// A failed send is logged, and the dialog is made ready for another attempt.
			e1.printStackTrace();
			EventDispatcher.getInstance().removeSettingsListener(this);
			this.confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onIndexSelected(int position) {
	}

	@Override
	public void onIndexAndTextSelected(int position, String selectedText) {

	}

	@Override
	public void dispatchKey(View view, Key key) {

	}

	/**
	 * Text from the keypad; empty text leaves the field untouched. The text is parsed as an int
	 * before being formatted with stock_code_formatter, so "0005" and "5" give the same code. Text
	 * that is not a whole number makes Integer.valueOf throw NumberFormatException.
	 */
	@Override
	public void dispatchText(View view, String text) {
		if (!TextChecks.isEmpty(text)) {
			this.codeInput.setText(this.activity.getResources().getString(
					R.string.stock_code_formatter,
					Integer.valueOf(Integer.valueOf(text))));
		}
	}

	@Override
	public void onBtnEditClicked(View view) {

	}

	// ------------------------------ OnKeyboardListener
	@Override
	public void onViewTextSet(View view, String str) {
		// SpinnerDialog delivers the chosen index name here. Clearing the typed code makes the
		// next confirm take the index branch.
		if (view.equals(this.indexCodeText)) {
			this.indexCodeText.setText(str);
			this.codeInput.setText("");
		}

	}

	// ------------------------------ OnKeyboardListener

	@Override
	public void onOrder(GenericParser parser) {
		// Replies that lack the typed code are ignored and leave the listener registered. Matching
		// uses the field's current text, so the code must be unchanged since the request. On a
		// match the listener is removed and Quote.isValid picks the result.
		if (parser.getQuotes().containsKey(this.codeInput.getText().toString())) {
			EventDispatcher.getInstance().removeSettingsListener(this);
			if (((Quote) parser.getQuotes().get(this.codeInput.getText().toString()))
					.isValid()) {
				this.finishWithResult(true);
			} else {
				this.finishWithResult(false);
			}
		}

	}

	@Override
	public void onLoginResponse(AckMessage ack) {
		// Closes with a true result, which stores the current code text as finishWithResult does.
		this.finishWithResult(true);
	}

	// ------------------------------ OnClickListener
	@Override
	public void onClick(View view) {
		// Cancel unregisters any pending quote listener and closes without calling the
		// ToggleListener.
		if (view.equals(this.cancelButton)) {
			EventDispatcher.getInstance().removeSettingsListener(this);
			this.activity.dismissPopup();
			AddStockToWatchlistDialog.this.dismiss();

		} else if (view.equals(this.confirmButton)) {
			// A typed code takes priority over an index name. The confirm button stays disabled
			// until a failed send or onStop re-enables it, which blocks duplicate requests while a
			// reply is awaited.
			if (!TextChecks.isEmpty(this.codeInput)) {
				this.confirmButton.setEnabled(false);
				this.requestStockQuote();
			} else if (this.indexCodeText.getText() != null
					&& this.indexCodeText.getText().length() > 0) {
				// The index branch stores the choice immediately. With an update pending, the
				// registry id for the shown name, as text, goes to WatchlistManager; otherwise
				// Watchlist receives getNameByCode for the shown text. Here onToggle runs before
				// dismiss. If both fields are empty, confirm does nothing.
				this.confirmButton.setEnabled(false);
				if (SessionManager.getInstance().isUpdatePending()) {
					WatchlistManager
							.getInstance()
							.setSelectedItem(
									Integer.toString(SymbolRegistry
											.getInstance()
											.getIdByName(
													this.indexCodeText.getText()
															.toString())));
				} else {
					Watchlist
							.getInstance()
							.setSelectedCode(
									SymbolRegistry
											.getInstance()
											.getNameByCode(
													this.indexCodeText
															.getText()
															.toString()));
				}

				this.listener.onToggle(true);
				AddStockToWatchlistDialog.this.dismiss();
			}

		} else if (view.equals(this.indexSpinnerButton)
				|| view.equals(this.indexCodeText)) {
			// Both spinner triggers are disabled for 500 ms, so a quick double tap cannot open two
			// SpinnerDialogs.
			this.indexSpinnerButton.setEnabled(false);
			this.indexCodeText.setEnabled(false);
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AddStockToWatchlistDialog.this.indexSpinnerButton
							.setEnabled(true);
					AddStockToWatchlistDialog.this.indexCodeText
							.setEnabled(true);
				}
			}, 500);
			// This dialog is the spinner's listener, so the chosen name comes back through
			// onViewTextSet. The current index text is passed in as well.
			SpinnerDialog dialog = new SpinnerDialog(this.getContext(),
					this.indexCodeText, R.string.please_select_hk_index, this,
					SymbolRegistry.getInstance().getSubscribedNames(), false,
					this.indexCodeText.getText().toString());
			dialog.show();
		}
	}

	// ------------------------------ OnClickListener

	@Override
	public void onStop() {
		// Each stop closes the activity's popup and re-enables confirm, including when a request
		// is still pending.
		super.onStop();
		this.activity.dismissPopup();
		this.confirmButton.setEnabled(true);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A press in the code field clears the index name and hands the field to the activity's
		// dispatchKey, with this dialog as the key listener, so keypad text returns through
		// dispatchText.
		if (view.equals(this.codeInput)
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			this.indexCodeText.setText("");
			this.activity.dispatchKey(this.codeInput, this);
		}

		// Returning false leaves the touch to the EditText's own handling.
		return false;
	}

}
