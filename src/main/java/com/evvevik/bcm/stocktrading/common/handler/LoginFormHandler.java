/*
 * Runs the plain login form on top of AbstractLoginHandler. It adds a register button and moves
 * focus from the login ID to the password on Enter. Touches on the password field open a custom
 * PwdKeyboardDialog instead of the system keyboard, and the dialog hands typed text back through
 * onTextEntered. The constructor records whether the host is the fund transfer or IPO screen. That
 * flag picks the extra sent when launching the next activity and the keypad's font sizes. The
 * pickerOpen flag, set in onTouch and cleared by the dismiss listener, allows only one keypad
 * dialog at a time.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.MobileRegistrationActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginFormHandler extends AbstractLoginHandler implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener, PwdKeyboardDialog.KeyboardListener
{
	private Button btnRegister = null;
	private LinearLayout layoutButtons = null;

	/**
	 * Pixel height of one keypad row, passed straight to PwdKeyboardDialog.
	 */
	private int rowHeight;

	/**
	 * At most one of these two flags is true; both are fixed in the constructor and never changed
	 * afterwards.
	 */
	private boolean fromFundTransfer = false;
	private boolean fromIpo = false;

	public LoginFormHandler(BaseActivity activity, LinearLayout formLayout, int rowHeight)
	{
		super(activity, formLayout);
		this.rowHeight = rowHeight;
		// The touch listener lets onTouch take over the password field before the system keyboard
		// can open.
		this.passwordField.setOnTouchListener(this);

		this.btnRegister = (Button) formLayout.findViewById(R.id.btn_register);
		this.btnRegister.setOnClickListener(this);

		layoutButtons = (LinearLayout) formLayout.findViewById(R.id.layout_btn);

		// The host activity's type sets the flags; for example, an IPOActivity host gives fromIpo
		// true and fromFundTransfer false, and any other host leaves both false.
		if(activity instanceof FundTransferActivity){
			fromFundTransfer = true;
			fromIpo = false;
		}
		else if(activity instanceof IPOActivity){
			fromFundTransfer = false;
			fromIpo = true;
		}
		else{
			fromFundTransfer = false;
			fromIpo = false;
		}

		this.loginIdField.setOnKeyListener(this);
	}

	/**
	 * Sends at most one boolean extra naming the source screen. It then finishes the current
	 * activity, so Back does not return to this form.
	 */
	@Override
	protected void launchActivity(Class<?> cls) {
		Intent intent = new Intent();
		if(fromFundTransfer){
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_FUND_TRANSFER_PAGE", true);
		}
		else if(fromIpo){
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.IS_FROM_IPO_PAGE", true);
		}
		intent.setClass(this.activity, cls);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void setInputsEnabled(boolean enabled) {
		super.setInputsEnabled(enabled);
		this.btnRegister.setEnabled(enabled);
	}

	/**
	 * In a tab the register button is shown and shares a weight sum of 2 with login, which gets
	 * 14sp text and 10/5 dp side margins. Otherwise register is gone and login fills a weight sum
	 * of 1 with 20sp text and 60 dp margins. applyDimension turns dp into pixels, and the int cast
	 * truncates; at density 2.0, 5 dp becomes 10 px.
	 */
	public void applyLayoutMode(boolean isInTabContext) {
		if (isInTabContext) {
			this.layoutButtons.setWeightSum(2);
			this.btnRegister.setVisibility(View.VISIBLE);

			// Margins are changed on the live LayoutParams object without calling setLayoutParams,
			// so they only take effect on the next layout pass.
			loginButton.setTextSize(14);
			((LinearLayout.LayoutParams) loginButton.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.activity.getResources().getDisplayMetrics());
			((LinearLayout.LayoutParams) loginButton.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.activity.getResources().getDisplayMetrics());
		} else {
			this.layoutButtons.setWeightSum(1);
			this.btnRegister.setVisibility(View.GONE);

			loginButton.setTextSize(20);
			((LinearLayout.LayoutParams) loginButton.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.activity.getResources().getDisplayMetrics());
			((LinearLayout.LayoutParams) loginButton.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.activity.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Despite its name, this method reads the app's version name and calls SessionManager login
	 * with the CA certificate name, login ID, password, version, the force_cert_verification flag
	 * for both boolean arguments, and the given message. Any exception, including a missing
	 * package, is printed and swallowed.
	 */
	@Override
	protected void showError(String errorMessage)
	{
		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

			SessionManager.getInstance().login(this.activity,
					this.activity.getResources().getString(R.string.ca_cert_name),
					this.loginIdField.getText().toString(),
					this.passwordField.getText().toString(),
					pInfo.versionName,
					this.activity.getResources().getBoolean(R.bool.force_cert_verification),
					this.activity.getResources().getBoolean(R.bool.force_cert_verification),
					errorMessage);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	@Override
	public void resetInputs() {
		super.resetInputs();
	}

	/**
	 * Checks in order: an empty login ID shows its dialog and returns false before the password is
	 * checked. Only when both fields are filled does it hide the keyboard and return true.
	 */
	@Override
	protected boolean isInputValid()
	{
		boolean result = false;

		//Check whether loginId or password is empty
		if (TextChecks.isEmpty(this.loginIdField))
		{
			MessageDialog2 dialog = new MessageDialog2(this.activity, R.string.user_name_cannot_be_empty_title, R.string.user_name_cannot_be_empty);
			dialog.show();
		}else if (TextChecks.isEmpty(this.passwordField))
		{
			MessageDialog2 dialog = new MessageDialog2(this.activity, R.string.password_cannot_be_empty_title, R.string.password_cannot_be_empty);
			dialog.show();
		}else{

			hideKeyboard(passwordField);
			result = true;
		}

		return result;

	}

	/**
	 * True while a keypad dialog is showing; compareAndSet in onTouch stops repeated ACTION_DOWN
	 * events from stacking dialogs.
	 */
	private AtomicBoolean pickerOpen = new AtomicBoolean(false);

	/**
	 * Clears the flag so the next touch can reopen the keypad, and moves the visible cursor back
	 * to the login ID.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			pickerOpen.set(false);
			loginIdField.setCursorVisible(true);
			passwordField.setCursorVisible(false);

		}
	};

	@Override
	public void onClick(View view) {
		// The register button is handled here; every other view goes to the parent handler.
		if (view.equals(this.btnRegister)) {
			launchActivity(MobileRegistrationActivity.class);
		} else {
			super.onClick(view);
		}
	}

	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Enter on the login ID hides its keyboard, asks the activity to simulate a touch on the
		// password field, and consumes the key. Other keys and views return false so default
		// handling continues.
		if (v.equals(this.loginIdField)) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				hideKeyboard(this.loginIdField);
				activity.simulateTouchAction(this.passwordField);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		// The full screen width in pixels, used as the keypad dialog's width.
		int padWidth = activity.getResources().getDisplayMetrics().widthPixels;

		// Only ACTION_DOWN on the password field is handled; every other event returns false.
		if (view.equals(this.passwordField) && event.getAction() == MotionEvent.ACTION_DOWN) {

			if (this.pickerOpen.compareAndSet(false, true)) {
				this.loginIdField.setCursorVisible(false);
				this.passwordField.setCursorVisible(true);

				// Pass the touch to the field without bringing up the system keyboard
				int inType = this.passwordField.getInputType();
				// Setting the input type to TYPE_NULL lets the field take focus and place its
				// cursor from the forwarded event without the system keyboard. Restoring the saved
				// type keeps the field's original input behaviour.
				this.passwordField.setInputType(InputType.TYPE_NULL);
				this.passwordField.onTouchEvent(event);
				this.passwordField.setInputType(inType);

				// The keypad is anchored at the top. It uses 15 for both size arguments on fund
				// transfer or IPO hosts and 18 elsewhere.
				PwdKeyboardDialog dlg = new PwdKeyboardDialog(activity, passwordField, this,
					Gravity.TOP, padWidth, rowHeight,
					this.fromFundTransfer || this.fromIpo ? 15 : 18, this.fromFundTransfer || this.fromIpo  ? 15 : 18);

				dlg.setOnDismissListener(dismissListener);
				dlg.show();
			}
			// Returns true even when a dialog is already open, so a second tap is consumed rather
			// than reaching the field.
			result = true;
		}
		return result;
	}

	@Override
	public void onKeyPressed(View controller, BaseKeyboardDialog.Key key) {
		// intentionally do nothing
	}

	/**
	 * Replaces the whole password with the keypad's text and puts the cursor at the end; for text
	 * "abc" the selection is 3.
	 */
	@Override
	public void onTextEntered(View controller, String text) {
		this.passwordField.setText(text);
		this.passwordField.setSelection(this.passwordField.getText().length());
	}
}
