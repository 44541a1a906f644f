/*
 * Drives a series of terms screens that share one web view, title, message, check box and two
 * buttons. The activity calls showStep with an IpoFlow.Step. That loads the step's page for the
 * current language, sets the texts and button labels, unticks the box and records the step.
 * onClick then acts on currentStep. Agree with the box ticked asks the activity for
 * currentStep.next, agree with it unticked shows the step's error dialog, and disagree asks for
 * the CANCEL step. The web view client shows the finger hint when a page finishes and opens links
 * containing "http" in a VisitLinkDialog instead of loading them.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.VisitLinkDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;
import com.evvevik.bcm.stocktrading.ui.view.AlwaysFocusedTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class IpoTermsController implements View.OnClickListener {

	private IPOActivity activity = null;
	private AlwaysFocusedTextView titleView = null;
	private CheckBox agreeCheckBox = null;
	private TextView messageView = null;
	private Button agreeButton = null;
	private Button disagreeButton = null;
	private NoMemLeakWebView termsWebView = null;
	/**
	 * Holds the step last passed to showStep; before the first call it is CANCEL, whose next and
	 * errorResId fields a click would use.
	 */
	private IpoFlow.Step currentStep = IpoFlow.Step.CANCEL;
	private Handler handler = null;
	
	public IpoTermsController(IPOActivity activity, RelativeLayout root) {
		this.activity = activity;
		
		handler = new Handler();
        termsWebView = (NoMemLeakWebView) activity.findViewById(R.id.wv_ipo_terms);
        termsWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// Errors do not trigger onSuccess().
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		((IPOActivity) activityRef.get()).showFingerHint();
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Any URL containing "http", https included, opens the link dialog and returns
        		// true so the view stays on the terms page; other URLs load in place.
        		if (url.contains("http")) {
        			VisitLinkDialog dialog = new VisitLinkDialog(activityRef.get(), url);
        			dialog.show();
        			return true;
        		}
        		return false;
        	}
        	
        });
		agreeCheckBox = (CheckBox) activity.findViewById(R.id.cb_confirm);
		titleView = (AlwaysFocusedTextView) activity.findViewById(R.id.tv_terms_title);
		messageView = (TextView) activity.findViewById(R.id.tv_confirm_msg);
		agreeButton = (Button) activity.findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(this);
		disagreeButton = (Button) activity.findViewById(R.id.btn_disagree);
		disagreeButton.setOnClickListener(this);
	}
	
	public void destroy() {
		termsWebView.destroy();
	}

	public void showStep(IpoFlow.Step step) {
		// Loading a blank page first removes the previous step's document while the new one loads.
		termsWebView.loadUrl("about:blank");
		titleView.setText(step.titleResId);
		messageView.setText(step.messageResId);
		// "tc" and "sc" pick the matching URL of the step; any other language value, null
		// included, falls back to the English URL.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			termsWebView.loadUrl(step.urlTc);
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			termsWebView.loadUrl(step.urlSc);
		} else {
			termsWebView.loadUrl(step.urlEn);
		}
		
		// TERMS_AND_CONDITION and DISCLAIMER get agree and disagree labels; every other step,
		// DECLARATION included, gets continue and cancel.
		switch (step) {
		
		case TERMS_AND_CONDITION:
		case DISCLAIMER:
			agreeButton.setText(R.string.agree);
			disagreeButton.setText(R.string.disagree);
			break;
		
		case DECLARATION:
			agreeButton.setText(R.string.str_continue);
			disagreeButton.setText(R.string.cancel);
			break;
			
		default:
			agreeButton.setText(R.string.str_continue);
			disagreeButton.setText(R.string.cancel);
			break;
		
		}
		
		// Unticking on every step makes the user confirm each page anew before agree can advance.
		agreeCheckBox.setChecked(false);
		currentStep = step;
	}
	

	@Override
	public void onClick(View v) {
		if (v.equals(agreeButton)) {
			if (!agreeCheckBox.isChecked()) {
				// The dialog is only shown while the activity is resumed; otherwise an unticked
				// agree click does nothing.
				if (activity.isActivityResumed()) {
					// Disabling the button for 1000 ms stops repeated taps within a second from
					// stacking several error dialogs.
					agreeButton.setEnabled(false);
					MessageDialog dialog = new MessageDialog(activity, currentStep.errorResId, R.string.ok_button1);
					dialog.show();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							agreeButton.setEnabled(true);
						}
						
					}, 1000);
				}
			} else {
				activity.showStep(currentStep.next);
			}
		} else if (v.equals(disagreeButton)) {
			activity.showStep(IpoFlow.Step.CANCEL);
		}
	}
	
}
