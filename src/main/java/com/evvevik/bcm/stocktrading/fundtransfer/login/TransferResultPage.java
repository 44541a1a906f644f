/*
 * Shows the outcome of a fund transfer in a list and stamps the shared last-update label.
 * showResult passes the profile and result to a ResultAdapter and renders the result's address
 * field as a time. The back button clears the adapter's data.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.response.ContactResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.DateFormats;
import com.evvevik.bcm.stocktrading.fundtransfer.result.ResultAdapter;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class TransferResultPage implements View.OnClickListener {
	private ResultAdapter adapter = null;
	private ListView resultList = null;
	private Button backButton = null;
	private TextView lastUpdateText = null;
	private BaseActivity activity = null;

	public TransferResultPage(BaseActivity activity, RelativeLayout layout, TabHost tabHost) {
		this.activity = activity;
		
		// Only the back button is looked up in the passed layout. The list and the label are found
		// through the activity.
		backButton = (Button)layout.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		this.adapter = new ResultAdapter(activity);

		LinearLayout resultContainer = (LinearLayout)activity.findViewById(R.id.layout_fund_transfer_result);
		this.resultList = (ListView) resultContainer.findViewById(R.id.lv_fund_transfer_result);
		this.resultList.setAdapter(adapter);
		
		this.lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);
	}

	public void showResult(ProfileResponse profile, ContactResponse result) {
		this.adapter.setData(profile, result);
		try {
			// The address value is parsed with the compact format and re-rendered in the display
			// format. If parsing or formatting throws, the raw value is shown after the same label
			// instead.
			lastUpdateText.setText(activity.getString(R.string.last_update_label)+DateFormats.displayFormat.format(DateFormats.compactFormat.parse(result.getAddress())));
		} catch (Exception e) {
			lastUpdateText.setText(activity.getString(R.string.last_update_label) + result.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)) {
			// Only the adapter's data is cleared here; the last-update label keeps the text set by
			// showResult.
			adapter.clearData();
		}
	}
}
