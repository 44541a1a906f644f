/*
 * Lists the codes held by the Watchlist singleton, filling each row from a map of quotes keyed by
 * code, and can append one extra row showing the last update time. Rows use three view types: a
 * brief layout normally, a detail layout with bid/ask, volume and turnover in edit mode, and the
 * last-update row at the end. Removable mode shifts each row's quote 40dp right to reveal a remove
 * button, re-applied on every bind through animateRow. Removals go through a confirmation dialog,
 * and removeQuote, also reached through onIndexChanged, drops the code from both the quote map and
 * the Watchlist.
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
import com.evvevik.bcm.stocktrading.common.listener.IndexListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistConfirmDeleteDialog;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;

import java.util.HashMap;

public class WatchlistAdapter extends BaseAdapter implements IndexListener {

	private Activity activity = null;
	/**
	 * Latest quote per code, replaced wholesale by setQuotes; codes without an entry show only
	 * their code.
	 */
	private HashMap<String, Quote> quotes = null;

	/**
	 * When set, getCount adds one trailing row for lastUpdate, the time string given to setQuotes.
	 */
	private boolean showLastUpdate = false;
	private String lastUpdate = null;

	/**
	 * editMode picks the detail layout, removable picks which end position the slide takes, and
	 * animating makes the next slide last 500 ms instead of 0.
	 */
	private boolean editMode = false;
	private boolean removable = false;
	private boolean animating = false;

	private int dpPrice;
	private int dpChg;
	private int dpPctChg;

	private static class ViewHolder {

		/**
		 * Updated on every bind, because the remove button's listener is created once per inflated
		 * row and must act on whichever position the row now shows.
		 */
		int position;

		RelativeLayout row;
		LinearLayout quoteLayout;
		ImageView dragHandle;
		ImageView removeButton;
		TextView market;
		TextView code;
		TextView name;
		TextView price;
		TextView change;
		TextView bidAsk;
		TextView volume;
		TextView turnover;

		LinearLayout lastUpdateLayout;
		TextView lastUpdateText;
	}

	public WatchlistAdapter(Activity act) {
		activity = act;

		dpPrice = activity.getResources().getInteger(R.integer.dp_price);
		dpChg = activity.getResources().getInteger(R.integer.dp_chg);
		dpPctChg = activity.getResources().getInteger(R.integer.dp_pct_chg);

		quotes = new HashMap<String, Quote>();
	}

	/**
	 * The 40dp offset is converted to pixels and truncated to an int, for example 40dp at density
	 * 1.5 gives 60 px and at density 1.33 gives 53 px.
	 */
	private void animateRow(final LinearLayout quoteLayout,
			final ImageView removeButton, final ImageView dragHandle) {

		// Passed to setDuration on each animator, so outside an animated change the duration is 0
		// and rows jump straight to their end position.
		long startDelay = 0l;

		// animating is set by setRemovable, so only binds made while it is set slide over 500 ms.
		// The onAnimationEnd handlers below clear it again.
		if (animating) {

			startDelay = 500l;
		}

		AnimatorSet set = new AnimatorSet();

		// slides the quote and the remove button by 40dp
		if (removable) {

			// In removable mode the quote moves from 0 to +40dp while the remove button comes in
			// from -40dp to 0; the drag handle is shown only once the slide ends.
			set.playTogether(
					ObjectAnimator
							.ofFloat(quoteLayout, "translationX",
									new float[] {
									0,
									(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 40,
											activity.getResources()
													.getDisplayMetrics()) }).setDuration(
							startDelay),
					ObjectAnimator
							.ofFloat(removeButton,
									"translationX",
									new float[] {
									-(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 40,
											activity.getResources()
													.getDisplayMetrics()), 0 }).setDuration(
									startDelay));

			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					dragHandle.setVisibility(View.VISIBLE);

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
			set.start();

		} else {

			// Leaving removable mode reverses both slides; the remove button is made visible
			// before moving out to -40dp, and the drag handle is hidden as soon as the slide
			// starts.
			set.playTogether(
					ObjectAnimator
							.ofFloat(quoteLayout,
									"translationX",
									new float[] {
									(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 40,
											activity.getResources()
													.getDisplayMetrics()), 0 })
							.setDuration(startDelay),
					ObjectAnimator
							.ofFloat(removeButton,
									"translationX",
									new float[] {
									0,
									-(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 40,
											activity.getResources()
													.getDisplayMetrics()) }).setDuration(
									startDelay));

			set.addListener(new Animator.AnimatorListener() {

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
					dragHandle.setVisibility(View.GONE);
				}
			});
			set.start();
		}
	}

	/**
	 * IndexListener callback; the given position is removed exactly as removeQuote would.
	 */
	@Override
	public void onIndexChanged(int position) {

		removeQuote(position);
	}

	/**
	 * Copies the entries into the adapter's own map, so later changes to the caller's map do not
	 * reach the rows; a null time leaves the last-update text empty.
	 */
	public void setQuotes(HashMap<String, Quote> quotes, String time) {

		this.quotes.clear();
		this.quotes.putAll(quotes);

		lastUpdate = time;
		notifyDataSetChanged();
	}

	public void setShowLastUpdate(boolean show) {

		showLastUpdate = show;
		notifyDataSetChanged();
	}

	public boolean isRemovable() {
		return removable;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * With the last-update row shown, positions from the code count upward are disabled, so that
	 * row ignores taps; areAllItemsEnabled returning false makes the list consult this per
	 * position.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !showLastUpdate
				|| (showLastUpdate && position < Watchlist.getInstance()
						.getCodes().size());
	}

	/**
	 * The quote must be removed first: both lookups read the code at position before removeCode
	 * runs, and afterwards that position would hold the next code. For example with codes A, B, C
	 * and position 1, B leaves the map and the Watchlist, leaving A, C.
	 */
	public void removeQuote(int position) {

		quotes.remove(Watchlist.getInstance().getCodes().get(position));
		Watchlist.getInstance().removeCode(
				Watchlist.getInstance().getCodes().get(position));

		notifyDataSetChanged();
	}

	/**
	 * Refreshing after setting the flags makes every visible row rebind and run animateRow toward
	 * the new mode.
	 */
	public void setRemovable(boolean removable) {
		this.removable = removable;
		animating = true;
		notifyDataSetChanged();
	}

	public boolean isRemovableMode() {
		return this.removable;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * One row per watchlist code plus the trailing last-update row when shown: five codes give six
	 * rows, and position 5 is the last-update row, for which getItem returns null.
	 */
	@Override
	public int getCount() {

		int result = Watchlist.getInstance().getCodes().size();

		if (showLastUpdate) {
			result++;
		}

		return result;
	}

	@Override
	public Object getItem(int position) {

		if (showLastUpdate
				&& position == Watchlist.getInstance().getCodes().size()) {
			return null;
		}

		return Watchlist.getInstance().getCodes().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must cover the three values getItemViewType returns so the list only hands back a recycled
	 * view of the same layout; switching editMode changes every code row's type, so rows are
	 * inflated in the other layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		if (showLastUpdate && position >= Watchlist.getInstance().getCodes().size()) {
			return 2;
		} else {
			if (editMode) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {

			vh = new ViewHolder();
			switch (getItemViewType(position)) {
				case 0: {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.layout_b4_login_watchlist_row_brief,
							parent, false);
					// The brief layout has no bid/ask, volume or turnover views; these stay null,
					// and binding only touches them for type 1 rows.
					vh.bidAsk = null;
					vh.turnover = null;
					vh.volume = null;
					vh.market = (TextView) convertView.findViewById(R.id.tv_market);
					vh.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
					vh.dragHandle = (ImageView) convertView.findViewById(R.id.btn_drag);
					vh.row = (RelativeLayout) convertView.findViewById(R.id.layout_pre_login_watchlist_row_brief);
					vh.code = (TextView) convertView.findViewById(R.id.tv_code);
					vh.name = (TextView) convertView.findViewById(R.id.tv_name);
					vh.price = (TextView) convertView.findViewById(R.id.tv_price);
					vh.change = (TextView) convertView.findViewById(R.id.tv_chg);
					vh.quoteLayout = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_quote);
					
					final WatchlistAdapter adapter = this;
					final ViewHolder clickHolder = vh;
					// In removable mode a tap asks for confirmation through a dialog given this
					// adapter and the row's current position; otherwise it is forwarded as an item
					// click on the whole row, which needs parent to be a ListView with an item
					// click listener.
					vh.removeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (removable) {
								WatchlistConfirmDeleteDialog wcdd = new WatchlistConfirmDeleteDialog(activity, adapter, clickHolder.position);
								wcdd.show();
							} else {
								((ListView) parent).getOnItemClickListener().onItemClick((AdapterView<?>) parent, clickHolder.row, clickHolder.position, getItemId(clickHolder.position));
							}
						}
					});
					break;
				}
					
				case 1: {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.layout_b4_login_watchlist_row_detail,
							parent, false);
					vh.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
					vh.dragHandle = (ImageView) convertView.findViewById(R.id.btn_drag);
					vh.bidAsk = (TextView) convertView.findViewById(R.id.tv_bid_ask);
					vh.turnover = (TextView) convertView.findViewById(R.id.tv_turnover);
					vh.volume = (TextView) convertView.findViewById(R.id.tv_volume);
					
					vh.row = (RelativeLayout) convertView.findViewById(R.id.layout_pre_login_watchlist_row_detail);
					vh.code = (TextView) convertView.findViewById(R.id.tv_code);
					vh.market = (TextView) convertView.findViewById(R.id.tv_market);
					vh.name = (TextView) convertView.findViewById(R.id.tv_name);
					vh.price = (TextView) convertView.findViewById(R.id.tv_price);
					vh.change = (TextView) convertView.findViewById(R.id.tv_chg);
					vh.quoteLayout = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_quote);
					
					// Same listener as the brief layout, so both code row types handle removal
					// alike.
					final WatchlistAdapter adapter = this;
					final ViewHolder clickHolder = vh;
					
					vh.removeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (removable) {
								WatchlistConfirmDeleteDialog wcdd = new WatchlistConfirmDeleteDialog(activity, adapter, clickHolder.position);
								wcdd.show();
							} else {
								((ListView) parent).getOnItemClickListener().onItemClick((AdapterView<?>) parent, clickHolder.row, clickHolder.position, getItemId(clickHolder.position));
							}
						}
					});
					break;
				}
					
				// The last-update layout has no row, code or quote views, which is why binding
				// handles type 2 in its own branch.
				case 2:
					convertView = activity.getLayoutInflater().inflate(
							R.layout.layout_watchlist_last_update_row, parent,
							false);
					vh.lastUpdateLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_watchlist_last_update_row);
					vh.lastUpdateText = (TextView) convertView
							.findViewById(R.id.tv_last_update);
					break;

				default:
					break;
			}

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.position = position;

		switch (getItemViewType(position)) {
			case 2:
				vh.lastUpdateLayout
						.setBackgroundResource(R.drawable.bg_row_white);

				// The label and time are joined with one space; with no time yet the row is left
				// blank.
				if (lastUpdate != null) {
					vh.lastUpdateText.setText(activity
							.getString(R.string.a_share_last_update_label)
							+ " " + lastUpdate);
				} else {
					vh.lastUpdateText.setText("");
				}
				break;

			default:
				// Colours alternate by position and are reset each bind, because recycled rows
				// keep their old colour.
				if (position % 2 != 0) {
					vh.row.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
				} else {
					vh.row.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
				}
				
				// Runs on every bind, not only after setRemovable, so recycled and newly shown
				// rows also land at the offset matching the current mode.
				animateRow(vh.quoteLayout, vh.removeButton, vh.dragHandle);
				
				String code = Watchlist.getInstance().getCodes().get(position);
				
				// If formatting the code throws, the raw code is shown; a valid quote below
				// overwrites this text anyway.
				try {
					vh.code.setText(activity.getResources().getString(R.string.stock_code_formatter, code));
				} catch (Exception e) {
					vh.code.setText(code);
				}

				if (quotes != null && code != null && quotes.containsKey(code)) {

					Quote quote = quotes.get(code);
					if (quote.isValid()) {
						
						// Six-digit codes get one market label and every other code the other; the
						// displayed code then comes from the quote rather than the watchlist
						// entry.
						if (StockCodeChecker.isSixDigit(quote.getCode())) {
							vh.market.setText(activity.getString(R.string.shanghai_a_short));
						} else {
							vh.market.setText(activity.getString(R.string.hong_kong_short));
						}
						
						vh.code.setText(quote.getCode());
						vh.name.setText(quote.getName());
						vh.price.setText(NumberFormatter.formatWithDigits(
								quote.getNominal(), dpPrice, false));

						String chgStr;
						int color;

						// An exact zero and a NaN change both fail the two comparisons and reach
						// the last branch, which formats literal zeros, so NaN is never printed.
						if (quote.getChange() > (float) 0.0) {

							chgStr = activity
									.getResources()
									.getString(
											R.string.price_chg_formatter_rise,
											NumberFormatter
													.formatFloatDigits(
															quote.getChange(), dpChg,
															false),
											NumberFormatter.formatFloatDigits(
													quote.getChangePercent(), dpPctChg, false));

							// style 2 uses the Hong Kong colour scheme
							if (AppSettings.getInstance().getStyle() == 2) {
								color = activity.getResources().getColor(
										R.color.chg_text_rise_hk);
							} else {
								color = activity.getResources().getColor(
										R.color.chg_text_rise_cn);
							}
						} else if (quote.getChange() < (float) 0.0) {

							chgStr = activity
									.getResources()
									.getString(
											R.string.price_chg_formatter,
											NumberFormatter
													.formatFloatDigits(
															quote.getChange(), dpChg,
															false),
											NumberFormatter.formatFloatDigits(
													quote.getChangePercent(), dpPctChg, false));

							if (AppSettings.getInstance().getStyle() == 2) {
								color = activity.getResources().getColor(
										R.color.chg_text_drop_hk);
							} else {
								color = activity.getResources().getColor(
										R.color.chg_text_drop_cn);
							}
						} else {
							chgStr = activity
									.getResources()
									.getString(
											R.string.price_chg_formatter,
											NumberFormatter
													.formatFloatDigits(
															0, dpChg, false),
											NumberFormatter.formatFloatDigits(
													0, dpPctChg, false));

							color = activity.getResources().getColor(
									R.color.chg_text_default);
						}
						vh.change.setText(chgStr);
						vh.change.setTextColor(color);

						// Only type 1 rows have these views; brief rows skip them because their
						// holder fields are null.
						if (getItemViewType(position) == 1) {
							NumberView.setDoubleText(quote.getTurnover(), vh.turnover,
									dpPrice, true);

							NumberView.setDoubleText(quote.getVolume(), vh.volume,
									dpPrice, true);
								// bid/ask is only shown for numeric codes
								try {
									// Parsing is only a test: a code such as 12345 passes and
									// shows bid and ask, while letters or a value beyond int range
									// throw and clear the field.
									Integer.valueOf(code);
									vh.bidAsk
											.setText(activity
													.getResources()
													.getString(
															R.string.bid_ask_formatter,
															NumberFormatter
																	.formatWithDigits(
																			quote.getBid(),
																			dpPrice,
																			false),
															NumberFormatter
																	.formatWithDigits(
																			quote.getAsk(),
																			dpPrice,
																			false)));
								} catch (NumberFormatException e) {
									vh.bidAsk.setText("");
								}
						}
	
					} else {
						// The code is parsed and passed to the formatter as an Integer, and a code
						// that does not parse is shown as it is; the quote fields are cleared so a
						// recycled row shows no stale prices.
						try {
							vh.code.setText(activity
									.getResources()
									.getString(
											R.string.stock_code_formatter,
											Integer.valueOf(Integer.valueOf(code))));
						} catch (NumberFormatException e) {
							vh.code.setText(code);
						}
						vh.name.setText("");
						vh.price.setText("");
						vh.change.setText("");

						if (getItemViewType(position) == 1) {
							vh.bidAsk.setText("");
							vh.volume.setText("");
							vh.turnover.setText("");
						}
					}

				} else {
					// Same fallback for codes with no quote yet, except that any exception, not
					// only a parse failure, falls back to the raw code.
					try {
						vh.code.setText(activity
								.getResources()
								.getString(
										R.string.stock_code_formatter,
										Integer.valueOf(Integer.valueOf(code))));
					} catch (Exception e) {
						vh.code.setText(code);
					}
					vh.name.setText("");
					vh.price.setText("");
					vh.change.setText("");

					if (getItemViewType(position) == 1) {
						vh.bidAsk.setText("");
						vh.volume.setText("");
						vh.turnover.setText("");
					}
				}
				
				break;
		}

		return convertView;
	}
}
