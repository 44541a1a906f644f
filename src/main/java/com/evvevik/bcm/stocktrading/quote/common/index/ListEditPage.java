/*
 * Shows a watchlist in a list view with an edit button that switches the list between normal and
 * edit mode. The constructor wires the list, the adapter, the disclaimer logo and the edit button,
 * so it must run before updateItems is called. Tapping a row passes that row's code to the
 * IndexCallback.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.listener.IndexCallback;
import com.evvevik.bcm.stocktrading.quote.common.adapter.WatchlistAdapter;
import com.evvevik.quote.model.QuoteHeader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no data of its own: the list contents and the edit-mode flag both live in the adapter.
 */
public class ListEditPage implements OnClickListener, OnItemClickListener {
	private WatchlistAdapter adapter = null;

	private ListView listView = null;
	private IndexCallback selectListener = null;
	
	private Button editButton = null;
	
	/**
	 * Created in the constructor, so the delayed re-enable of the edit button runs on the thread
	 * that built the page.
	 */
	private Handler handler = null;
	
	public ListEditPage(Activity activity, RelativeLayout layoutDisclaimer, ListView listView, IndexCallback selectListener, BrokerDisclaimerListener brokerDisclaimerListener) {
		this.listView = listView;
		this.listView.setOnItemClickListener(this);
		
		this.selectListener = selectListener;
		
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) layoutDisclaimer.findViewById(R.id.iv_logo));
		
		editButton = (Button) layoutDisclaimer.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		
		adapter = new WatchlistAdapter(activity);
		listView.setAdapter(adapter);
		
		handler = new Handler();
		
	}
	
	/**
	 * Copies the list before reversing it, so the caller's list keeps its order; for example [A,
	 * B, C] is shown as [C, B, A].
	 */
	public void updateItems(ArrayList<QuoteHeader> unshiftedItems) {
		ArrayList<QuoteHeader> items = new ArrayList<QuoteHeader>(unshiftedItems);
		
		Collections.reverse(items);
		
		adapter.setItems(items);
	}
	
	@Override
	public void onClick(View v) {	
		if(v.equals(editButton)) {
			// Disables the button for 500 ms, so a quick second tap cannot toggle edit mode twice
			// before the label updates.
			editButton.setEnabled(false);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run () {
					editButton.setEnabled(true);
				}
			}, 500);
			
			adapter.toggleEditMode();
			
			// The label is read back after the toggle, so it shows the action the next tap will
			// take: Done while editing, Edit otherwise.
			if(adapter.isEditMode()) {
				editButton.setText(R.string.done);
			} else {
				editButton.setText(R.string.edit);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's long item id is narrowed to int and sent as the index code.
		int code = (int) adapter.getItemId(position);
		
		selectListener.onIndexSelected(code);
	}
}
