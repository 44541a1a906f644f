/*
 * Shows the payment details of one IPO in a list, built only from IpoCache with no server request.
 * refresh clears the adapter and reads the stock code from the activity's intent. It then gives
 * the adapter the cached order (RequestSettings) and issue detail (QuoteListRecord) found for that
 * code. Each call rebuilds the list from the cache as it stands at that moment.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.adapter.IpoPaymentDetailAdapter;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.QuoteListRecord;

public class IpoPaymentsController {

	private Activity activity = null;
	private IpoPaymentDetailAdapter adapter = null;
	private ListView listView = null;
	
	public IpoPaymentsController(Activity activity, RelativeLayout root, TabHost tabHost) {
		this.activity = activity;
		adapter = new IpoPaymentDetailAdapter(activity);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_ipo_payments);
		listView = (ListView) layout.findViewById(R.id.lv_ipo_payments);
		listView.setAdapter(adapter);
	}
	
	public void refresh() {
		adapter.clear();
		String stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		RequestSettings ipo = IpoCache.getInstance().findOrder(stockCode);
		adapter.setIpo(ipo);
		QuoteListRecord issue = IpoCache.getInstance().findDetail(stockCode);
		adapter.setDetail(issue);
	}

}
