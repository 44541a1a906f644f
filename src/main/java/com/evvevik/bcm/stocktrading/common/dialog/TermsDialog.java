/*
 * Shows the terms and conditions as a full-screen page in a web view and waits for the user to
 * agree or disagree. The constructor loads the HTML asset for the current language and registers
 * the dialog under key (byte) 4 with both MessageDispatcher and AuthManager. It also sets a
 * per-account "no agree" flag to true in private SharedPreferences. Agreeing shows a loading
 * dialog and sends device info. The answer comes back through onBalanceUpdate on the handler's
 * thread, which clears the flag, notifies the dismiss listener and closes the dialog. Every call
 * to dismiss removes both registrations.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.BalanceListener;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.response.AlertEvent;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.util.Sha256Hex;
import com.evvevik.bcm.listener2.TransferResultListener;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.message.response.OrderResponse;

public class TermsDialog extends BaseDialog implements OnClickListener, BalanceListener, TransferResultListener{
	
	private Button agreeButton = null;
	private Button disagreeButton = null;
	private NoMemLeakWebView termsWebView = null;
	
	private BaseActivity activity = null;
	private Handler handler = null;
	private OnDismissListener dismissListener = null;
	
	public TermsDialog(BaseActivity activity, OnDismissListener dismissListener){
		super(activity, android.R.style.Theme_Light);
		this.activity = activity;
		this.dismissListener = dismissListener;
		// The Handler binds to the thread that builds the dialog, so the listener callbacks below
		// are posted back to that thread before they touch views.
		this.handler = new Handler();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_terms_and_condition);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(this);
		disagreeButton = (Button) findViewById(R.id.btn_disagree);
		disagreeButton.setOnClickListener(this);
	    termsWebView = (NoMemLeakWebView) findViewById(R.id.wv_terms_and_condition);
		// A null or unknown language makes both equals checks false, so it falls through to the
		// English page.
		if("tc".equals(AppSettings.getInstance().getLanguage2())){
			termsWebView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_tc.html");
		}else if("sc".equals(AppSettings.getInstance().getLanguage2())){
			termsWebView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_sc.html");
		}else{
			termsWebView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_en.html");
		}
		// dismiss removes these registrations under the same (byte) 4 key, so the key must stay
		// the same in both places.
		MessageDispatcher.getInstance().register((byte) 4, (TransferResultListener) this);
		AuthManager.getInstance().addBalanceHandler((byte) 4, this);
		
		// Both the preference file name and the entry key go through Sha256Hex.digestHex. The flag
		// is written as true each time the dialog is built and is reset to false only in
		// onBalanceUpdate. Closing the dialog any other way leaves it true. commit writes
		// synchronously.
		SharedPreferences pref = activity.getSharedPreferences(Sha256Hex.digestHex(activity.getPackageName().getBytes()), Context.MODE_PRIVATE);
		String key = "SHARED_PREFERENCES_NO_AGREE_RECORD_" + SessionManager.getInstance().getAccountNumber();
		pref.edit().putBoolean(Sha256Hex.digestHex(key.getBytes()), true).commit();
	}
	
    /**
     * The web view is destroyed once the dialog leaves the window, after the superclass has
     * finished detaching.
     */
    @Override
    public void onDetachedFromWindow() {
       super.onDetachedFromWindow();
       termsWebView.destroy();
    }

	@Override
	public void onClick(View v) {
		// Any view other than the agree button counts as disagreeing and is handed to
		// activity.onConfirm.
		if(v == agreeButton){
			activity.showLoadingDialog();
			try{
				AuthManager.getInstance().sendDeviceInfo();
			}catch(LibraryNotLoadedException e){
				e.printStackTrace();
				activity.dismissProgress();
			}
		}else{
			activity.onConfirm();
		}
	}

	@Override
	public void onBalanceUpdate(final AlertEvent alertEvent) {
		final Dialog dialog = this;
		handler.post(new Runnable(){
			public void run() {
				if(alertEvent != null){
					activity.dismissProgress();
					
					SharedPreferences pref = activity.getSharedPreferences(Sha256Hex.digestHex(activity.getPackageName().getBytes()), Context.MODE_PRIVATE);
					String key = "SHARED_PREFERENCES_NO_AGREE_RECORD_" + SessionManager.getInstance().getAccountNumber();
					pref.edit().putBoolean(Sha256Hex.digestHex(key.getBytes()), false).commit();

					// The listener gets this dialog before dismiss runs, so it is still showing
					// when the callback fires.
					if(dismissListener != null)
						dismissListener.onDismiss(dialog);
					
					dismiss();
				}
			}
		});
	}

	/**
	 * The dialog closes first and the status response is then passed to the activity, on the
	 * handler's thread.
	 */
	@Override
	public void onStatusEvent(final OrderResponse orderResponse) {
		handler.post(new Runnable(){
			public void run() {
				dismiss();
				activity.onStatusEvent(orderResponse);
			}
		});
	}
	
	/**
	 * Every way of closing the dialog passes through here, which removes both registrations made
	 * in the constructor.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		MessageDispatcher.getInstance().unregisterTransferResultListener((byte) 4);
		AuthManager.getInstance().removeBalanceHandler((byte) 4);;
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored while the terms are shown.
	}
}
