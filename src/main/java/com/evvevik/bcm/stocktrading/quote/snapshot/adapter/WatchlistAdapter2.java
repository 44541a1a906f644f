/*
 * Adapts a watchlist to a ListView: `setSnapshot` fills `codes` with one int code per row,
 * `setQuotes` supplies quotes keyed by the code as a decimal string, and `getView` binds each row
 * from both. Brief or detail rows are chosen by `detailMode`, and an optional trailing last-update
 * row is added by `showLastUpdate`. `setEditing` flips the edit state, and each later bind slides
 * the quote area right to reveal a remove button. Tapping that button while editing opens a
 * confirm dialog built with this adapter and the row position. `onIndexChanged` then drops that
 * row and hands the snapshot to `WatchlistManager`.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.adapter;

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
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.common.listener.IndexListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistConfirmDeleteDialog;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.model.Quote;

import java.util.HashMap;
import java.util.Vector;

public class WatchlistAdapter2 extends BaseAdapter implements IndexListener {

	/**
	 * Row view cache kept as the view's tag. Brief rows leave `bidAskView`, `volumeView` and
	 * `turnoverView` null, and last-update rows fill only `lastUpdateLayout` and `lastUpdateView`.
	 * `position` is rewritten on every bind so the click listener, created once per view, always
	 * acts on the row the view currently shows.
	 */
	private static class ViewHolder {
		RelativeLayout rowLayout;
		TextView codeView;
		TextView marketView;
		TextView nameView;
		TextView priceView;
		TextView changeView;
		TextView bidAskView;
		TextView volumeView;
		TextView turnoverView;
		LinearLayout quoteLayout;
		ImageView removeButton;
		LinearLayout lastUpdateLayout;
		TextView lastUpdateView;
		int position;
	}

	/**
	 * Static, so it is shared by every adapter instance; it serialises `setSnapshot` and
	 * `removeAt`, while `getView`, `getCount` and `getItem` read `codes` without it.
	 */
	private static final Object lock = new Object();

	private boolean detailMode = false;
	private Activity activity = null;
	private QuoteMap snapshot = null;
	/**
	 * Row order of the list: index i of `codes` is list position i, and codes of 1000000 or more
	 * are looked up in `SymbolRegistry` when bound.
	 */
	private Vector<Integer> codes = null;
	private HashMap<String, Quote> quotes = null;
	/**
	 * Decimal places read once from integer resources in the constructor and passed to
	 * `NumberFormatter` for price, change and percent change.
	 */
	private int pricePrecision, changePrecision, pctChangePrecision;
	private boolean editing = false;
	/**
	 * Raised by `setEditing` and cleared by an `onAnimationEnd` in `animateRow`; it decides
	 * whether rows slide over 500 ms or jump with a zero duration.
	 */
	private boolean animating = false;
	private boolean showLastUpdate = false;
	private String lastUpdate = null;

	public WatchlistAdapter2(Activity act) {
		activity = act;

		pricePrecision = act.getResources().getInteger(R.integer.dp_price);
		changePrecision = act.getResources().getInteger(R.integer.dp_chg);
		pctChangePrecision = act.getResources()
				.getInteger(R.integer.dp_pct_chg);

		quotes = new HashMap<String, Quote>();
		codes = new Vector<Integer>();
	}

	private void animateRow(final LinearLayout quoteLayout,
			final ImageView removeButton) {
		long animDelay = 0;
		// setEditing raises animating, so rows bound right after a toggle slide over 500 ms. The
		// listener's onAnimationEnd clears it again, so later binds move at once.
		if (animating)
			animDelay = 500;

		AnimatorSet animSet = new AnimatorSet();

		if (editing) {
			// The slide distance is 40 dip in pixels, e.g. 80 px at density 2.0. Entering edit
			// mode moves the quote area from 0 to +80 and the remove button from -80 into place at
			// 0.
			int dimen = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40,
					activity.getResources().getDisplayMetrics());
			animSet.playTogether(
					ObjectAnimator.ofFloat(quoteLayout, "translationX",
							new float[] { 0, dimen }).setDuration(animDelay),
					ObjectAnimator.ofFloat(removeButton, "translationX",
							new float[] { -dimen, 0 }).setDuration(animDelay));
			animSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					// Both branches make the button visible at the start; leaving edit mode hides
					// it only by moving it to -dimen, not by changing visibility.
					removeButton.setVisibility(View.VISIBLE);
				}

			});
			animSet.start();
		} else {
			// Reverse of the editing branch: quote area returns from +dimen to 0 and the button
			// slides out to -dimen.
			int dimen = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40,
					activity.getResources().getDisplayMetrics());
			animSet.playTogether(
					ObjectAnimator.ofFloat(quoteLayout, "translationX",
							new float[] { dimen, 0 }).setDuration(animDelay),
					ObjectAnimator.ofFloat(removeButton, "translationX",
							new float[] { 0, -dimen }).setDuration(animDelay));
			animSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					removeButton.setVisibility(View.VISIBLE);
				}

			});
			animSet.start();
		}
	}

	@Override
	public void onIndexChanged(int index) {
		// The row is removed first, so the snapshot sent on already has that entry's code zeroed.
		removeAt(index);
		WatchlistManager.getInstance().sendQuoteMap(snapshot);
	}

	/**
	 * Rebuilds codes from the new snapshot in the order its values iterate.
	 */
	public void setSnapshot(QuoteMap map) {
		synchronized (lock) {
			snapshot = map;
			codes.clear();
			// Each value must be a `QuoteItem`, otherwise the cast throws; `codes` is cleared
			// first, so an empty map leaves an empty list.
			for (Object obj : map.getQuotes().values()) {
				QuoteItem item = (QuoteItem) obj;
				codes.add(item.getCode());
			}

			notifyDataSetChanged();
		}
	}

	public void setQuotes(HashMap<String, Quote> map, String lastUpdate) {
		// The map is copied into the adapter's own map, so later changes to the caller's map are
		// not seen until the next call.
		quotes.clear();
		quotes.putAll(map);
		this.lastUpdate = lastUpdate;
		notifyDataSetChanged();
	}

	public void setShowLastUpdate(boolean showLastUpdate) {
		this.showLastUpdate = showLastUpdate;
		notifyDataSetChanged();

	}

	public boolean isEditing() {
		return editing;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false lets the ListView consult `isEnabled`, which disables the trailing
		// last-update row.
		return false;
	}

	/**
	 * Returns a quote only while the last-update row is shown and position falls inside the
	 * codes. Quotes are keyed by the code as a decimal string.
	 */
	public Quote getQuote(int position) {
		if (showLastUpdate && position < codes.size()) {
			String qid = Integer.toString(codes.get(position));
			if (quotes != null) {
				return quotes.get(qid);
			}
		}
		return null;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		// Set before `notifyDataSetChanged` so the rebind that follows animates over 500 ms
		// instead of jumping.
		animating = true;
		notifyDataSetChanged();
	}

	/**
	 * The snapshot entry is found by the code at index in codes. The snapshot entry is kept with
	 * its code set to 0, so its size no longer shrinks with codes.
	 */
	public void removeAt(int index) {
		synchronized (lock) {
			// An index outside `codes` throws here, and `snapshot` must already be set. Only the
			// first item with a matching code is zeroed; if none match, the row is still removed
			// from `codes`.
			int code = codes.get(index);
			for (Object obj : snapshot.getQuotes().values()) {
				QuoteItem item = (QuoteItem) obj;
				if (item.getCode() == code) {
					item.setCode(0);
					break;
				}
			}
			codes.remove(index);
			notifyDataSetChanged();
		}
	}

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The last-update row sits after every code row, at index `codes.size()`.
		if (showLastUpdate)
			return codes.size() + 1;
		return codes.size();
	}

	@Override
	public Object getItem(int pos) {
		if (showLastUpdate && pos == codes.size())
			return null;
		// Returns the Integer code, not a quote.
		return codes.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getItemViewType(int pos) {
		// Type 2 is the trailing last-update row, type 1 a detail row, type 0 a brief row;
		// `getViewTypeCount` returns 3 to match these values.
		if (showLastUpdate && pos >= codes.size())
			return 2;
		if (detailMode) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		if (showLastUpdate && position >= codes.size())
			return false;
		return true;
	}

	/** Blanks the name, price and change, and in the detail row the bid/ask, volume and turnover. */
	private void clearQuoteFields(ViewHolder holder, int position) {
		// `codeView` and `marketView` are not touched, so they keep whatever text was last set on
		// this view.
		holder.nameView.setText("");
		holder.priceView.setText("");
		holder.changeView.setText("");
		if (getItemViewType(position) == 1) {
			holder.bidAskView.setText("");
			holder.volumeView.setText("");
			holder.turnoverView.setText("");
		}
	}

	@Override
	public View getView(final int position2, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			View view;
			switch (getItemViewType(position2)) {
			case 0:
				// smaller screens use the compact row layout
				if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
					view = activity
							.getLayoutInflater()
							.inflate(
									R.layout.layout_specific_watchlist_row_brief_800,
									parent, false);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.layout_specific_watchlist_row_brief,
							parent, false);
				}
				// Brief layouts have no detail fields; later binding reaches them only when the
				// item view type is 1.
				holder.turnoverView = null;
				holder.bidAskView = null;
				holder.volumeView = null;
				holder.rowLayout = (RelativeLayout) view
						.findViewById(R.id.layout_specific_watchlist_row_brief);
				holder.codeView = (TextView) view.findViewById(R.id.tv_code);
				holder.marketView = (TextView) view
						.findViewById(R.id.tv_market);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.priceView = (TextView) view.findViewById(R.id.tv_price);
				holder.changeView = (TextView) view.findViewById(R.id.tv_chg);
				holder.quoteLayout = (LinearLayout) view
						.findViewById(R.id.layout_watchlist_quote);
				holder.removeButton = (ImageView) view
						.findViewById(R.id.iv_remove);

				final ViewHolder fHolder = holder;
				final WatchlistAdapter2 adapter = this;
				// While editing, a tap opens the delete confirmation for the row in
				// `fHolder.position`. Otherwise it forwards to the ListView's item-click listener
				// as a tap on the whole row, so `parent` must be a ListView with such a listener
				// set.
				fHolder.removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (editing) {
							WatchlistConfirmDeleteDialog dialog = new WatchlistConfirmDeleteDialog(
									activity, adapter, fHolder.position);
							dialog.show();
						} else {
							((ListView) parent)
									.getOnItemClickListener()
									.onItemClick(((AdapterView) parent),
											fHolder.rowLayout,
											fHolder.position,
											getItemId(fHolder.position));
						}
					}

				});
				break;
			case 1:
				// smaller screens use the compact row layout
				if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
					view = activity
							.getLayoutInflater()
							.inflate(
									R.layout.layout_specific_watchlist_row_detail_800,
									parent, false);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.layout_specific_watchlist_row_detail,
							parent, false);
				}
				holder.bidAskView = (TextView) view.findViewById(R.id.tv_bid_ask);
				holder.turnoverView = (TextView) view
						.findViewById(R.id.tv_turnover);
				holder.volumeView = (TextView) view.findViewById(R.id.tv_volume);
				holder.rowLayout = (RelativeLayout) view
						.findViewById(R.id.layout_specific_watchlist_row_detail);
				holder.codeView = (TextView) view.findViewById(R.id.tv_code);
				holder.marketView = (TextView) view
						.findViewById(R.id.tv_market);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.priceView = (TextView) view.findViewById(R.id.tv_price);
				holder.changeView = (TextView) view.findViewById(R.id.tv_chg);
				holder.quoteLayout = (LinearLayout) view
						.findViewById(R.id.layout_watchlist_quote);
				holder.removeButton = (ImageView) view
						.findViewById(R.id.iv_remove);

				final ViewHolder fholder = holder;
				final WatchlistAdapter2 adapter1 = this;
				fholder.removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (editing) {
							WatchlistConfirmDeleteDialog dialog = new WatchlistConfirmDeleteDialog(
									activity, adapter1, fholder.position);
							dialog.show();
						} else {
							((ListView) parent)
									.getOnItemClickListener()
									.onItemClick(((AdapterView) parent),
											fholder.rowLayout, fholder.position,
											getItemId(fholder.position));
						}
					}

				});
				break;
			case 2:
				view = activity.getLayoutInflater().inflate(
						R.layout.layout_watchlist_last_update_row, parent,
						false);
				holder.lastUpdateLayout = (LinearLayout) view
						.findViewById(R.id.layout_watchlist_last_update_row);
				holder.lastUpdateView = (TextView) view
						.findViewById(R.id.tv_last_update);
				break;
			// `getItemViewType` only returns 0, 1 or 2, so this branch is not taken by the code
			// shown.
			default:
				view = convertView;
				break;
			}

			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views carry an old position, so this must be updated before any binding or
		// later click.
		holder.position = position2;

		switch (getItemViewType(position2)) {
		// Any other type falls into the quote-row binding below.
		default:
		case 0:
		case 1:
			// Rows alternate background by position, e.g. position 3 is odd and gets `bg_row_odd`,
			// position 4 gets `bg_row_even`.
			if (position2 % 2 != 0) {
				holder.rowLayout.setBackgroundColor(activity.getResources()
						.getColor(R.color.bg_row_odd));
			} else {
				holder.rowLayout.setBackgroundColor(activity.getResources()
						.getColor(R.color.bg_row_even));
			}

			// Run on every bind so recycled rows pick up the current edit offset.
			animateRow(holder.quoteLayout, holder.removeButton);

			// Without a snapshot, only the background and slide are applied and the row's text is
			// left as it was.
			if (snapshot != null && snapshot.getQuotes() != null) {
				String qid = Integer.toString(codes.get(position2));
				boolean continueRendering = true;
				boolean isUS = true;
				// codes from 1000000 up are resolved to a symbol through the registry
				if (codes.get(position2) >= 1000000) {
					qid = SymbolRegistry.getInstance().getNameById(
							codes.get(position2));
					continueRendering = false;
					isUS = false;
				}

				// A code below 1000000 such as 700 is shown through `stock_code_formatter`; a code
				// such as 1000005 shows the registry name as is. The nested `Integer.valueOf`
				// parses the decimal string back into an Integer for the format argument.
				if (isUS) {
					holder.codeView.setText(activity
							.getResources()
							.getString(R.string.stock_code_formatter,
									Integer.valueOf(Integer.valueOf(qid))));
				} else {
					holder.codeView.setText(qid);
				}
				// `qid` is null when the registry has no name for the id; no quote fields are then
				// set or cleared.
				if (quotes != null && qid != null) {
					// Binding stops here for a code with no quote yet, after the background and
					// code text are set and the quote fields are cleared.
					if (!quotes.containsKey(qid)) {
						clearQuoteFields(holder, position2);
						break;
					}

					Quote quote = quotes.get(qid);
					// A quote that is present but not valid blanks the quote fields.
					if (quote.isValid()) {
						// Once a valid quote is found, its own code text replaces the formatted
						// code shown above.
						holder.codeView.setText(quote.getCode());

						holder.nameView.setText(quote.getName());
						holder.marketView
								.setText(StockCodeChecker.isSixDigit(quote.getCode()) ? activity
										.getString(R.string.shanghai_a_short)
										: activity
												.getString(R.string.hong_kong_short));
						holder.priceView.setText(NumberFormatter
								.formatFloatDigits(quote.getNominal(), pricePrecision,
										false));

						String change_str;
						int color;
						// The sign of the change picks the format string and colour: rises use the
						// rise formatter, drops the plain one, and style 2 in `AppSettings` swaps
						// in the HK colour resources. A zero change is printed from 0f with the
						// default colour.
						if (quote.getChange() > 0) {
							change_str = activity
									.getResources()
									.getString(
											R.string.price_chg_formatter_rise,
											NumberFormatter.formatFloatDigits(
													quote.getChange(), changePrecision,
													false),
											NumberFormatter.formatFloatDigits(
													quote.getChangePercent(),
													pctChangePrecision, false));
							color = activity.getResources().getColor(
									R.color.chg_text_rise_cn);
							if (AppSettings.getInstance().getStyle() == 2)
								color = activity.getResources().getColor(
										R.color.chg_text_rise_hk);
						} else if (quote.getChange() < 0) {
							change_str = activity.getResources().getString(
									R.string.price_chg_formatter,
									NumberFormatter.formatFloatDigits(
											quote.getChange(), changePrecision, false),
									NumberFormatter.formatFloatDigits(
											quote.getChangePercent(), pctChangePrecision,
											false));
							color = activity.getResources().getColor(
									R.color.chg_text_drop_cn);
							if (AppSettings.getInstance().getStyle() == 2)
								color = activity.getResources().getColor(
										R.color.chg_text_drop_hk);
						} else {
							change_str = activity.getResources().getString(
									R.string.price_chg_formatter,
									NumberFormatter.formatFloatDigits(0f,
											changePrecision, false),
									NumberFormatter.formatFloatDigits(0f,
											pctChangePrecision, false));
							color = activity.getResources().getColor(
									R.color.chg_text_default);
						}

						holder.changeView.setText(change_str);
						holder.changeView.setTextColor(color);

						// Only detail rows have these views. Turnover is cast to long, dropping
						// any fraction before formatting.
						if (getItemViewType(position2) == 1) {
							NumberView.setLongFormatted((long) quote.getTurnover(),
									holder.turnoverView, pricePrecision, true);
							NumberView.setLongFormatted(quote.getVolume(),
									holder.volumeView, pricePrecision, true);

							// True only for codes below 1000000; registry-named rows get an empty
							// bid/ask field.
							if (continueRendering) {
								holder.bidAskView
										.setText(activity
												.getResources()
												.getString(
														R.string.bid_ask_formatter,
														NumberFormatter
																.formatFloatDigits(
																		quote.getBid(),
																		pricePrecision,
																		false),
														NumberFormatter
																.formatFloatDigits(
																		quote.getAsk(),
																		pricePrecision,
																		false)));

							} else {
								holder.bidAskView.setText("");
							}
						}

					} else {
						clearQuoteFields(holder, position2);
					}
				}
			}
			break;
		case 2:
			// The trailing row shows the label followed by a space and the `lastUpdate` text, or
			// stays empty while none has been given.
			holder.lastUpdateLayout.setBackgroundResource(R.drawable.bg_row_white);
			if (lastUpdate != null) {
				holder.lastUpdateView.setText(activity
						.getString(R.string.a_share_last_update_label)
						+ " "
						+ lastUpdate);
			} else {
				holder.lastUpdateView.setText("");
			}
			break;
		}

		// Either the newly inflated view or the recycled one, now tagged and bound.
		return convertView;
	}
}
