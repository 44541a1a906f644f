/*
 * Asks the user to confirm before opening an external link, showing the URL as the dialog text.
 * Confirm sends an ACTION_VIEW intent for the URL when some activity can handle it, and every
 * click closes the dialog. show() is overridden to center the window and set its width to the
 * screen width less a fixed margin.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;

public class VisitLinkDialog extends BaseDialog implements OnClickListener{
	private Button confirmButton = null;
	private Button cancelButton = null;
	private Activity activity = null;
	
	private String url = null;
	
	/**
	 * The activity is kept for its package manager, for startActivity, and for the display metrics
	 * used in show().
	 */
	public VisitLinkDialog(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_visit_link_confirmation);
		TextView content = (TextView) this.findViewById(R.id.tv_content);
		content.setText(url);
		this.url = url;
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		if (v.equals(this.confirmButton)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    // If nothing resolves the intent, the link is not opened, but the dialog still closes.
		    if(intent.resolveActivity(activity.getPackageManager()) != null){
		    	activity.startActivity(intent);
		    }
		}
		dismiss();
	}
	
	 /*
     * (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // The window attributes are changed after super.show(), so they apply to the window that
        // is now visible.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The width is the screen width minus 10dp in pixels, with the cast truncating. For
        // example, a 1080px-wide screen at density 3.0 gives 1080 − 30 = 1050px.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels - 
        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }
}
