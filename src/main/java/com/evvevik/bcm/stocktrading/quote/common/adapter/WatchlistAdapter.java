/*
 * Binds watchlist symbols to recycled rows and slides every bound row to its normal or edit
 * position. toggleEditMode flips the mode and sets animating, so the rebind that follows slides
 * rows over 500 ms; binds outside that window jump straight to the end position. In edit mode a
 * row's remove button opens the delete dialog; otherwise it forwards the tap to the ListView's
 * item click listener. onIndexChanged sends the remove request by item id and then drops the row
 * locally.
 */
package com.evvevik.bcm.stocktrading.quote.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.IndexListener;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistConfirmDeleteDialog;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.quote.model.QuoteHeader;

import java.util.ArrayList;

/**
 * Watchlist rows that, in edit mode, slide aside to show a remove button. Removal is confirmed
 * through WatchlistConfirmDeleteDialog, which reports back through onIndexChanged.
 */
public class WatchlistAdapter extends BaseAdapter implements IndexListener {
	
	private static class WatchlistRowHolder {
		TextView nameView;
		LinearLayout contentLayout;
		RelativeLayout parentLayout;
		ImageView removeButton;
		/**
		 * The position last bound to this holder. getView rewrites it on each bind, so the click
		 * handler on a recycled row acts on the current item.
		 */
		int position;
	}
	
	private Activity activity = null;
	
	private ArrayList<QuoteHeader> items = null;
	
	private boolean editMode = false;
	
	/**
	 * True from toggleEditMode until a slide animation ends; it selects the 500 ms duration in
	 * slideRow.
	 */
	private boolean animating = false;
	
	@SuppressLint("UseSparseArrays")
	public WatchlistAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<QuoteHeader>();
	}
	
	// Slides the row content aside to reveal the remove button in edit mode, and back otherwise
	private void slideRow(final LinearLayout contentLayout, final ImageView removeButton) {
		
		// 40 dp in pixels, for example 80 px at density 2. The content moves right by this amount
		// while the button moves in from the left by the same amount.
		final int removeButtonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
		
		long startDelay = 0;
		
		// After toggleEditMode the slide takes 500 ms. Otherwise it is immediate.
		if (animating) {
			// startDelay serves as the duration of both animators; at 0 they reach their end
			// values on the first frame.
			startDelay = 500;
		}
		
		AnimatorSet animatorSet = new AnimatorSet();
		
		if (editMode) {
			animatorSet.playTogether(ObjectAnimator.ofFloat(contentLayout, "translationX", 0, removeButtonWidth).setDuration(startDelay),
					 ObjectAnimator.ofFloat(removeButton, "translationX", -removeButtonWidth, 0).setDuration(startDelay));
			// Both directions make the button visible at the start and clear animating at the end.
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					animating = false;
				}
				@Override
				public void onAnimationCancel(Animator animator) {}
				@Override
				public void onAnimationRepeat(Animator animator) {}
				@Override
				public void onAnimationStart(Animator animator) {
					removeButton.setVisibility(View.VISIBLE);
				}
			});
			animatorSet.start();
		}
		else {
			animatorSet.playTogether(ObjectAnimator.ofFloat(contentLayout, "translationX", removeButtonWidth, 0).setDuration(startDelay),
					ObjectAnimator.ofFloat(removeButton, "translationX", 0, -removeButtonWidth).setDuration(startDelay));
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					animating = false;
				}
				@Override
				public void onAnimationCancel(Animator animator) {}
				@Override
				public void onAnimationRepeat(Animator animator) {}
				@Override
				public void onAnimationStart(Animator animator) {
					removeButton.setVisibility(View.VISIBLE);
				}
			});
			animatorSet.start();
		}
	}
	
	public void toggleEditMode() {
		editMode = !editMode;
		animating = true;
		// Rebinding the visible rows makes each one run slideRow with the new mode.
		notifyDataSetChanged();
	}

	@Override
	public void onIndexChanged(int index) {
		// The id from getItemId, cast to int, is sent before the local list loses the entry; index
		// must still be in range.
		WatchlistManager.getInstance().sendRemoveRequest((int) getItemId(index));
		items.remove(index);
		notifyDataSetChanged();
		
	}

	public void setItems(ArrayList<QuoteHeader> headers) {
		items.clear();
		items.addAll(headers);
		notifyDataSetChanged();
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the header's getTimeout value, and both onIndexChanged and the forwarded
		// item click use it.
		return items.get(position).getTimeout();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		WatchlistRowHolder holder = null;
		final WatchlistAdapter adapter = this;
		
		if (convertView == null) {
			holder = new WatchlistRowHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_watchlist_name_row, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_name_content_row);
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_watchlist_name_parent_row);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
			
			final WatchlistRowHolder rowHolder = holder;
			
			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// editMode is read at click time, not at bind time.
					if (editMode) {
						WatchlistConfirmDeleteDialog dialog = new WatchlistConfirmDeleteDialog(activity, adapter, rowHolder.position);
						dialog.show();
					} else {
						// parent is assumed to be a ListView with an item click listener set; the
						// tap is reported as a click on parentLayout at the holder's current
						// position.
						ListView parentListView = (ListView) parent;
						AdapterView.OnItemClickListener handler = parentListView.getOnItemClickListener();
						handler.onItemClick((AdapterView<?>) parent, rowHolder.parentLayout, rowHolder.position, getItemId(rowHolder.position));
					}
				}
			});
			
			convertView.setTag(holder);
		}
		else {
			holder = (WatchlistRowHolder) convertView.getTag();
		}
		
		holder.position = position;
		// Colours alternate by position, so a recycled row is recoloured for whatever position it
		// now shows.
		if (position % 2 != 0) {
			holder.parentLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			holder.parentLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		// Runs on every bind, so rows scrolled into view also slide, at 0 ms once animating has
		// been cleared.
		slideRow(holder.contentLayout, holder.removeButton);
		
		if (items != null) {
			QuoteHeader header = items.get(position);
			holder.nameView.setText(header.getSymbol());
		}
		
		return convertView;
	}

}
