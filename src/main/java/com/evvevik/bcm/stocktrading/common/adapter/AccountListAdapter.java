/*
 * Shows account ids as single-choice checked rows. The adapter keeps its own copy of the id
 * strings. Each row's text is built by looking the id up in the shared FundTransferCache account
 * map and formatting the TransactionRecord found there with AccountFormatter. Inflated rows are
 * reused through a ViewHolder stored in the view tag.
 */
package com.evvevik.bcm.stocktrading.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

    private Activity activity = null;
    private ArrayList<String> items = new ArrayList<String>();

    public AccountListAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;

        // Copies the caller's ids into this adapter's own list, so later adds or removes on the
        // passed list do not change the rows; passing a null list throws here.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.account_list_item_radio, parent, false);

            holder.label = (CheckedTextView) view.findViewById(R.id.text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String id = this.items.get(position);
        FundTransferCache cache = FundTransferCache.getInstance();
        TransactionRecord record = (TransactionRecord) cache.getAccounts().get(id);
        // When the id has no entry in the cache, the label is left as it was, so a recycled row
        // keeps the text of the position it showed before.
        if (record != null) {
            holder.label.setText(AccountFormatter.formatAccount(this.activity, record));
        }

        return view;
    }

    private static class ViewHolder {
        CheckedTextView label;
    }
}
