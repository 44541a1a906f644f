/*
 * Pages a transaction log in blocks of 48 records. loadLog sends the opening request and keeps the
 * query key. Each reply packet goes to showLogPage, which records the first and last ids it held,
 * recomputes the page count, refreshes the page label and button states, and hands the records to
 * the adapter. The four buttons route to onClick, which moves currentPage first and then requests
 * the matching id range, putting the old page number back if the send fails.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.streaming.adapter.TradeLogAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.net.packets.OrderBookPacket;

public class TransactionLogPager implements View.OnClickListener {

	private Activity activity;

	private TradeLogAdapter logAdapter = null;
	private ListView logList = null;

	private int queryKey;

	private Button firstPageButton = null;
	private Button prevPageButton = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;

	private AutoResizeTextView pageText = null;

	private int currentPage = 1;
	private int pageCount = 1;

	/**
	 * These are the id bounds of the records last shown, taken from the reply packet. onClick
	 * builds the neighbouring page ranges from them, so they only mean something after showLogPage
	 * has run.
	 */
	private int startIndex = 0;
	private int endIndex = 0;

	public TransactionLogPager(Activity activity, LinearLayout container) {
		this.activity = activity;

		logList = (ListView) activity.findViewById(R.id.lv_tran_log);
		logAdapter = new TradeLogAdapter(activity);
		logList.setAdapter(logAdapter);

		this.firstPageButton = (Button) container.findViewById(R.id.btn_first_page);
		this.firstPageButton.setOnClickListener(this);
		this.prevPageButton = (Button) container.findViewById(R.id.btn_prev_page);
		this.prevPageButton.setOnClickListener(this);
		this.nextPageButton = (Button) container.findViewById(R.id.btn_next_page);
		this.nextPageButton.setOnClickListener(this);
		this.lastPageButton = (Button) container.findViewById(R.id.btn_last_page);
		this.lastPageButton.setOnClickListener(this);

		this.pageText = (AutoResizeTextView) container.findViewById(R.id.tv_page);
	}

	/**
	 * Clears the list and the page counters, but keeps queryKey and the id bounds.
	 */
	public void resetPaging() {
		this.currentPage = 1;
		this.pageCount = 1;
		logAdapter.clear();
	}

	public void loadLog(int queryKey) {
		try {
			this.queryKey = queryKey;
			// pageCount is left as it is until the reply arrives and showLogPage recomputes it.
			this.currentPage = 1;

			CommandSender.getInstance().sendShortIntCommand((byte) 2, (byte) 14, queryKey, (short) 48);
		} catch (ApplicationException ex) {
			ex.printStackTrace();
		}
	}

	public void showLogPage(OrderBookPacket receivedObject) {
		this.startIndex = receivedObject.getFirstId();
		this.endIndex = receivedObject.getLastId();
		int count = receivedObject.getCount();
		// This is the ceiling of count / 48. For example, 96 records give 2 pages and 97 give 3; 0
		// gives 0, which the next line raises to 1.
		this.pageCount = (count / 48) + ((count % 48 == 0) ? 0 : 1);
		if (this.pageCount == 0)
			this.pageCount = 1;

		final String pageText = activity.getResources().getString(R.string.page_index_formatter, this.currentPage, this.pageCount);
		this.pageText.setText(pageText);

		// With a single page, both pairs of buttons end up disabled.
		if (this.currentPage == 1) {
			this.firstPageButton.setEnabled(false);
			this.prevPageButton.setEnabled(false);
		} else {
			this.firstPageButton.setEnabled(true);
			this.prevPageButton.setEnabled(true);
		}

		if (this.currentPage == this.pageCount) {
			this.lastPageButton.setEnabled(false);
			this.nextPageButton.setEnabled(false);
		} else {
			this.lastPageButton.setEnabled(true);
			this.nextPageButton.setEnabled(true);
		}

		logAdapter.setRecords(receivedObject.afterRead());
	}

	@Override
	public void onClick(View v) {
		final int previousPage = this.currentPage;
		try {
			if (v.equals(this.firstPageButton)) {
				this.currentPage = 1;
				CommandSender.getInstance().sendShortIntCommand((byte) 2, (byte) 14, this.queryKey, (short) 48);
			} else if (v.equals(this.prevPageButton)) {
				// currentPage moves before the send so that showLogPage labels the reply with the
				// new page number. The catch below restores it if sending fails.
				this.currentPage--;
				CommandSender.getInstance().sendThreeIntCommand((byte) 2, (byte) 14, this.queryKey, this.endIndex + 1, this.endIndex + 48);
			} else if (v.equals(this.nextPageButton)) {
				// Next asks for the 48 ids just below the current first id; for example,
				// startIndex 200 gives 152 to 199. Later pages therefore hold lower ids, and the
				// last page is ids 1 to 48.
				this.currentPage++;
				CommandSender.getInstance().sendThreeIntCommand((byte) 2, (byte) 14, this.queryKey, this.startIndex - 48, this.startIndex - 1);
			} else if (v.equals(this.lastPageButton)) {
				this.currentPage = this.pageCount;
				CommandSender.getInstance().sendThreeIntCommand((byte) 2, (byte) 14, this.queryKey, 1, 48);
			}
		} catch (ApplicationException ex) {
			this.currentPage = previousPage;
			ex.printStackTrace();
		}
	}

}
