/*
 * Lists sectors as striped rows, each showing one Quote's name. setSectors stores the list and its
 * size and refreshes the list. getView reuses recycled rows through a holder kept as the view's
 * tag.
 */
package com.evvevik.bcm.stocktrading.quote.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.model.Quote;

import java.util.ArrayList;

public class SectorAdapter extends BaseAdapter {

    private Activity activity = null;

    private ArrayList<Quote> sectors = null;

    private int count = 0;

    public SectorAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The list must be non-null; its size is cached here, so later changes to the list are counted
     * only after another call.
     */
    public void setSectors(ArrayList<Quote> sectors) {
        this.sectors = sectors;
        this.count = sectors.size();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return this.sectors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SectorViewHolder holder = null;
        if (convertView == null) {
            holder = new SectorViewHolder();

            convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_sector_row, parent, false);

            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_sector_row);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (SectorViewHolder) convertView.getTag();
        }

        // Striping by parity: position 0 gets bg_row_even and position 1 gets bg_row_odd.
        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }

        if (this.sectors != null) {

            Quote item = this.sectors.get(position);

            holder.nameView.setText(item.getName());

        }

        return convertView;
    }

    private static class SectorViewHolder {
        RelativeLayout rowLayout;
       
        TextView nameView;
    }

}
