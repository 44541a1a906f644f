/*
 * Full-window dialog, built entirely in its constructor, that shows the given last login time and
 * a notice chosen by the app's language setting. Only the OK button closes it, because the back
 * key is ignored.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

public class LoginSuccessDialog extends BaseDialog implements OnClickListener {

	private Button okButton = null;
	private TextView lastLoginTime = null;
	private TextView noticeText = null;

	// constructor
	public LoginSuccessDialog(Context context, String loginTime) {
		super(context, android.R.style.Theme_Light);
		// This is requested before setContentView, as the window requires.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_login_success_with_notice);
		// ok button
		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);
		// last login time
		this.lastLoginTime = (TextView) this.findViewById(R.id.tv_last_login_time);
		// loginTime is shown exactly as given, with no formatting.
		this.lastLoginTime.setText(loginTime);

		// notice text in the current language
		this.noticeText = (TextView) this.findViewById(R.id.tv_notice);
		// The language code picks the stored value that fills the notice: "tc" uses
		// getCurrentPageId, "sc" uses getPreviousPageId, and any other code, including null, uses
		// getPendingPageId. A null value leaves the layout's default text in place.
		if("tc".equals(AppSettings.getInstance().getLanguage2())){
			if(AppSettings.getInstance().getCurrentPageId()!=null){
				noticeText.setText(AppSettings.getInstance().getCurrentPageId());
			}

		} else if("sc".equals(AppSettings.getInstance().getLanguage2())){
			if(AppSettings.getInstance().getPreviousPageId()!=null){
				noticeText.setText(AppSettings.getInstance().getPreviousPageId());
			}

		} else{
			if(AppSettings.getInstance().getPendingPageId()!=null){
				noticeText.setText(AppSettings.getInstance().getPendingPageId());
			}

		}

	}

	@Override
	public void onClick(View v) {

		this.dismiss();

	}

	@Override
	public void onBackPressed() {
		// do nothing, disable user to dismiss this dialog with back button
	}

}
