/*
 * Backs a list of upcoming IPOs, one row per RequestSettings, showing its date, title and
 * localized description. Data is loaded only when reload() pulls the current list from the
 * IpoCache singleton; until then the adapter is empty.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;

import java.util.ArrayList;

public class IpoListAdapter extends BaseAdapter {
	private Activity activity = null;

	private ArrayList<RequestSettings> ipos = null;
	/**
	 * Size snapshot taken in reload; getCount returns this rather than the list's live size.
	 */
	private int count = 0;

	public IpoListAdapter(Activity activity) {
		this.activity = activity;

		this.ipos = new ArrayList<RequestSettings>();
	}

	public void reload() {
		// Replaces the list reference with the one the cache returns, then redraws.
		ipos = IpoCache.getInstance().getUpcomingOrders();
		count = ipos.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return ipos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewHolder vh = null;
		View v = convertView;

		if (v == null) {
			vh = new ListViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_list_row, parent, false);

			vh.row = (LinearLayout) v.findViewById(R.id.layout_ipo_list_row);
			vh.dateLabel = (TextView) v.findViewById(R.id.tv_listing_date);
			vh.symbolLabel = (TextView) v.findViewById(R.id.tv_symbol);
			vh.nameLabel = (TextView) v.findViewById(R.id.tv_name);

			v.setTag(vh);
		} else {
			vh = (ListViewHolder) v.getTag();
		}

		// Odd and even positions alternate between two colour resources.
		if (position % 2 != 0) {
			vh.row.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			vh.row.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}

		RequestSettings ipo = ipos.get(position);
		vh.nameLabel.setSingleLine(false);
		vh.nameLabel.setText(IpoCache.getInstance().pickLocalizedName(ipo.getDescription()));
		vh.symbolLabel.setText(ipo.getTitle());

		// getHeight holds a yyyyMMdd int that is shown with slashes, so 12340506 becomes
		// 1234/05/06. Zero or negative shows an empty date, which also clears text left on a
		// recycled row.
		if (ipo.getHeight() > 0) {
			String date = ipo.getHeight() / 10000 + "/" + String.format("%02d", (ipo.getHeight() / 100) % 100) + "/"
					+ String.format("%02d", ipo.getHeight() % 100);
			vh.dateLabel.setText(date);
		} else {
			vh.dateLabel.setText("");
		}

		return v;
	}

	private static class ListViewHolder {
		LinearLayout row;
		TextView dateLabel;
		TextView symbolLabel;
		TextView nameLabel;
	}
}
