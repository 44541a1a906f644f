package com.evvevik.bcm.stocktrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place while dragging is enabled: a finger put
 * down on one row and lifted on another tells the DropListener the two positions, and a row swiped
 * sideways past half the list's width is handed to the DismissCallback. A tap stays an item click.
 */
public class DragSortListView extends ListView {

	/**
	 * Told where a dragged row was dropped; the listener moves the item in its own list.
	 */
	public interface DropListener {
		public void onDrop(int from, int to);
	}

	/**
	 * Told which rows were swiped away; the callback removes them from its adapter.
	 */
	public interface DismissCallback {
		public void onDismiss(ListView listView, int[] positions);
	}

	private DropListener dropListener = null;
	private DismissCallback dismissCallback = null;
	private boolean dragEnabled = true;

	private int dragFrom = INVALID_POSITION;
	private boolean dragging = false;
	private float downX = 0;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDismissCallBack(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
		if (!dragEnabled) {
			dragFrom = INVALID_POSITION;
			dragging = false;
		}
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	private boolean canDrag() {
		return dragEnabled && (dropListener != null || dismissCallback != null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canDrag() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			downX = ev.getX();
			dragging = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canDrag()) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragFrom = position;
				downX = ev.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The drag starts once the finger reaches another row; from then on the list
				// neither scrolls nor clicks.
				if (!dragging && dropListener != null && dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom) {
					dragging = true;
					cancelListTouch(ev);
				}
				if (dragging) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					int from = dragFrom;
					int to = position;
					if (to == INVALID_POSITION) {
						// Lifted above or below the rows: the first or last visible row.
						to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
					}
					dragging = false;
					dragFrom = INVALID_POSITION;
					if (to != INVALID_POSITION) {
						dropListener.onDrop(from, to);
					}
					return true;
				}
				if (dismissCallback != null && dragFrom != INVALID_POSITION && position == dragFrom && Math.abs(ev.getX() - downX) > getWidth() / 2) {
					int[] positions = new int[] { dragFrom };
					dragFrom = INVALID_POSITION;
					cancelListTouch(ev);
					dismissCallback.onDismiss(this, positions);
					return true;
				}
				dragFrom = INVALID_POSITION;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				dragFrom = INVALID_POSITION;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		setPressed(false);
	}
}
