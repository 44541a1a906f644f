/*
 * Full-window dialog that lets the user drag the items of a list into a new order, where the list
 * is picked by the menuId string. The adapter is given the same menuId. Each drop moves an item in
 * the matching order list held by AppSettings and then refreshes the adapter. Confirm saves that
 * order for the menuId, passes menuId to the TextListener, and closes the dialog. Because drops
 * edit the list in place, AppSettings holds the new order before it is saved.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.adapter.ReorderAdapter;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView.DropListener;

public class ReorderDialog extends BaseDialog implements OnClickListener, DropListener {

	private DragSortListView listView = null;
	private ReorderAdapter adapter = null;
	private Button confirmButton = null;
		
	private Activity activity;
	private TextListener reorderListener;
	
	/**
	 * Selects the AppSettings order list that drops edit. When it is null, drops change nothing
	 * and saving is skipped.
	 */
	private String menuId = null;

	public ReorderDialog(Activity context,final TextListener textListner, String menuId) {
		super(context, android.R.style.Theme_Light);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_sub_menu_reorder);

		this.activity = context;
		reorderListener = textListner;
		listView = (DragSortListView) this.findViewById(R.id.lv_reorder);
		// Drops are reported back through onDrop, which edits the stored order.
		listView.setDropListener(this);
		adapter = new ReorderAdapter(context);
		listView.setAdapter(adapter);

		confirmButton = (Button) this.findViewById(R.id.btn_ok);
		confirmButton.setOnClickListener(this);
		this.menuId = menuId;
		// Gives the adapter the same menuId that onDrop uses to choose the order list.
		adapter.setReorderId(menuId);

    }

	@Override
	public void onDrop(int from, int to) {
		// A drop onto the same position, a null menuId, or a menuId that matches none of the ids
		// below changes nothing.
		if (from != to) {
			if(menuId != null) {
				if("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(menuId)) {
					// Each branch moves the item by removing it at from and inserting it at to,
					// then refreshes the adapter. Moving from 1 to 3 in [A, B, C, D, E] gives [A,
					// C, D, E] and then [A, C, D, B, E]. Because to is applied after the removal,
					// the item lands exactly at position to.
					String item = AppSettings.getInstance().getSnapshotStockPageOrder().get(from);

					AppSettings.getInstance().getSnapshotStockPageOrder().remove(from);
					AppSettings.getInstance().getSnapshotStockPageOrder().insertElementAt(item,to);
					// Tells the list view its data changed, so the rows are rebuilt from the
					// adapter.
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(menuId)) {
					// This is the same remove-then-insert move, applied to the order list for this
					// id.
					String item = AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().get(from);

					AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().remove(from);
					AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().get(from);

					AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().remove(from);
					AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getStreamingStockPageOrder().get(from);

					AppSettings.getInstance().getStreamingStockPageOrder().remove(from);
					AppSettings.getInstance().getStreamingStockPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getStreamingStockDerivativesPageOrder().get(from);

					AppSettings.getInstance().getStreamingStockDerivativesPageOrder().remove(from);
					AppSettings.getInstance().getStreamingStockDerivativesPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().get(from);

					AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().remove(from);
					AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getFundamentalPageOrder().get(from);

					AppSettings.getInstance().getFundamentalPageOrder().remove(from);
					AppSettings.getInstance().getFundamentalPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				} else if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getMarketInfoPageOrder().get(from);

					AppSettings.getInstance().getMarketInfoPageOrder().remove(from);
					AppSettings.getInstance().getMarketInfoPageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				}else if ("ITEM_ID_RANKING_CATEGORY_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getRankingCategoryOrder().get(from);

					AppSettings.getInstance().getRankingCategoryOrder().remove(from);
					AppSettings.getInstance().getRankingCategoryOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				}  else if ("ITEM_ID_RANKING_SECTOR_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getRankingSectorOrder().get(from);

					AppSettings.getInstance().getRankingSectorOrder().remove(from);
					AppSettings.getInstance().getRankingSectorOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				}  else if ("ITEM_ID_TRADE_PAGE_REORDER".equals(menuId)) {
					String item = AppSettings.getInstance().getTradePageOrder().get(from);

					AppSettings.getInstance().getTradePageOrder().remove(from);
					AppSettings.getInstance().getTradePageOrder().insertElementAt(item, to);
					adapter.notifyDataSetChanged();
				}

		}
	}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button acts; other clicks are ignored.
		if(v.equals(confirmButton)) {
			// Saving needs a menuId. Even when it is null, the listener is still told and the
			// dialog still closes, with null passed to onText.
			if(menuId != null) {
				AppSettings.getInstance().savePageOrder(this.activity.getApplicationContext(), menuId);
			}
			// The listener receives menuId before the dialog closes.
			reorderListener.onText(menuId);
			this.dismiss();
		}
	}

}
