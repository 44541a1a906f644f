/*
 * Fills a fixed nineteen-row label/value list that describes one OrderDetailExtended. setOrder
 * stores the order and a stock name supplied by the caller, then requests a redraw. getView fills
 * each recycled row from that stored state, chosen by position. Dates, codes, quantities and
 * prices are parsed and reformatted. On a parse failure some rows show the raw text and some
 * quantity rows show nothing. The remark row turns a code prefix into a message, which can include
 * the order's start date.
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
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;
import java.text.ParseException;

public class OrderDetailAdapter2 extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to read string and integer resources in getView.
	 */
	private Activity activity = null;
	/**
	 * Null until setOrder runs, and each order-dependent row checks it.
	 */
	private OrderDetailExtended order = null;
	private String stockName = null;
	
	public OrderDetailAdapter2(Activity activity) {
		this.activity = activity;
	}
	
	public OrderDetailExtended getOrder() {
		return this.order;
	}
	
	/**
	 * Replaces both values together, either of which may be null. notifyDataSetChanged makes the
	 * host rebuild its visible rows from the new state.
	 */
	public void setOrder(String stockName, OrderDetailExtended order) {
		this.order = order;
		this.stockName = stockName;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Nineteen rows, matching case labels 0 to 18. getView compares against getCount() - 1 to
		// give row 18 the bottom background.
		return 19;
	}

	@Override
	public Object getItem(int position) {
		// Rows are filled from fields of one order, so no per-row item object exists.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		OrderDetailViewHolder viewHolder;
        // A new row view is inflated only when the host offers none to reuse. Its child views are
        // cached in a holder set as the tag, so later calls skip findViewById.
        if(convertView == null) {
                viewHolder = new OrderDetailViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);
                viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(viewHolder);
        } else {
                viewHolder = (OrderDetailViewHolder) convertView.getTag();
        }
        if (position == 0) {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
        } else if (position == getCount() -1) {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
        } else {
        	viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
        }
        
        // Cases 11 and 18 change gravity or allow wrapping, so every call first restores right
        // alignment and single-line mode on the possibly recycled view.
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
            viewHolder.itemText.setText(R.string.order_start_date);
            if (order != null) {
                try {
                        // The value is parsed with the compact date-only pattern and shown in the
                        // display pattern. Any exception, including a null value, falls back to
                        // the raw string.
                        viewHolder.valueText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getBid())));
                } catch (Exception e) {
                        viewHolder.valueText.setText(order.getBid());
                }
            }
            break;
        case 2:
            viewHolder.itemText.setText(R.string.order_expiry_date);
            if (order != null) {
                try {
                        viewHolder.valueText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getAsk())));
                } catch (Exception e) {
                        viewHolder.valueText.setText(order.getAsk());
                }
            }
            break;
        case 3:
        	viewHolder.itemText.setText(R.string.buy_sell);
        	if (order != null) {
        		if (order.isBuy()) {
                    viewHolder.valueText.setText(R.string.buy);
        		} else {
        			viewHolder.valueText.setText(R.string.sell);
        		}
        	}
            break;
        case 4:
        	viewHolder.itemText.setText(R.string.order_type_2);
        	if (order != null) {
        		viewHolder.valueText.setText(OrderTypeCodes.getResId(order.getStatus()));
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 5:
        	viewHolder.itemText.setText(R.string.market);
        	if (order != null) {
        		// The label depends only on the code string. A code that
        		// StockCodeChecker.isSixDigit accepts shows the Shanghai A label, and anything
        		// else shows the Hong Kong label.
        		if (StockCodeChecker.isSixDigit(order.getPrice())) {
        			viewHolder.valueText.setText(activity.getString(R.string.shanghai_a));
        		} else {
            		viewHolder.valueText.setText(activity.getString(R.string.hong_kong));
        		}
        	}
        	else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 6:
        	viewHolder.itemText.setText(R.string.stock_code);
        	if (order != null) {
        		try {
        			// The code is parsed to an int first, so "0700" reaches the formatter as 700.
        			// A non-numeric or null code throws, and the raw text is shown.
        			viewHolder.valueText.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(order.getPrice()))));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getPrice());
        		}
        	}
        	break;
        case 7:
        	viewHolder.itemText.setText(R.string.stock_name);
        	if (stockName != null) {
        		viewHolder.valueText.setText(stockName);
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 8:
        	viewHolder.itemText.setText(R.string.order_quantity);
        	if (order != null) {
        		try {
        			// Formatted with no decimals. If the text is null or not a number, the value
        			// is left empty rather than showing the raw text.
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getHigh()), 0, true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText("");
        		}
        	}
        	break;
        case 9:
        	viewHolder.itemText.setText(R.string.currency);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getCurrency());
        	}
        	break;
        case 10:
        	viewHolder.itemText.setText(R.string.order_price);
        	if (order != null) {
        		// Status "D" shows the market-price label in place of a number. Otherwise the
        		// decimal count comes from the dp_price integer resource, with the raw text as
        		// fallback.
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
        case 11:
        	viewHolder.itemText.setText(R.string.order_status);
        	if (order != null) {
        		// fromLabel returning null means no known status matched, so the raw label is
        		// shown. A match shows its detail text and lets it wrap.
        		OrderStatus orderStatus = OrderStatus.fromLabel(order.getExpiry());
        		if (orderStatus != null) {
        			viewHolder.valueText.setText(orderStatus.getDetailRes());
        			viewHolder.valueText.setSingleLine(false);
        		} else {
        			viewHolder.valueText.setText(order.getExpiry());
        		}
        	}
        	break;
        case 12:
        	viewHolder.itemText.setText(R.string.executed_quantity);
        	if (order != null) {
        		try {
        			// hasBidAskSpread picks the source field: getLow when true, getLot otherwise.
        			// Both are shown with no decimals, and a parse failure blanks the value.
        			if (order.hasBidAskSpread()) {
        				viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLow()), 0, true));
        			} else {
        				viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));
        			}
        		} catch (Exception e) {
        			viewHolder.valueText.setText("");
        		}
        	}
        	break;
        case 13:
        	viewHolder.itemText.setText(R.string.avg_executed_price);
        	if (order != null) {
        		try {
        			// Uses the same dp_price decimal count as the order price. Unparseable text is
        			// shown as received.
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getAccount()), activity.getResources().getInteger(R.integer.dp_price), true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getAccount());
        		}
        	}
        	break;
        case 14:
        	viewHolder.itemText.setText(R.string.outstanding_quantity);
        	if (order != null) {
        		try {
        			// A null or non-numeric outstanding quantity leaves the value empty.
        			viewHolder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getTime()), 0, true));
        		} catch (Exception e) {
        			viewHolder.valueText.setText("");
        		}
        	}
        	break;
        case 15:
        	viewHolder.itemText.setText(R.string.order_id);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getClose());
        	}
        	break;
        case 16:
        	viewHolder.itemText.setText(R.string.order_input_time);
        	if (order != null) {
        		try {
        			// Uses the date-time patterns rather than the date-only ones used for the
        			// start and expiry rows. The raw string is the fallback.
        			viewHolder.valueText.setText(DateFormats.dateTimeFormat.format(DateFormats.compactDateTimeFormat.parse(order.getLast())));
        		} catch (Exception e) {
        			viewHolder.valueText.setText(order.getLast());
        		}
        	}
        	break;
        case 17:
        	viewHolder.itemText.setText(R.string.trade_ref);
        	if (order != null) {
        		viewHolder.valueText.setText(order.getRemark() == null ? "" : order.getRemark());
        	} else {
        		viewHolder.valueText.setText("");
        	}
        	break;
        case 18:
        	// The remark row is left-aligned. The reset above restores right alignment when this
        	// view is reused for another position.
        	viewHolder.valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        	viewHolder.itemText.setText(R.string.remark);
        	if (order != null) {
            	if (order.getDuration() != null && !order.getDuration().isEmpty()) {
    				int errStringId;
    				String[] eleResults = null;
    				try {
    					// The first space-separated token, stripped of colons, is read as an
    					// integer code: "123: text" gives 123. A non-integer token such as "E1:"
    					// throws and sets errStringId to -1.
    					eleResults = order.getDuration().split(" ");
    					String code = eleResults[0].replace(":", "");
    					errStringId = IasiaMessages.getMessage(Integer.valueOf(code)); 
    				} catch (Exception e) {
    					errStringId = -1;
    				}
    				if (eleResults != null && eleResults.length > 0) {
    					if (errStringId > 0) {
                			// When the looked-up id equals 7406, the message is used as a format
                			// template whose placeholder takes the start date, reformatted as in
                			// row 1. If that date fails to parse, the template is shown without
                			// substitution.
                			if (errStringId == Integer.valueOf("7406").intValue()) {
    	    					try {
    	            				viewHolder.valueText.setText(String.format(activity.getString(errStringId), DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getBid()))));
    	    					} catch (ParseException e) {
    	            				viewHolder.valueText.setText(errStringId);
    	    					}
                			} else {
                				viewHolder.valueText.setText(errStringId);
                			}
        					viewHolder.valueText.setSingleLine(false);
    					} else {
        					// Ids that are not positive, including -1 from a failed parse, show
        					// the generic error text, and wrapping is allowed.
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
	 * Holds the row container and its label and value text views for one row view.
	 */
	private static class OrderDetailViewHolder {
        RelativeLayout rowLayout;
        TextView itemText;
        TextView valueText;
	}
	
}
