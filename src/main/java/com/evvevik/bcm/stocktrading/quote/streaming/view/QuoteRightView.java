/*
 * Shows the right half of the streaming quote screen: a list of bid and ask broker queues backed
 * by BrokerQueueAdapter, under bid and ask header labels. updateBrokerQueue sends each update to
 * one side of the adapter. Tapping either header switches both labels and the adapter's broker
 * display together.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.streaming.adapter.BrokerQueueAdapter;
import com.evvevik.net.packets.BrokerQueueUpdate;

public class QuoteRightView implements OnClickListener {
	private Activity activity = null;
	private View rootView = null;
	
    private ListView brokerQueueList = null;
    private BrokerQueueAdapter brokerQueueAdapter = null;
    private TextView bidView = null;
    private TextView askView = null;
    
    /**
     * Starts true, so the first tap on a header switches to the bid_broker and ask_broker labels
     * and the next tap switches back.
     */
    private boolean showBrokerId = true;
    
    public QuoteRightView (Activity activity) {
    	this.activity = activity;
	    LayoutInflater inflater = activity.getLayoutInflater();
	    rootView = inflater.inflate(R.layout.layout_streaming_quote_right, null);
	    brokerQueueList = (ListView) rootView.findViewById(R.id.lv_broker_queue);
	    brokerQueueAdapter = new BrokerQueueAdapter (activity);
	    brokerQueueList.setAdapter(brokerQueueAdapter);
	    bidView = (TextView) rootView.findViewById(R.id.tv_bid);
	    bidView.setOnClickListener(this);
	    askView = (TextView) rootView.findViewById(R.id.tv_ask);
	    askView.setOnClickListener(this);
    }
    
    public View getView(){
        return rootView;
    }

    /**
     * The record's isBid flag alone decides whether the bid or the ask queue of the adapter is
     * replaced.
     */
    public void updateBrokerQueue(BrokerQueueUpdate record) {
    	if (record.isBid()) {
    		brokerQueueAdapter.setBidQueue(record);
    	} else {
    		brokerQueueAdapter.setAskQueue(record);
    	}
    }
    
    public void refreshBrokerQueue() {
    	brokerQueueAdapter.clear();
    }
    
	@Override
	public void onClick(View view) {
		if (view.equals(bidView) || view.equals(askView)) {
			// The flag, both labels and the adapter are all flipped on the same tap, so the header
			// text and the list change together.
			showBrokerId = !showBrokerId;
			if (showBrokerId) {
				bidView.setText(activity.getString(R.string.bid_broker_id));
				askView.setText(activity.getString(R.string.ask_broker_id));
			} else {
				bidView.setText(activity.getString(R.string.bid_broker));
				askView.setText(activity.getString(R.string.ask_broker));
			}
			
			brokerQueueAdapter.toggleRawBrokerIds();
		}
	}
}
