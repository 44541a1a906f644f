/*
 * Lists the entries of one of several stored page or category orderings so they can be shown for
 * reordering. The ordering is picked by the string set with setReorderId. getCount, getItem and
 * getView each map that string to the matching order list in AppSettings, and getView also maps
 * each entry to a string resource through the matching title map. Until an id is set, or for an id
 * that none of the branches knows, the adapter reports no rows. The three branch chains must stay
 * in step: adding an ordering means adding the same id to all three.
 */
package com.evvevik.bcm.stocktrading.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

public class ReorderAdapter extends BaseAdapter {

    private Activity activity = null;
    /**
     * Selects which AppSettings order list the adapter shows; null means none and gives an empty
     * list.
     */
    private String reorderId = null;

    public ReorderAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setReorderId(String reorderId) {
        this.reorderId = reorderId;
        // Notifies observers so the attached list re-reads the count and rows for the new
        // ordering; without this call the list would not learn that the data changed.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Eleven ids are recognised, each tied to one order list. The count is that list's current
        // size, read on every call, so changes made to the list in AppSettings show up on the next
        // query. Example: with the trade page order holding five ids and reorderId set to the
        // trade page id, this returns 5.
        int count = 0;
        if (this.reorderId != null) {
            if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getSnapshotStockPageOrder().size();
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().size();
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().size();
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getStreamingStockPageOrder().size();
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getStreamingStockDerivativesPageOrder().size();
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().size();
            } else if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getFundamentalPageOrder().size();
            } else if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getMarketInfoPageOrder().size();
            } else if ("ITEM_ID_RANKING_CATEGORY_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getRankingCategoryOrder().size();
            } else if ("ITEM_ID_RANKING_SECTOR_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getRankingSectorOrder().size();
            } else if ("ITEM_ID_TRADE_PAGE_REORDER".equals(this.reorderId)) {
                count = AppSettings.getInstance().getTradePageOrder().size();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        // Returns the entry at this position in the selected order list, or null when reorderId is
        // null or unknown. Position must be below that list's size, or the get throws.
        Object item = null;
        if (this.reorderId != null) {
            if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getSnapshotStockPageOrder().get(position);
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().get(position);
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().get(position);
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getStreamingStockPageOrder().get(position);
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getStreamingStockDerivativesPageOrder().get(position);
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().get(position);
            } else if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getFundamentalPageOrder().get(position);
            } else if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getMarketInfoPageOrder().get(position);
            } else if ("ITEM_ID_RANKING_CATEGORY_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getRankingCategoryOrder().get(position);
            } else if ("ITEM_ID_RANKING_SECTOR_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getRankingSectorOrder().get(position);
            } else if ("ITEM_ID_TRADE_PAGE_REORDER".equals(this.reorderId)) {
                item = AppSettings.getInstance().getTradePageOrder().get(position);
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place rather than its entry and
        // changes when an entry is moved.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.layout_sub_menu_reorder_row, parent, false);

            holder.row = (RelativeLayout) view.findViewById(R.id.layout_sub_menu_reorder_row);
            holder.label = (TextView) view.findViewById(R.id.tv_item);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Alternates row colours by position parity, setting a colour in both branches so a
        // recycled row does not keep its old one.
        if (position % 2 != 0) {
            holder.row.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.row.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }

        // Each row takes two lookups: the order list gives the entry at this position, and the
        // matching title map turns that entry into an Integer string resource id that setText(int)
        // shows. Example: position 2 in the fundamental ordering reads the third entry of
        // getFundamentalPageOrder, then its value in getFundamentalPageTitles. Every entry must
        // have a title in the map, since a missing one is null and the intValue call throws.
        if (this.reorderId != null) {
            // The three snapshot orderings use the stock, derivatives and non-stock-derivatives
            // title maps, while each streaming ordering uses a streaming title map of its own.
            if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getStockQuotePageTitles().get(AppSettings.getInstance().getSnapshotStockPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getDerivativesQuotePageTitles().get(AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getNonStockDerivativesPageTitles().get(AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getStreamingStockPageTitles().get(AppSettings.getInstance().getStreamingStockPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getStreamingStockDerivativesPageTitles().get(AppSettings.getInstance().getStreamingStockDerivativesPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getStreamingNonStockDerivativesPageTitles().get(AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getFundamentalPageTitles().get(AppSettings.getInstance().getFundamentalPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getMarketInfoPageTitles().get(AppSettings.getInstance().getMarketInfoPageOrder().get(position))).intValue());
            } else if ("ITEM_ID_RANKING_CATEGORY_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getRankingCategoryTitles().get(AppSettings.getInstance().getRankingCategoryOrder().get(position))).intValue());
            } else if ("ITEM_ID_RANKING_SECTOR_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getRankingSectorTitles().get(AppSettings.getInstance().getRankingSectorOrder().get(position))).intValue());
            } else if ("ITEM_ID_TRADE_PAGE_REORDER".equals(this.reorderId)) {
                holder.label.setText(((Integer) AppSettings.getInstance().getTradePageTitles().get(AppSettings.getInstance().getTradePageOrder().get(position))).intValue());
            }
        }
        // When reorderId is null or unknown the label is not set, but getCount returns 0 in that
        // state, so no row is drawn.
        return view;
    }

    /**
     * Holds the row layout and label, found once per inflated view and kept in the view tag for
     * reuse.
     */
    private static class ViewHolder {
        RelativeLayout row;
        TextView label;
    }
}
