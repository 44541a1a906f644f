/*
 * Backs a two-column list of broker queue entries, bid on the left and ask on the right. The bid
 * and ask lists are replaced separately by incoming updates. The row count is the largest list
 * size seen since the last clear, so the shorter side shows blank cells. Each cell holds either a
 * marker entry, which starts with a non-digit and gets a side-specific drawable, or a numeric
 * broker id, shown raw or mapped to a name depending on a toggle. Every setter calls
 * notifyDataSetChanged, so the list redraws after each change.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.ContractNames;
import com.evvevik.net.packets.BrokerQueueUpdate;

import java.util.ArrayList;

public class BrokerQueueAdapter extends BaseAdapter {

	/**
	 * Cached per recycled row view through setTag, so getView skips findViewById when it reuses a
	 * row.
	 */
	private static class ViewHolder {
		TextView bidView;
		TextView askView;
	}
	
	private Activity activity = null;
	
	private ArrayList<String> bidQueue = null;
	private ArrayList<String> askQueue = null;
	
	private int bidCount = 0;
	private int askCount = 0;
	/**
	 * Only grows between clears. For example, a bid update of 5, then ask 3, then bid 2 leaves 5
	 * rows, and bid rows 2 to 4 are blank.
	 */
	private int maxCount = 0;
	
	/**
	 * Starts true, so ids are shown raw until the first toggle.
	 */
	private boolean showRawBrokerIds = true;
	
	public BrokerQueueAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/*
	 * Toggles between broker id and broker name
	 */
	public void toggleRawBrokerIds() {
		showRawBrokerIds = !showRawBrokerIds;
		// A redraw is needed because only getView reads this flag.
		notifyDataSetChanged();
	}
	
	public void setBidQueue(BrokerQueueUpdate update) {
		// A null broker list counts as size 0. The stored reference is then null, but bidCount is
		// 0, so getView never reads it.
		final int bidQueueSize = update.getBrokers() != null ? update.getBrokers().size() : 0;
		maxCount = Math.max(maxCount, bidQueueSize);
		bidQueue = update.getBrokers();
		bidCount = bidQueueSize;
		notifyDataSetChanged();
	}

	/**
	 * The only place maxCount drops, so a shorter queue cannot shrink the list without a clear
	 * first.
	 */
	public void clear() {
		bidQueue = null;
		askQueue = null;
		maxCount = 0;
		bidCount = 0;
		askCount = 0;
		notifyDataSetChanged();
	}
	
	public void setAskQueue(BrokerQueueUpdate update) {
		final int askQueueSize = update.getBrokers() != null ? update.getBrokers().size() : 0;
		maxCount = Math.max(maxCount, askQueueSize);
		askQueue = update.getBrokers();
		askCount = askQueueSize;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return maxCount;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed as objects; rows are drawn straight from the two queues by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_streaming_broker_queue_row, parent, false);
			holder.bidView = (TextView) convertView.findViewById(R.id.tv_bid);
			holder.askView = (TextView) convertView.findViewById(R.id.tv_ask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Alternates between the even and odd colours by row index. Blank and broker-id cells use
		// this colour, while marker cells use their own drawable instead.
		int bgColor = 0;
		if (position % 2 != 0) {
			bgColor = activity.getResources().getColor(R.color.bg_row_odd);
		} else {
			bgColor = activity.getResources().getColor(R.color.bg_row_even);
		}
		
		// Position 3 with bidCount 2 falls through to the blank branch. Both text and background
		// are always reset, so a recycled row shows no stale entry.
		if (bidCount > position) {
			// Each entry must be non-empty, since charAt(0) decides between marker text and a
			// numeric id.
			if (!Character.isDigit(bidQueue.get(position).charAt(0))) {
				holder.bidView.setText(activity.getResources().getString(R.string.broker_queue_formatter, bidQueue.get(position)));
				holder.bidView.setBackgroundResource(R.drawable.bg_tv_broker_bid);
			} else {
				if (showRawBrokerIds) {
					holder.bidView.setText(bidQueue.get(position));
				} else {
					// Entries that start with a digit must parse as a short here, or Short.valueOf
					// throws.
					holder.bidView.setText(ContractNames.getInstance().getName(Short.valueOf(bidQueue.get(position))));
				}
				holder.bidView.setBackgroundColor(bgColor);
			}
		} else {
			holder.bidView.setText("");
			holder.bidView.setBackgroundColor(bgColor);
		}

		if (askCount > position) {
			if (!Character.isDigit(askQueue.get(position).charAt(0))) {
				holder.askView.setText(activity.getResources().getString(R.string.broker_queue_formatter, askQueue.get(position)));
				holder.askView.setBackgroundResource(R.drawable.bg_tv_broker_ask);
			} else {
				if (showRawBrokerIds) {
					holder.askView.setText(askQueue.get(position));
				} else {
					holder.askView.setText(ContractNames.getInstance().getName(Short.valueOf(askQueue.get(position))));
				}
				holder.askView.setBackgroundColor(bgColor);
			}
		} else {
			holder.askView.setText("");
			holder.askView.setBackgroundColor(bgColor);
		}
		
		return convertView;
	}

}
