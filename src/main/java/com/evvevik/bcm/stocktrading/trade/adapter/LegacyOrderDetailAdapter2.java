/*
 * Fills a fixed sixteen-row label/value list that describes one OrderDetailExtended. setOrder
 * stores the order and a separately supplied stock name, then asks the host list to redraw.
 * getView then builds or reuses a row view, picks its background from the position, and fills that
 * position's label and value from the stored order. Numeric and date fields are parsed and
 * reformatted, and a parse failure shows the raw text instead, so a malformed field does not stop
 * the list from drawing.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;

import java.math.BigDecimal;

public class LegacyOrderDetailAdapter2 extends BaseAdapter {
	
	/**
	 * Supplies the layout inflater and the string and integer resource lookups used inside
	 * getView.
	 */
	private Activity activity = null;
	/**
	 * Stays null until setOrder is called, so the value rows check it before reading fields.
	 */
	private OrderDetailExtended order = null;
	private String stockName = null;
	
	public LegacyOrderDetailAdapter2(Activity activity) {
		this.activity = activity;
	}
	
	public OrderDetailExtended getOrder() {
		return this.order;
	}
	
	/**
	 * Either argument may be null. notifyDataSetChanged makes the host call getView again for the
	 * visible rows, so they show the new data without a new adapter.
	 */
	public void setOrder(String stockName, OrderDetailExtended order) {
		this.order = order;
		this.stockName = stockName;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count does not depend on the order, so the labels appear even before data arrives.
		// It must match case labels 0 to 15 in getView, and the last-row background test reads it.
		return 16;
	}

	@Override
	public Object getItem(int position) {
		// Each row is built from fields of the one stored order, not from a list of items, so
		// there is no per-row object to return.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LegacyOrderDetailViewHolder viewHolder;
        // Row views are recycled. A view is inflated only when none is offered, and its three
        // child views are cached in a holder kept as the tag, so later calls skip findViewById.
        if(convertView == null) {
                viewHolder = new LegacyOrderDetailViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);
                viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(viewHolder);
        } else {
                viewHolder = (LegacyOrderDetailViewHolder) convertView.getTag();
        }
        // The first and last rows get their own backgrounds. For example, position 15 (getCount()
        // - 1) gets the bottom drawable and position 7 gets the plain one.
        if (position == 0) {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
        } else if (position == getCount() -1) {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
        } else {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
        }
        
        // A recycled view may come from the remark row, which switches to left gravity, or from a
        // row that allowed several lines. Both settings are reset here before each case changes
        // them.
        viewHolder.valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        viewHolder.valueText.setSingleLine(true);
        
        switch (position) {
        case 0:
        	viewHolder.itemText.setText(R.string.account_number);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getSymbol());
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 1:
        	viewHolder.itemText.setText(R.string.order_date_old_layout);
        	if (order != null) {
        		// The value is parsed with the compact date-time pattern and re-rendered with the
        		// display pattern. If parsing throws, the unparsed string is shown.
        		try {
        			viewHolder.valueText.setText(DateFormats.dateTimeFormat.format(DateFormats.compactDateTimeFormat.parse(order.getName())));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getName());
        		}
        	}
        	break;
        case 2:
        	viewHolder.itemText.setText(R.string.buy_sell);
        	if (order != null) {
        		if (order.isBuy()) {
                    viewHolder.valueText.setText(R.string.buy);
        		} else {
        			viewHolder.valueText.setText(R.string.sell);
        		}
        	}
            break;
        case 3:
        	viewHolder.itemText.setText(R.string.order_type_2);
        	if (order != null) {
        		viewHolder.valueText.setText(OrderTypeCodes.getResId(order.getStatus()));
        	}
        	break;
        case 4:
        	viewHolder.itemText.setText(R.string.stock_code);
        	if (order != null) {
        		try {
        			// The code string is parsed to an int before formatting, so "0005" becomes 5
        			// and the format resource decides any padding. A non-numeric or null string
        			// throws, and the raw value is shown instead.
        			viewHolder.valueText.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(order.getPrice()))));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getPrice());
        		}
        	}
        	break;
        case 5:
        	viewHolder.itemText.setText(R.string.stock_name);
        	if (stockName != null) {
        		viewHolder.valueText.setText(stockName);
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 6:
        	viewHolder.itemText.setText(R.string.order_quantity);
        	if (order != null) {
        		try {
        			// The text is parsed as a BigDecimal and shown with zero decimal places. A
        			// null or non-numeric value makes the constructor throw, and the catch shows
        			// the raw text.
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getMarket()), 0, true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getMarket());
        		}
        	}
        	break;
        case 7:
        	viewHolder.itemText.setText(R.string.currency);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getCurrency());
        	}
        	break;
        case 8:
        	viewHolder.itemText.setText(R.string.order_price);
        	if (order != null) {
        		// Status "D" replaces the number with the market-price label. Any other status
        		// formats the value with the decimal count held in the dp_price integer resource.
        		if ("D".equals(order.getStatus())) {
        			viewHolder.valueText.setText(R.string.market_price);
        		} else {
        			try {
        				viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
        			} catch (Exception e) {
        				viewHolder.valueText.setText(order.getQuantity());
        			}
        		}
        	}
        	break;
        case 9:
        	viewHolder.itemText.setText(R.string.order_status);
        	if (order != null) {
        		// A null result means the label matched no known status, so the raw label is
        		// shown. A matched status shows its detail text and may wrap onto several lines.
        		OrderStatus orderStatus = OrderStatus.fromLabel(order.getExpiry());
        		if (orderStatus != null) {
        			viewHolder.valueText.setText(orderStatus.getDetailRes());
        			viewHolder.valueText.setSingleLine(false);
        		} else {
        			viewHolder.valueText.setText(order.getExpiry());
        		}
        	}
        	break;
        case 10:
        	viewHolder.itemText.setText(R.string.executed_quantity);
        	if (order != null) {
        		try {
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getLot());
        		}
        	}
        	break;
        case 11:
        	viewHolder.itemText.setText(R.string.avg_executed_price);
        	if (order != null) {
        		try {
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getAccount()), activity.getResources().getInteger(R.integer.dp_price), true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getAccount());
        		}
        	}
        	break;
        case 12:
        	viewHolder.itemText.setText(R.string.outstanding_quantity);
        	if (order != null) {
        		try {
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getTime()), 0, true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getTime());
        		}
        	}
        	break;
        case 13:
        	viewHolder.itemText.setText(R.string.order_id);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getExchange());
        	}
        	break;
        case 14:
        	viewHolder.itemText.setText(R.string.trade_ref);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getRemark() == null ? "" : order.getRemark());
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 15:
        	// The remark row is left-aligned. The reset near the top of getView restores right
        	// alignment when this view is reused for another row.
        	viewHolder.valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        	viewHolder.itemText.setText(R.string.remark);
        	if (order != null) {
            	if (order.getDuration() != null && !order.getDuration().isEmpty()) {
    				int errStringId;
    				String[] eleResults = null;
    				try {
    					// Only the first space-separated token is read, with its colons removed,
    					// so "123: text" gives "123". A token that is not an integer, such as
    					// "E1:", throws and sets errStringId to -1.
    					eleResults = order.getDuration().split(" ");
    					String code = eleResults[0].replace(":", "");
    					errStringId = IasiaMessages.getMessage(Integer.valueOf(code)); 
    				} catch (Exception e) {
    					errStringId = -1;
    				}
    				if (eleResults != null && eleResults.length > 0) {
    					// Any id that is not positive, including the -1 from a failed parse, shows
    					// the generic error text. Both outcomes allow wrapping.
    					if (errStringId > 0) {
            				viewHolder.valueText.setText(errStringId);
        					viewHolder.valueText.setSingleLine(false);
    					} else {
        					viewHolder.valueText.setText(R.string.iasia_default_error);
        					viewHolder.valueText.setSingleLine(false);
    					}
    				} else {
    					viewHolder.valueText.setText("");
    				}
            	} else {
            		viewHolder.valueText.setText("");
            	}
        	}
        	break;
        default:
        	break;
        }
        
        return convertView;
	}
	
	/**
	 * Caches the row container and its label and value text views for one row view.
	 */
	private static class LegacyOrderDetailViewHolder {
        RelativeLayout rowLayout;
        TextView itemText;
        TextView valueText;
	}
	
}
