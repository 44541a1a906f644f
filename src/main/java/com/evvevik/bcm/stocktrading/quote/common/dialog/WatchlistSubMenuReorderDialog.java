/*
 * Lets the user drag market-info pages into a new order and pick the default watchlist item. Each
 * drop edits AppSettings' market info page order in place, and the adapter redraws from it.
 * Nothing is saved until OK, which calls savePageOrder for the menu id and then
 * TextListener.onText. The default item is picked through a SpinnerDialog over WatchlistManager's
 * item ids and applies as soon as onViewTextSet receives it, whether or not OK is pressed.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.adapter.ReorderAdapter;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView.DropListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;

public class WatchlistSubMenuReorderDialog extends BaseDialog implements
		OnClickListener, OnKeyboardListener, DropListener {

	private DragSortListView reorderList = null;
	private ReorderAdapter adapter = null;
	private Button okButton = null;
	private TextView defaultPortfolioText = null;
	private ImageButton defaultPortfolioButton = null;

	private TextListener listener;
	private Activity activity;

	/**
	 * Names the order list being edited. The adapter gets the same id, and onDrop acts for only
	 * one value of it.
	 */
	private String menuId = null;

	@SuppressWarnings("deprecation")
	public WatchlistSubMenuReorderDialog(Activity activity,
			TextListener listener, String name) {
		super(activity, android.R.style.Theme_Light);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_watchlist_sub_menu_reorder);
		this.activity = activity;
		this.listener = listener;
		
		this.reorderList = (DragSortListView) this.findViewById(R.id.lv_reorder);
		this.reorderList.setDropListener(this);
		this.adapter = new ReorderAdapter(activity);
		this.reorderList.setAdapter(this.adapter);

		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);

		this.menuId = name;
		this.adapter.setReorderId(this.menuId);

		this.defaultPortfolioText = (TextView) this
				.findViewById(R.id.tv_default_portfolio);
		this.defaultPortfolioText.setOnClickListener(this);
		
		this.defaultPortfolioButton = (ImageButton) this
				.findViewById(R.id.ibtn_default_portfolio);
		this.defaultPortfolioButton.setOnClickListener(this);

		// With a current item, its id is shown in the normal text colour; otherwise a placeholder
		// string is shown in the hint colour.
		String itemId = WatchlistManager.getInstance().getCurrentItemId();
		if (itemId != null) {
			this.defaultPortfolioText.setText(itemId);
			this.defaultPortfolioText.setTextColor(activity.getResources().getColor(R.color.text_default));
		} else {
			this.defaultPortfolioText.setText(R.string.default_portfolio);
			this.defaultPortfolioText.setTextColor(activity.getResources().getColor(R.color.hint_text));
		}
	}

	@Override
	public void onIndexSelected(int position) {
	}

	@Override
	public void onIndexAndTextSelected(int position, String selectedText) {

	}

	// --------------------- OnKeyboardListener
	@Override
	public void onViewTextSet(View view, String str) {
		// The spinner reports its choice here, and WatchlistManager switches at once, so the
		// selection holds even if OK is never pressed.
		if (view.equals(this.defaultPortfolioText)) {
			this.defaultPortfolioText.setText(str);
			WatchlistManager.getInstance().selectItemById(str);
		}
	}

	// --------------------- OnKeyboardListener

	// --------------------- DragSortListView.DropListener
	@Override
	public void onDrop(int from, int to) {
		// Dropping a row back in its own place changes nothing. For the market info order, the
		// item is removed at from and reinserted at to, which indexes the shortened list: moving
		// row 0 to 2 in [a,b,c] gives [b,c] and then [b,c,a]. Other menu ids leave the list
		// unchanged.
		if (from != to) {
			if (this.menuId != null) {
				if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(this.menuId)) {
					String item = (String) AppSettings.getInstance()
							.getMarketInfoPageOrder().get(from);
					AppSettings.getInstance().getMarketInfoPageOrder()
							.remove(from);
					AppSettings.getInstance().getMarketInfoPageOrder()
							.insertElementAt(item, to);
					this.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// --------------------- DragSortListView.DropListener

	@Override
	public void onBtnEditClicked(View view) {
	}

	@Override
	public void onClick(View view) {
		// OK saves the order only when a menu id is set, then passes the id, possibly null, to the
		// listener before closing.
		if (view.equals(this.okButton)) {
			if (this.menuId != null) {
				AppSettings.getInstance().savePageOrder(this.activity.getApplicationContext(),
						this.menuId);
			}
			this.listener.onText(this.menuId);
			this.dismiss();
		} else if (view.equals(this.defaultPortfolioText)
				|| view.equals(this.defaultPortfolioButton)) {
			// The spinner opens only when WatchlistManager has at least one item id; with none,
			// the tap does nothing.
			if (WatchlistManager.getInstance().getItemIds().size() > 0) {
				SpinnerDialog dialog = new SpinnerDialog(this.activity, this.defaultPortfolioText, R.string.please_select, 
						this, 
						WatchlistManager.getInstance().getItemIds(),
						false,
						WatchlistManager.getInstance().getCurrentItemId());
				dialog.show();
			}
		}
	}
}
