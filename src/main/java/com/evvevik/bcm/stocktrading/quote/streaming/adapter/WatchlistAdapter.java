package com.evvevik.bcm.stocktrading.quote.streaming.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.IndexListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistConfirmDeleteDialog;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List adapter for the watchlist. Rows come from sortedCodes. When footerVisible is set, one extra
 * row after them shows the last update time. Streaming bid, ask, trade and indicator updates are
 * stored per code and are only shown once a name for that code is known.
 */
public class WatchlistAdapter extends android.widget.BaseAdapter implements IndexListener {
    
    private boolean detailMode = false;
    private Activity activity = null;
    private QuoteMap quoteBook = null;
    /**
     * Row order: position i below the footer shows sortedCodes.get(i). It is rebuilt from the
     * quote book in setQuoteBook and shrunk by removeFromBook.
     */
    private Vector<Integer> sortedCodes = null;
    private HashMap<String, Quote> chinaConnectQuotes = null;
    private ConcurrentHashMap<Integer, TradePacket> quotes = null;
    private ConcurrentHashMap<Integer, QuotePacket> indicators = null;
    private ConcurrentHashMap<Integer, QuoteMessage> bids = null;
    private ConcurrentHashMap<Integer, QuoteMessage> asks = null;
    /**
     * Each previous map holds the entry that a newer update replaced, keyed by code. getView
     * compares it with the current entry and removes it after a change, so a row flashes once per
     * change rather than on every redraw.
     */
    private ConcurrentHashMap<Integer, TradePacket> previousQuotes = null;
    private ConcurrentHashMap<Integer, QuoteMessage> previousBids = null;
    private ConcurrentHashMap<Integer, QuoteMessage> previousAsks = null;
    /**
     * Gate for streaming data. The update methods drop any code not present here, and getView
     * reads the streaming maps only for codes present here. setQuoteBook clears it and
     * applyNameSnapshot refills it.
     */
    private ConcurrentHashMap<Integer, String> names = null;
    /**
     * This is static, so every adapter instance shares it. It guards setQuoteBook and
     * removeFromBook, while the synchronized update methods lock on the adapter itself.
     */
    private static final Object lock = new Object();
    private boolean editMode = false;
    /**
     * Set by setEditMode and cleared by the listener registered in animateRowSlide. While it is
     * set, rows get the 500 delay value and do not flash.
     */
    private boolean animating = false;
    private boolean footerVisible = false;
    /**
     * Decimal places read from resources in the constructor. priceDigits is also used for turnover
     * and volume.
     */
    private int priceDigits = 0;
    private int changeDigits = 0;
    private int percentDigits = 0;
    private String lastUpdate = null;
    
    /**
     * Every map is keyed by an Integer code, hence the suppressed sparse array lint.
     */
    @SuppressLint("UseSparseArrays")
    public WatchlistAdapter(Activity activity) {
        
        // Initialize objects.
        this.activity = activity;
        
        // Get the decimal precisions.
        priceDigits = activity.getResources().getInteger(R.integer.dp_price);
        changeDigits = activity.getResources().getInteger(R.integer.dp_chg);
        percentDigits = activity.getResources().getInteger(R.integer.dp_pct_chg);
        
        quotes = new ConcurrentHashMap<>();
        indicators = new ConcurrentHashMap<>();
        bids = new ConcurrentHashMap<>();
        asks = new ConcurrentHashMap<>();
        previousAsks = new ConcurrentHashMap<>();
        previousQuotes = new ConcurrentHashMap<>();
        previousBids = new ConcurrentHashMap<>();
        names = new ConcurrentHashMap<>();
        sortedCodes = new Vector<>();
        chinaConnectQuotes = new HashMap<>();
    }

    /**
     * Cached child views of one row. Brief rows leave bidAskView, volumeView and turnoverView
     * null. Footer rows fill only lastUpdateRow and lastUpdateView.
     */
    private static class WatchlistViewHolder {
        RelativeLayout row;
        LinearLayout container;
        /**
         * Rewritten on every bind because the remove button listener is created once per inflated
         * view and must act on the row's current position.
         */
        int position;
        TextView codeView;
        TextView marketView;
        TextView nameView;
        TextView priceView;
        TextView changeView;
        TextView bidAskView;
        TextView volumeView;
        TextView turnoverView;
        ImageView removeButton;
        LinearLayout lastUpdateRow;
        TextView lastUpdateView;
    }

    /**
     * The footer row is disabled through isEnabled, so the list cannot treat every item as
     * enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        
        // Not all items are enabled because of the footer row.
        return false;
    }

    /**
     * When edit mode is on, this slides the row content right and the remove button in from the
     * left by the same distance; when it is off, both are reversed. The distance is 40 dp
     * truncated to whole pixels, e.g. 80 px at density 2.0. The delay value is 500 while animating
     * is set, otherwise 0. This runs on every bind of a quote row, not only when edit mode
     * changes.
     */
    private void animateRowSlide(final LinearLayout view, final ImageView removeButton) {
        
        // Animate only when the edit mode has just changed.
        long delay = animating ? 500 : 0;
        
        // Initialize the animator set.
        AnimatorSet set = new AnimatorSet();
        
        // Check the edit mode.
        if (editMode) {
            
            // Animate to show the remove button.
            set.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{0,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics())}).setDuration(delay),
                ObjectAnimator.ofFloat(removeButton, "translationX", new float[]{
                        -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics()), 0}).setDuration(delay));
            
            // Initialize the animation listener.
            set.addListener(new Animator.AnimatorListener() {
                
                // Clearing animating re-enables row flashing and returns later delays to 0.
                @Override
                public void onAnimationEnd(Animator animation) {
                    
                    // Reset the animating status.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    
                    // Not used.
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                    // Not used.
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    
                    // Show the remove button.
                    removeButton.setVisibility(View.VISIBLE);
                }});
            
            // Start the animation.
            set.start();
        }
        else {
            
            // Animate to hide the remove button.
            set.playTogether(ObjectAnimator.ofFloat(view, "translationX", new float[]{
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics()), 0}).setDuration(delay),
                ObjectAnimator.ofFloat(removeButton, "translationX", new float[]{
                        0, -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics())}).setDuration(delay));
            
            // Initialize the animation listener.
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    
                    // Reset the animating status.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    
                    // Not used.
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                    // Not used.
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    
                    // Show the remove button.
                    removeButton.setVisibility(View.VISIBLE);
                }});
            
            // Start the animation.
            set.start();
        }
    }
    
    /**
     * Copies names from msg for every code in the quote book and returns the codes that received
     * one. Codes absent from msg keep their current name state. quoteBook must already be set
     * through setQuoteBook. After this call, streaming updates for the returned codes start being
     * accepted.
     */
    public ArrayList<Integer> applyNameSnapshot(AckMessage msg) {
        
        // Initialize the list to return.
        ArrayList<Integer> codes = new ArrayList<>();
        
        // Loop through every item in the map.
        for (QuoteItem item : quoteBook.getQuotes().values()) {
            
            // Check if the message contains a name for the code.
            if (msg.getNames().containsKey(item.getCode())) {
                
                // Put the name to the map.
                names.put(item.getCode(), msg.getNames().get(item.getCode()));
                codes.add(item.getCode());
            }
        }
        
        // Refresh the display.
        notifyDataSetChanged();
        
        // Return the codes with names.
        return codes;
    }

    /**
     * With 5 codes and the footer visible, the list has 6 rows and the footer sits at position 5.
     */
    @Override
    public int getCount() {
        
        // Check the last update footer status.
        if (footerVisible) {
            
            // Return the codes with one more item for the footer.
            return sortedCodes.size() + 1;
        }
        else {
            
            // Return the size of the codes.
            return sortedCodes.size();
        }
    }

    /**
     * Returns the Integer code for a quote row and null for the footer. Positions beyond the rows
     * throw from Vector.get.
     */
    @Override
    public Object getItem(int position) {
        
        // Check the last update footer status.
        if (footerVisible && position == sortedCodes.size()) {
            
            // Return null.
            return null;
        }
        else {
            
            // Return the object.
            return sortedCodes.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        
        // Same as position.
        return position;
    }
    
    /**
     * Types must stay within 0 to getViewTypeCount() - 1 so the list recycles each row only into a
     * view of the same layout: 0 is brief, 1 is detail and 2 is the footer. Changing detailMode
     * switches the type of every quote row at once.
     */
    @Override
    public int getItemViewType(int position) {
        
        // Check the last update footer status.
        if (footerVisible && position >= sortedCodes.size()) {
            
            // Return number two.
            return 2;
        }
        
        // Check the detail mode.
        if (detailMode) {
            
            // Return number one.
            return 1;
        }
        else {
            
            // Return number zero.
            return 0;
        }
    }

    /**
     * This must stay one above the highest type returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        
        // Return the number of view types.
        return 3;
    }

    /**
     * Removal runs first so the watchlist manager receives the book without oldUnit.
     */
    @Override
    public void onIndexChanged(int oldUnit) {
        
        // Remove the removed index from the book.
        removeFromBook(oldUnit);
        
        // Notify the watchlist manager.
        WatchlistManager.getInstance().sendQuoteMap(quoteBook);
    }

    /**
     * Keeps the replaced bid in previousBids so getView can detect a price change and flash the
     * row. Codes without a name are dropped.
     */
    public synchronized void onBidUpdate(QuoteMessage msg) {
        
        // Check if quote item contains the related code.
        if (names.containsKey(msg.getStockId())) {
            
            // Check if previous quote exists.
            if (bids.containsKey(msg.getStockId())) {
                
                // Put the bid to previous map.
                previousBids.put(msg.getStockId(), bids.get(msg.getStockId()));
            }

            // Put the new quote into the map.
            bids.put(msg.getStockId(), msg);
            
            // Refresh the display.
            notifyDataSetChanged();
        }
    }
    
    /**
     * Indicators keep no previous entry, so an indicator change alone never flashes a row. Codes
     * without a name are dropped.
     */
    public void onIndicatorUpdate(QuotePacket pkt) {
        
        // Check if quote item contains the related code.
        if (names.containsKey(pkt.beforeRead())) {
            
            // Replace the quote in the collection.
            indicators.put(pkt.beforeRead(), pkt);
            
            // Refresh the display.
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the replaced trade in previousQuotes so getView can detect a change in price, turnover
     * or volume and flash the row. Codes without a name are dropped.
     */
    public synchronized void onQuoteUpdate(TradePacket pkt) {
        
        // Check if quote item contains the related code.
        if (names.containsKey(pkt.beforeRead())) {
            
            // Check if previous quote exists.
            if (quotes.containsKey(pkt.beforeRead())) {
                
                // Put the quote to previous map.
                previousQuotes.put(pkt.beforeRead(), quotes.get(pkt.beforeRead()));
            }

            // Put the new quote into the map.
            quotes.put(pkt.beforeRead(), pkt);
            
            // Refresh the display.
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the book and rebuilds sortedCodes in the iteration order of getQuotes().values().
     * All streaming data and names are cleared, so updates are ignored until applyNameSnapshot
     * supplies names for the new book.
     */
    public void setQuoteBook(QuoteMap quoteBook) {
        
        // Lock the collections.
        synchronized (lock) {
            
            // Set the quote book.
            this.quoteBook = quoteBook;
            
            // Clear the sorted codes.
            sortedCodes.clear();
            
            // Put all codes in the quote map.
            for (QuoteItem item : quoteBook.getQuotes().values()) {
                
                // Add the code to sorted codes.
                sortedCodes.add(item.getCode());
            }
            
            // Clear the collections.
            quotes.clear();
            indicators.clear();
            bids.clear();
            asks.clear();
            previousQuotes.clear();
            previousBids.clear();
            previousAsks.clear();
            names.clear();
            
            // Notify the changes in dataset.
            notifyDataSetChanged();
        }
    }
    
    /**
     * The adapter keeps its own map, so later additions or removals in the caller's map are not
     * seen; list must be non-null. Keys must equal the text produced by
     * china_connect_stock_code_formatter, because getView looks quotes up by that text. A null
     * lastUpdate blanks the footer text.
     */
    public void setChinaConnectQuotes(HashMap<String, Quote> list, String lastUpdate) {
        
        // Clear the quotes.
        chinaConnectQuotes.clear();
        
        // Put the China Connect quotes.
        chinaConnectQuotes.putAll(list);
        
        // Set the last update time.
        this.lastUpdate = lastUpdate;
        
        // Refresh the display.
        notifyDataSetChanged();
    }
    
    /**
     * Sets animating so the following rebinds use the delayed slide and skip flashing until the
     * animation listener clears it.
     */
    public void setEditMode(boolean enabled) {
        
        // Set the edit mode.
        editMode = enabled;
        
        // Set the animating status.
        animating = true;
        
        // Refresh the display.
        notifyDataSetChanged();
    }
    
    public boolean isEditMode() {
        
        // Return the edit mode status.
        return editMode;
    }
    
    /**
     * unit is a position in sortedCodes; the book entry holding the code at that position is found.
     * Vector.remove(int) removes by position and shifts later codes down. The book entry stays,
     * with its code set to 0.
     */
    public void removeFromBook(int unit) {
        
        // Lock the quote book.
        synchronized (lock) {
            
            // Clear the code of the quote item and remove it from the list.
            Integer code = sortedCodes.remove(unit);
            for (QuoteItem item : quoteBook.getQuotes().values()) {
                if (code.equals(item.getCode())) {
                    item.setCode(0);
                    break;
                }
            }
            
            // Refresh the display.
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the replaced ask in previousAsks so getView can detect a price change and flash the
     * row. Codes without a name are dropped.
     */
    public synchronized void onAskUpdate(QuoteMessage msg) {
        
        // Check if quote item contains the related code.
        if (names.containsKey(msg.getStockId())) {
            
            // Check if previous quote exists.
            if (asks.containsKey(msg.getStockId())) {
                
                // Put the ask to previous map.
                previousAsks.put(msg.getStockId(), asks.get(msg.getStockId()));
            }

            // Put the new quote into the map.
            asks.put(msg.getStockId(), msg);
            
            // Refresh the display.
            notifyDataSetChanged();
        }
    }
    
    /**
     * This changes getCount, getItemViewType and isEnabled, so the list is refreshed at once.
     */
    public void setFooterVisible(boolean visible) {
        
        // Set the footer visibility.
        this.footerVisible = visible;
        
        // Refresh the display.
        notifyDataSetChanged();
    }
    
    public void setDetailMode(boolean enabled) {
        
        // Set the detail mode.
        detailMode = enabled;
        
        // Refresh the display.
        notifyDataSetChanged();
    }

    /** Blanks the name, price and change, and in the detail row the bid/ask, volume and turnover. */
    private void clearQuoteFields(WatchlistViewHolder viewHolder, int position) {
        viewHolder.nameView.setText("");
        viewHolder.priceView.setText("");
        viewHolder.changeView.setText("");
        if (getItemViewType(position) == 1) {
            viewHolder.bidAskView.setText("");
            viewHolder.volumeView.setText("");
            viewHolder.turnoverView.setText("");
        }
    }

    /**
     * Binds one row. A new view is inflated by type. A recycled view reuses the holder in its tag,
     * which matches because the list recycles only within the same view type.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        
        WatchlistViewHolder viewHolder = null;
        if (convertView == null) {
            final WatchlistViewHolder holder = new WatchlistViewHolder();
            viewHolder = holder;
            switch(getItemViewType(position)) {
            // Screens at most 853 px tall use the _800 layout variant; taller screens use the
            // default.
            case 0:
                
                // Get the row view.
                if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
                    
                    // Inflate the convert view.
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_specific_watchlist_row_brief_800, parent, false);   
                }
                else {
                    
                    // Use the default layout instead.
                    
                    // Inflate the convert view.
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_specific_watchlist_row_brief, parent, false);
                }
                
                viewHolder.bidAskView = null;
                viewHolder.turnoverView = null;
                viewHolder.volumeView = null;
                viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.layout_specific_watchlist_row_brief);
                viewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                viewHolder.marketView = (TextView) convertView.findViewById(R.id.tv_market);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.changeView = (TextView) convertView.findViewById(R.id.tv_chg);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_quote);
                viewHolder.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
                // Created once per inflated row, so it reads holder.position at click time instead
                // of capturing position. Outside edit mode it forwards the click to the item click
                // listener, which requires parent to be a ListView with that listener set.
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        // Check the edit mode.
                        if (editMode) {
                            
                            // Show a confirm delete dialog.
                            new WatchlistConfirmDeleteDialog(activity, WatchlistAdapter.this, holder.position).show();
                        }
                        else {
                            
                            // Call the on click listener of the list view.
                            ((ListView)parent).getOnItemClickListener().onItemClick(
                                    (AdapterView<?>)parent, holder.row, holder.position, getItemId(holder.position));
                        }
                    }});
                break;
            // Same height rule as the brief row: at most 853 px uses the _800 variant.
            case 1:
                
                // Get the row view.
                if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
                    
                    // Inflate the convert view.
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_specific_watchlist_row_detail_800, parent, false); 
                }
                else {
                    
                    // Use the default layout instead.
                    
                    // Inflate the convert view.
                    convertView = activity.getLayoutInflater().inflate(R.layout.layout_specific_watchlist_row_detail, parent, false);
                }
                
                viewHolder.bidAskView = (TextView) convertView.findViewById(R.id.tv_bid_ask);
                viewHolder.turnoverView = (TextView) convertView.findViewById(R.id.tv_turnover);
                viewHolder.volumeView = (TextView) convertView.findViewById(R.id.tv_volume);
                viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.layout_specific_watchlist_row_detail);
                viewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                viewHolder.marketView = (TextView) convertView.findViewById(R.id.tv_market);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.changeView = (TextView) convertView.findViewById(R.id.tv_chg);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_quote);
                viewHolder.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        // Check the edit mode.
                        if (editMode) {
                            
                            // Show a confirm delete dialog.
                            new WatchlistConfirmDeleteDialog(activity, WatchlistAdapter.this, holder.position).show();
                        }
                        else {
                            
                            // Call the on click listener of the list view.
                            ((ListView)parent).getOnItemClickListener().onItemClick(
                                    (AdapterView<?>)parent, holder.row, holder.position, getItemId(holder.position));
                        }
                    }});
                break;
            case 2:
                
                // Inflate the convert view.
                convertView = activity.getLayoutInflater().inflate(R.layout.layout_watchlist_last_update_row, parent, false);
                
                viewHolder.lastUpdateRow = (LinearLayout) convertView.findViewById(R.id.layout_watchlist_last_update_row);
                viewHolder.lastUpdateView = (TextView) convertView.findViewById(R.id.tv_last_update);
                break;
            }
            
            // Saved so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else {
            
            // Use the view holder pattern and reduce the calls to findViewById().
            viewHolder = (WatchlistViewHolder) convertView.getTag();
        }
        
        viewHolder.position = position;
        
        switch(getItemViewType(position)) {
        case 2:
            
            // Set the background to row white.
            viewHolder.lastUpdateRow.setBackgroundResource(R.drawable.bg_row_white);
            
            // Check the last update status.
            if (lastUpdate != null) {
                
                // Set the last update time.
                viewHolder.lastUpdateView.setText(activity.getString(R.string.a_share_last_update_label) + " " + lastUpdate);
            }
            else {
                
                // Clears the last update time.
                viewHolder.lastUpdateView.setText("");
            }
            break;
        // Quote rows. Odd and even positions get different flash backgrounds.
        default:
            
            // Set the row flash colors.
            if (position % 2 != 0) {
                
                // Use blue odd background.
                viewHolder.row.setBackgroundResource(R.drawable.bg_row_flash_odd_blue);
            }
            else {
                
                // Use blue even background.
                viewHolder.row.setBackgroundResource(R.drawable.bg_row_flash_even_blue);
            }
            
            // Animate the slide.
            animateRowSlide(viewHolder.container, viewHolder.removeButton);
            
            // Check if the quote book is set.
            if (quoteBook != null && quoteBook.getQuotes() != null) {
                
                // Get the code from the sorted codes.
                Integer code = sortedCodes.get(position);
                
                // Set the variable to flash the background.
                boolean flashBg = false;
                
                // Set the variable of whether we should show bid / ask.
                boolean showBidAsk = false;
                
                // Codes with a name are streaming rows. Codes below 1000000 show the stock code
                // formatter and enable bid / ask; others show the name from SymbolRegistry. Codes
                // without a name fall to the six-digit China Connect branch, or else show only the
                // code with every field blank.
                if (names.containsKey(code)) {
                    
                    // Show the market.
                    viewHolder.marketView.setText(activity.getString(R.string.hong_kong_short));
                    
                    // Check if the code is a stock code.
                    if (code < 1000000) {
                        
                        // Show the code.
                        viewHolder.codeView.setText(activity.getResources().getString(
                                R.string.stock_code_formatter, code));
                        
                        // Show bid / ask for stock codes.
                        showBidAsk = true;
                    }
                    else {
                        
                        // Show the symbol name.
                        viewHolder.codeView.setText(SymbolRegistry.getInstance().getNameById(code));
                    }
                    
                    // Show the stock name.
                    viewHolder.nameView.setText(names.get(code));
                    
                    // Get the quotes from the map.
                    TradePacket msg = quotes.get(code);
                    // A previous entry is removed only when it differs from the current one, so
                    // the flash fires on the first redraw after a change and not again. Price
                    // comes from getLow; detail rows also compare turnover and volume.
                    TradePacket previous = previousQuotes.get(code);
                    
                    // Clear the trade fields, which are filled below when the trade packet exists.
                    viewHolder.priceView.setText("");
                    if (getItemViewType(position) == 1) {
                        viewHolder.turnoverView.setText("");
                        viewHolder.volumeView.setText("");
                    }
                    
                    // Check if the trade packet exists.
                    if (msg != null) {
                        
                        // Set the price.
                        NumberView.setFloatTextNonNeg(msg.getLow(), viewHolder.priceView, priceDigits, false);
                        
                        // Check if the previous quote exists.
                        if (previous != null) {
                            
                            // Check if it is changing price of latest dealt price.
                            if (previous.getLow() != msg.getLow()) {
                                
                                // Remove the quote.
                                previousQuotes.remove(code);
                                
                                // Flash the background.
                                flashBg = true;
                            }
                        }
                        
                        // Check the item view type.
                        if (getItemViewType(position) == 1) {
                            
                            // Show the turnover and volume.
                            NumberView.setFloatText(msg.getTurnover(), viewHolder.turnoverView, priceDigits, true);
                            NumberView.setLongFormatted(msg.getVolume(), viewHolder.volumeView, priceDigits, true);
                            
                            // Check if the previous quote exists.
                            if (previous != null) {
                                
                                // Check if the turnover and volumes are changing.
                                if (previous.getTurnover() != msg.getTurnover() || previous.getVolume() != msg.getVolume()) {
                                    
                                    // Remove the quote.
                                    previousQuotes.remove(code);
                                    
                                    // Flash the background.
                                    flashBg = true;
                                }
                            }
                        }
                    }
                    
                    // Get the indicator packet.
                    QuotePacket pkt = indicators.get(code);
                    
                    // Initialize the text and color variable.
                    String text = activity.getResources().getString(
                            R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(0,
                                    changeDigits, false), NumberFormatter.formatFloatDigits(
                                            0, percentDigits, false));
                    // Change is measured against pkt.afterRead(), and both values must be
                    // positive, which also avoids dividing by zero. For example, 10.5 against 10.0
                    // gives a change of 0.5 and 5 percent. Otherwise the zero text in the default
                    // color stays. Style 2 selects the _hk rise and drop colors; any other style
                    // selects the _cn colors.
                    int color = activity.getResources().getColor(R.color.chg_text_default);
                    
                    // Check if both the price and the previous close are positive.
                    if (msg != null && pkt != null && msg.getLow() > 0 && pkt.afterRead() > 0) {
                        
                        // Get the change in price.
                        float change = msg.getLow() - pkt.afterRead();
                        
                        // Get the change in price in percentage.
                        float pctChg = change / pkt.afterRead() * 100;
                        
                        // Check if it is rising.
                        if (change > 0) {
                            
                            // Show the change and percent change with plus sign.
                            text = activity.getResources().getString(
                                    R.string.price_chg_formatter_rise, NumberFormatter.formatFloatDigits(
                                            change, changeDigits, false), NumberFormatter.formatFloatDigits(
                                                    pctChg, percentDigits, false));
                            
                            // Check the market.
                            if (AppSettings.getInstance().getStyle() == 2) {
                                
                                // Get the color of rising market in HK.
                                color = activity.getResources().getColor(R.color.chg_text_rise_hk);
                            }
                            else {
                                
                                // Get the color of rising market in CN.
                                color = activity.getResources().getColor(R.color.chg_text_rise_cn);
                            }
                        }
                        else if (change < 0) {
                            
                            // Show the change and percent change.
                            text = activity.getResources().getString(
                                    R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(
                                            change, changeDigits, false), NumberFormatter.formatFloatDigits(
                                                    pctChg, percentDigits, false));
                            
                            // Check the market.
                            if (AppSettings.getInstance().getStyle() == 2) {
                                
                                // Get the color of dropping market in HK.
                                color = activity.getResources().getColor(R.color.chg_text_drop_hk);
                            }
                            else {
                                
                                // Get the color of dropping market in CN.
                                color = activity.getResources().getColor(R.color.chg_text_drop_cn);
                            }
                        }
                        else {
                            
                            // Show the change and percent change with operators.
                            text = activity.getResources().getString(
                                    R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(
                                            change, changeDigits, false), NumberFormatter.formatFloatDigits(
                                                    pctChg, percentDigits, false));
                            
                            // Get the color of default market.
                            color = activity.getResources().getColor(R.color.chg_text_default);
                        }
                    }
                    
                    // Set the variables.
                    viewHolder.changeView.setText(text);
                    viewHolder.changeView.setTextColor(color);
                    
                    // Check the item view type.
                    if (getItemViewType(position) == 1) {
                        
                        // Get the bids and asks.
                        QuoteMessage bid = bids.get(code);
                        // Missing or negative prices are shown blank. A bid or ask price change
                        // also sets the flash. Only codes below 1000000 show bid / ask; other
                        // detail rows clear the field.
                        QuoteMessage ask = asks.get(code);
                        QuoteMessage previousBid = previousBids.get(code);
                        QuoteMessage previousAsk = previousAsks.get(code);
                        
                        // Check if we need to show.
                        if (showBidAsk) {
                            
                            // Set the price.
                            viewHolder.bidAskView.setText(activity.getResources().getString(
                                    R.string.bid_ask_formatter, bid == null || bid.getPrice() < 0 ? "" :
                                        NumberFormatter.formatFloatDigits(bid.getPrice(), priceDigits, false),
                                        ask == null || ask.getPrice() < 0 ? "" :
                                            NumberFormatter.formatFloatDigits(ask.getPrice(), priceDigits, false)));
                            
                            // Check if the previous quote exists.
                            if (previousBid != null && bid != null) {
                                
                                // Check if the bid is changing.
                                if (previousBid.getPrice() != bid.getPrice()) {
                                    
                                    // Remove the quote.
                                    previousBids.remove(code);
                                    
                                    // Flash the background.
                                    flashBg = true;
                                }
                            }
                            
                            // Check if the previous quote exists.
                            if (previousAsk != null && ask != null) {
                                
                                // Check if the ask is changing.
                                if (previousAsk.getPrice() != ask.getPrice()) {
                                    
                                    // Remove the quote.
                                    previousAsks.remove(code);
                                    
                                    // Flash the background.
                                    flashBg = true;
                                }
                            }
                        }
                        else {
                            
                            // Set the text to empty.
                            viewHolder.bidAskView.setText("");
                        }
                    }
                    
                    // Check the flash background variable.
                    if (flashBg && !animating) {
                        
                        // Flash the background.
                        ViewFlasher.flashBackground(viewHolder.row);
                    }
                }
                else if (StockCodeChecker.isSixDigit(String.valueOf(code))) {
                    
                    // Get the stock code formatter for SSE A-Share.
                    viewHolder.codeView.setText(activity.getResources().getString(
                            R.string.china_connect_stock_code_formatter, code));
                    
                    // Get the related quote.
                    Quote quote = chinaConnectQuotes.get(viewHolder.codeView.getText());
                    
                    // Check if the quote is found.
                    if (quote != null) {
                        
                        // Set the stock name.
                        viewHolder.nameView.setText(quote.getName());
                        
                        // Set the price.
                        viewHolder.priceView.setText(NumberFormatter.formatFloatDigits(
                                quote.getPrice(), priceDigits, false));
                        
                        // Initialize the text and color variable.
                        String text = activity.getResources().getString(
                                R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(
                                        0, changeDigits, false), NumberFormatter.formatFloatDigits(
                                                0, percentDigits, false));
                        // The change and percent come from the quote itself rather than being
                        // computed. A zero change keeps the zero text in the default color.
                        int color = activity.getResources().getColor(R.color.chg_text_default);
                        
                        // Check if it is rising.
                        if (quote.getChange() > 0) {
                            
                            // Show the change and percent change with plus sign.
                            text = activity.getResources().getString(
                                    R.string.price_chg_formatter_rise, NumberFormatter.formatFloatDigits(
                                            quote.getChange(), changeDigits, false), NumberFormatter.formatFloatDigits(
                                                    quote.getChangePercent(), percentDigits, false));
                            
                            // Check the market.
                            if (AppSettings.getInstance().getStyle() == 2) {
                                
                                // Get the color of rising market in HK.
                                color = activity.getResources().getColor(R.color.chg_text_rise_hk);
                            }
                            else {
                                
                                // Get the color of rising market in CN.
                                color = activity.getResources().getColor(R.color.chg_text_rise_cn);
                            }
                        }
                        else if (quote.getChange() < 0) {
                            
                            // Show the change and percent change.
                            text = activity.getResources().getString(
                                    R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(
                                            quote.getChange(), changeDigits, false), NumberFormatter.formatFloatDigits(
                                                    quote.getChangePercent(), percentDigits, false));
                            
                            // Check the market.
                            if (AppSettings.getInstance().getStyle() == 2) {
                                
                                // Get the color of dropping market in HK.
                                color = activity.getResources().getColor(R.color.chg_text_drop_hk);
                            }
                            else {
                                
                                // Get the color of dropping market in CN.
                                color = activity.getResources().getColor(R.color.chg_text_drop_cn);
                            }
                        }

                        // Set the variables.
                        viewHolder.changeView.setText(text);
                        viewHolder.changeView.setTextColor(color);
                        
                        // Check the item view type.
                        if (getItemViewType(position) == 1) {
                            
                            // Show the turnover and volume.
                            NumberView.setDoubleText(quote.getTurnover(), viewHolder.turnoverView, priceDigits, true);
                            NumberView.setLongFormatted(quote.getVolume(), viewHolder.volumeView, priceDigits, true);
                            // Bid and ask are shown as given, with no blank for negative prices.
                            viewHolder.bidAskView.setText(activity.getResources().getString(
                                    R.string.bid_ask_formatter, NumberFormatter.formatFloatDigits(
                                            quote.getBid(), priceDigits, false), NumberFormatter.formatFloatDigits(
                                                    quote.getAsk(), priceDigits, false)));
                        }
                    }
                    else {
                        
                        // Clear the text fields.
                        clearQuoteFields(viewHolder, position);
                    }
                    
                    // Show the market.
                    viewHolder.marketView.setText(activity.getString(R.string.shanghai_a_short));
                }
                else {
                    
                    // Show the code.
                    viewHolder.codeView.setText(activity.getResources().getString(
                            R.string.stock_code_formatter, code));
                    
                    // Every field is cleared so a recycled view shows no values from its previous
                    // row.
                    clearQuoteFields(viewHolder, position);
                }
            }
            break;
        }
        
        // Return the convert view.
        return convertView;
    }

    /**
     * Only the footer row is disabled. While the footer is hidden, every row is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        
        // Return whether the footer is visible.
        return !footerVisible || position < sortedCodes.size();
    }
}
