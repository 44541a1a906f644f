/*
 * Runs a login form variant that adds a security token field to the base login handler. Enabling,
 * resetting and hiding keyboards each call the parent first and then apply the same action to the
 * token field. Validation requires login ID, password and token in that order. Once input is
 * valid, showError submits a challenge login that includes the token.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;

public class SecureLoginFormHandler extends AbstractLoginHandler implements View.OnClickListener
{
	/**
	 * Holds the one-time token typed by the user; it is read by validation and by the challenge
	 * login.
	 */
	private EditText tokenField = null;

	public SecureLoginFormHandler(BaseActivity activity, LinearLayout formLayout)
	{
		super(activity, formLayout);

		this.tokenField = (EditText) formLayout.findViewById(R.id.et_security_token);
	}

	@Override
	public void setInputsEnabled(boolean enabled) {
		super.setInputsEnabled(enabled);
		this.tokenField.setEnabled(enabled);
	}

	/**
	 * Reads the app's version name and calls loginWithChallenge with the same arguments as the
	 * plain login plus the token text. Any exception, such as a missing package, is printed and
	 * swallowed.
	 */
	@Override
	protected void showError(String errorMessage)
	{
		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

			SessionManager.getInstance().loginWithChallenge(this.activity,
					this.activity.getResources().getString(R.string.ca_cert_name),
					this.loginIdField.getText().toString(),
					this.passwordField.getText().toString(),
					pInfo.versionName,
					this.activity.getResources().getBoolean(R.bool.force_cert_verification),
					this.activity.getResources().getBoolean(R.bool.force_cert_verification),
					errorMessage,
					this.tokenField.getText().toString());
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Clears the token after the parent resets its own fields.
	 */
	@Override
	public void resetInputs() {
		super.resetInputs();
		this.tokenField.getText().clear();

	}

	@Override
	public void hideKeyboards() {
		super.hideKeyboards();
		hideKeyboard(this.tokenField);
	}

	/**
	 * Shows the dialog for the first empty field in the order login ID, password, token, and
	 * returns false. Only when all three are filled does it hide the token keyboard and return
	 * true.
	 */
	@Override
	protected boolean isInputValid()
	{
		boolean result = false;

		//Check whether loginId, password or token is empty
		if (TextChecks.isEmpty(this.loginIdField))
		{
			MessageDialog2 dialog = new MessageDialog2(this.activity, R.string.user_name_cannot_be_empty_title, R.string.user_name_cannot_be_empty);
			dialog.show();
		}else if (TextChecks.isEmpty(this.passwordField))
		{
			MessageDialog2 dialog = new MessageDialog2(this.activity, R.string.password_cannot_be_empty_title, R.string.password_cannot_be_empty);
			dialog.show();
		}else if (TextChecks.isEmpty(this.tokenField))
		{
			MessageDialog2 dialog = new MessageDialog2(this.activity, R.string.otp_cannot_be_empty_title, R.string.otp_cannot_be_empty);
			dialog.show();
		}
		else
		{
			hideKeyboard(this.tokenField);
			result = true;
		}

		return result;
	}
}
