/*
 * Drives the watchlist screen by showing the shared Watchlist codes in a drag-sortable list,
 * requesting their quote fields and applying incoming quote events to the adapter.
 * refreshWatchlistState sends the request. onOrder is delivered once registerQuoteListener has
 * added this object to the EventDispatcher, and it posts the quotes to the adapter. Buttons toggle
 * a detail heading, open the add dialog (which reports back through onToggle) and switch an edit
 * mode where rows can be dragged and dismissed.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.dialog.AddStockToWatchlistDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.adapter.WatchlistAdapter;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView.DismissCallback;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView.DropListener;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.d.format.StockCodeChecker;

import java.util.ArrayList;

public class WatchlistController implements OnClickListener,
		OnItemClickListener, ToggleListener, DropListener, SettingsListener {
	// Fields requested for every stock in the watchlist
	private static final ArrayList<String> fieldCodes = new ArrayList<String>();
	private BaseActivity activity = null;
	private DragSortListView watchlistView = null;
	private WatchlistAdapter adapter = null;
	private LinearLayout headingLayout = null;
	private LinearLayout headingDetailLayout = null;
	private TextView lastUpdateText = null;
	private ToggleButton detailToggle = null;
	private Button editButton = null;
	private ImageButton addButton = null;
	/**
	 * Created in the constructor, so it runs posted work on that thread's looper; both onOrder and
	 * the edit-button delay run there.
	 */
	private Handler handler = null;

	static {
		// Filled once at class load. The same list is passed to every sendLists call, in this
		// order.
		fieldCodes.add("Q3");
		fieldCodes.add("Q11");
		fieldCodes.add("Q12");
		fieldCodes.add("Q9");
		fieldCodes.add("Q10");
		fieldCodes.add("Q4");

		fieldCodes.add("A1");
		fieldCodes.add("A10");
		fieldCodes.add("A8");
		fieldCodes.add("A3");
	}

	public WatchlistController(BaseActivity activity, RelativeLayout rootLayout,
			LinearLayout watchlistLayout, RelativeLayout updateLayout) {
		this.activity = activity;
		handler = new Handler();
		headingLayout = (LinearLayout) watchlistLayout.findViewById(R.id.layout_heading);
		headingDetailLayout = (LinearLayout) watchlistLayout.findViewById(R.id.layout_heading_detail);
		watchlistView = (DragSortListView) watchlistLayout.findViewById(R.id.lv_specific_watchlist);
		lastUpdateText = (TextView) updateLayout.findViewById(R.id.tv_snapshot_last_update_time);
		adapter = new WatchlistAdapter(activity);

		watchlistView.setAdapter(adapter);
		// Removes each dismissed row position from the adapter, in the order the list view reports
		// them.
		watchlistView.setDismissCallBack(new DismissCallback() {
			@Override
			public void onDismiss(ListView listView, int[] checked) {
				for (int checked_index : checked) {
					adapter.removeQuote(checked_index);
				}
			}
		});

		watchlistView.setDropListener(this);
		// Dragging starts off and is switched on only while the edit button has the adapter in
		// removable mode.
		watchlistView.setDragEnabled(false);
		watchlistView.setOnItemClickListener(this);
		detailToggle = (ToggleButton) rootLayout.findViewById(R.id.tbtn_detail);
		detailToggle.setOnClickListener(this);
		editButton = (Button) rootLayout.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		addButton = (ImageButton) rootLayout.findViewById(R.id.ibtn_add_to_watchlist);
		addButton.setOnClickListener(this);
	}

	/**
	 * Keeps the previous text when the event carries no time; otherwise it shows the label
	 * followed by the time.
	 */
	private void updateLastUpdateTime(GenericParser event) {
		if (event.getLastUpdateTime() != null) {
			lastUpdateText.setText(activity.getString(R.string.last_update_label) + event.getLastUpdateTime());
		}
	}

	/**
	 * Does nothing for an empty watchlist, so neither the last-update flag nor any request changes
	 * in that case.
	 */
	public void refreshWatchlistState() {
		if (Watchlist.getInstance().getCodes().size() > 0) {
			// A single six-digit code is enough to turn on the last-update display, and the scan
			// stops at the first match.
			boolean containSixDigit = false;
			for (String code : Watchlist.getInstance().getCodes()) {
				if (StockCodeChecker.isSixDigit(code)) {
					containSixDigit = true;
					break;
				}
			}

			adapter.setShowLastUpdate(containSixDigit);

			// A copy of the codes is sent, so later edits to the watchlist do not alter this
			// request's list. Both exceptions are only printed, and the adapter keeps its current
			// quotes.
			try {
				CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(),
						AppSettings.getInstance().getLanguage2(),
						new ArrayList<String>(Watchlist.getInstance().getCodes()), fieldCodes);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOrder(final GenericParser event) {
		// The adapter and views are touched only inside this runnable, which runs on the handler's
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean isSubscribed = true;

				// An event is applied only if it has a quote for every current code. For example,
				// codes A and B with a quote for A only leave the list unchanged. An empty
				// watchlist always passes this check.
				for (String code : Watchlist.getInstance().getCodes()) {
					if (!event.getQuotes().containsKey(code)) {
						isSubscribed = false;
						break;
					}
				}

				if (isSubscribed) {
					updateLastUpdateTime(event);
					adapter.setQuotes(event.getQuotes(), event.getQuoteSource());
				}
			}
		});
	}

	@Override
	public void onToggle(boolean success) {
		MessageDialog2 popup = null;

		// The selected code is cleared before adding, so it is consumed once even when the add
		// fails.
		if (success) {
			if (Watchlist.getInstance().getSelectedCode() != null) {
				String stockCode = Watchlist.getInstance().getSelectedCode();
				Watchlist.getInstance().setSelectedCode(null);

				// Result 0 shows no popup, and 1 and 2 each show their own error popup. Any other
				// value shows none.
				switch (Watchlist.getInstance().addCode(stockCode)) {
				case 0:
					break;
				case 1:
					popup = new MessageDialog2(activity, R.string.watchlist_error_title,
							R.string.watchlist_duplicated_stock);

					break;
				case 2:
					popup = new MessageDialog2(activity, R.string.watchlist_error_title,
							R.string.watchlist_portfolio_full_title);

					break;
				}

				if (popup != null) {
					popup.show();
				}
			}

			// Runs after every successful toggle, even when no code was selected or the add was
			// rejected.
			refreshWatchlistState();
		} else {
			popup = new MessageDialog2(activity, R.string.watchlist_error_title,
					R.string.watchlist_invalid_stock);
			popup.show();
		}
	}

	/**
	 * Pair this with unregisterQuoteListener; while registered, onOrder keeps posting work to the
	 * handler.
	 */
	public void registerQuoteListener() {
		EventDispatcher.getInstance().addSettingsListener(this);
	}

	public void unregisterQuoteListener() {
		EventDispatcher.getInstance().removeSettingsListener(this);
	}

	@Override
	public void onDrop(int from, int to) {
		// Drops at or beyond the end of the codes are ignored. For example, codes A,B,C with from
		// 0 and to 2 become B,C,A, because the item is removed before it is reinserted.
		if (to < Watchlist.getInstance().getCodes().size()) {
			if (from != to) {
				String item = Watchlist.getInstance().getCodes().get(from);
				Watchlist.getInstance().getCodes().remove(from);
				Watchlist.getInstance().getCodes().insertElementAt(item, to);
			}

			watchlistView.invalidateViews();
		}
	}

	public ToggleButton getDetailToggle() {
		return detailToggle;
	}

	@Override
	public void onClick(View view) {
		if (view.equals(detailToggle)) {
			// Screens up to 853px tall use different heading and list weights
			if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
				// Screens up to 853 px tall get their own weights. Each branch sets the heading
				// and list weights together, sets the adapter's edit mode to match the toggle and
				// stores the choice in AppSettings.
				if (detailToggle.isChecked()) {
					headingDetailLayout.setVisibility(View.VISIBLE);
					((LayoutParams) headingLayout.getLayoutParams()).weight = 170.0f;
					((LayoutParams) watchlistView.getLayoutParams()).weight = 730.0f;
					adapter.setEditMode(true);
					AppSettings.getInstance().setWatchlistShowDetail(true);
				} else {
					headingDetailLayout.setVisibility(View.GONE);
					((LayoutParams) headingLayout.getLayoutParams()).weight = 85.0f;
					((LayoutParams) watchlistView.getLayoutParams()).weight = 815.0f;
					adapter.setEditMode(false);
					AppSettings.getInstance().setWatchlistShowDetail(false);
				}
			} else {
				if (detailToggle.isChecked()) {
					headingDetailLayout.setVisibility(View.VISIBLE);
					((LayoutParams) headingLayout.getLayoutParams()).weight = 160.0f;
					((LayoutParams) watchlistView.getLayoutParams()).weight = 745.0f;
					adapter.setEditMode(true);
					AppSettings.getInstance().setWatchlistShowDetail(true);
				} else {
					headingDetailLayout.setVisibility(View.GONE);
					((LayoutParams) headingLayout.getLayoutParams()).weight = 90.0f;
					((LayoutParams) watchlistView.getLayoutParams()).weight = 800.0f;
					adapter.setEditMode(false);
					AppSettings.getInstance().setWatchlistShowDetail(false);
				}
			}
		}

		else if (view.equals(addButton)) {
			new AddStockToWatchlistDialog(activity, this).show();
		}

		else if (view.equals(editButton)) {
			// The button is disabled for 500 ms so that quick repeat taps cannot flip the mode
			// twice.
			editButton.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					editButton.setEnabled(true);
				}
			}, 500);
			// Flips removable mode and makes dragging follow it. The label is then taken from
			// adapter.isRemovable().
			adapter.setRemovable(!adapter.isRemovableMode());
			watchlistView.setDragEnabled(adapter.isRemovableMode());

			if (adapter.isRemovable()) {
				editButton.setText(R.string.done);
			} else {
				editButton.setText(R.string.edit);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Taps are ignored in removable mode, so editing rows never leaves the screen.
			if (!adapter.isRemovableMode()) {
				String stockCode = adapter.getItem(position).toString();
				Intent intent = new Intent();
				intent.setClass(activity.getApplicationContext(), SnapshotQuoteActivity.class);
				intent.putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE",
						stockCode);
				// Integer.valueOf throws for a non-numeric code. The catch below swallows the
				// error, so no activity starts and the chart settings stay unchanged.
				AppSettings.getInstance().setDefaultStockCode(Integer.valueOf(stockCode));

				ChartSettings.getInstance().setIndexCode(stockCode);

				activity.startActivity(intent);
				activity.finish();
			}
		} catch (Exception e) {
		}
	}

}
