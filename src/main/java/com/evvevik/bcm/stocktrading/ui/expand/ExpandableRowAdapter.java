/*
 * Adds expanding detail panels to the rows of another list adapter, with at most one panel open at
 * a time. getView lets the wrapped adapter build the row. bindRow then finds the row's toggle and
 * detail views through the subclass and measures the detail view, and setupRow restores its open
 * or closed state and wires the toggle's click. Open state is kept per position in a BitSet, not
 * in the views, because rows are recycled. expandedPosition and expandedView track the single open
 * row, so opening another row slides the old one shut.
 */
package com.evvevik.bcm.stocktrading.ui.expand;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evvevik.bcm.stocktrading.ui.animation.SlideAnimation;

import java.util.BitSet;

public abstract class ExpandableRowAdapter extends ListAdapterWrapper {

	/**
	 * The detail view currently showing expandedPosition, or null when that row is not bound; -1
	 * in expandedPosition means no row is open.
	 */
	private View expandedView = null;
	private int expandedPosition = -1;
	
	/**
	 * Bit n is set while row n is open. Unset bits read as false, so rows start collapsed.
	 */
	private BitSet expandedStates = new BitSet();
	
	/**
	 * Measured heights of the detail views, keyed by row position.
	 */
	private final SparseIntArray heights = new SparseIntArray(10);
	
	public ExpandableRowAdapter(ListAdapter wrappedAdapter) {
		super(wrappedAdapter);
	}
	
	private void setupRow(final View toggleView, final View detailView, final int position) {
		// Rows are recycled, so a detail view may now show a different position. It becomes
		// expandedView when it shows the open row, and stops being expandedView when it has moved
		// to another row, so a later collapse does not animate the wrong row.
		if (position == expandedPosition) {
			expandedView = detailView;
		} else if (detailView == expandedView) {
			expandedView = null;
		}
		// -1 marks a position not yet measured. Its height is stored on the first bind only and
		// reused afterwards, even if the row's content changes.
		if (this.heights.get(position, -1) == -1) {
			this.heights.put(position, detailView.getMeasuredHeight());
			applyRowState(detailView, position);
        } else {
        	applyRowState(detailView, position);
        }

		toggleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				final Animation anim = detailView.getAnimation();
				// A click during a running slide is deferred: the listener replays the click when
				// the animation ends, and the early return keeps state from flipping
				// mid-animation.
				if (anim != null && anim.hasStarted() && !anim.hasEnded()) {
					// Repeat the click once the running animation has finished
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							view.performClick();
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationStart(Animation animation) {}
					});
					return;
				}
				
				// Clears the finished animation so that visibility reflects the settled state.
				detailView.setAnimation(null);
				// Current visibility decides the action: a GONE detail view is opened and a
				// VISIBLE one is closed. The BitSet is updated before any animation starts.
				final boolean expanded = (detailView.getVisibility() == View.VISIBLE);
				if (!expanded) {
					expandedStates.set(position, true);
				} else {
					expandedStates.set(position, false);
				}
				if (!expanded) {
	                // Only one row stays open: collapse the previously expanded one
	                if (expandedPosition != -1 && expandedPosition != position) {
	                	if (expandedView != null) {
	                		animateRow(expandedView, 1);
	                	}
	                    expandedStates.set(expandedPosition, false);
	                }

	                expandedView = detailView;
	                expandedPosition = position;
	            } else {
	                // Closing a row that is not the tracked open row leaves expandedPosition
	                // untouched.
	                if (expandedPosition == position) {
	                	expandedPosition = -1;
	                }
	            }
	            // Type 1 is passed for a row that was open and 0 for one that was closed.
	            animateRow(detailView, expanded ? 1 : 0);
			}
		});
	}

	/**
	 * Sets the resting state without animation. The detail view's layout params must be
	 * LinearLayout.LayoutParams. A collapsed row gets a bottom margin of minus its stored height;
	 * for a 120 px detail view that is -120.
	 */
	private void applyRowState(View detail, int position) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detail.getLayoutParams();
		if (expandedStates.get(position)) {
			detail.setVisibility(View.VISIBLE);
            
			params.bottomMargin = 0;
		} else {
			detail.setVisibility(View.GONE);
			
			// A negative margin of the full height hides the collapsed detail view
			params.bottomMargin = 0 - this.heights.get(position);
		}
	}

	private void animateRow(final View detailView, final int type) {
		SlideAnimation slideAnim = new SlideAnimation(detailView, type);
		slideAnim.setDuration(this.getAnimationDuration());
		detailView.startAnimation(slideAnim);
	}
	
	/**
	 * Slide duration in milliseconds, which subclasses may override.
	 */
	protected int getAnimationDuration() {
		return 330;
	}
	
	public abstract View getDetailView(View parent);
	public abstract View getToggleView(View parent);
	
	public void bindRow(final View row, final int position) {
		View toggleView = this.getToggleView(row);
		View detailView = this.getDetailView(row);
		// The detail view is measured before setupRow so getMeasuredHeight has a value to store on
		// the first bind.
		detailView.measure(row.getWidth(), row.getHeight());
		this.setupRow(toggleView, detailView, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = this.wrappedAdapter.getView(position, convertView, parent);
		this.bindRow(row, position);
		return row;
	}
}
