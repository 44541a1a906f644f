/*
 * Drives the watchlist screen: it shows a QuoteMap in a list, keeps live data flowing for its
 * stocks and reacts to taps. showWatchlist splits the codes into ones polled as snapshots on a
 * single-thread scheduler and ones sent in a list command. onLoginResponse has the adapter apply
 * an AckMessage and subscribes each id it returns; unsubscribeAll undoes those subscriptions and
 * stops polling. Each dispatcher callback only posts its packet to a Handler, so the packet work
 * runs on that Handler's thread. registerListeners and unregisterListeners attach and detach these
 * callbacks under the same key.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.content.Intent;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.dialog.AddStockToWatchlistDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.streaming.adapter.WatchlistAdapter;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.events.CommandQueue;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watchlist
 */
public class WatchlistStreamingView implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SettingsListener, ConnectionListener, EventHandlerB, IndexListener, IndexUpdater {

    /**
     * Fixed codes sent with every snapshot poll as a second list beside the watchlist's own codes;
     * static, so shared by all instances.
     */
    private static final ArrayList<String> defaultSnapshotCodes = new ArrayList<String>();

    /**
     * Task that sends one snapshot request for the current pendingCodes; run directly by
     * showWatchlist and at a fixed rate by the scheduler.
     */
    private Runnable snapshotPoller = null;

    static {
        defaultSnapshotCodes.add("Q3");
        defaultSnapshotCodes.add("Q11");
        defaultSnapshotCodes.add("Q12");
        defaultSnapshotCodes.add("Q9");
        defaultSnapshotCodes.add("Q10");
        defaultSnapshotCodes.add("Q4");
        defaultSnapshotCodes.add("A1");
        defaultSnapshotCodes.add("A10");
        defaultSnapshotCodes.add("A8");
        defaultSnapshotCodes.add("A3");
        defaultSnapshotCodes.add("Q1");
    }

    private BaseActivity activity = null;

    private ListView watchlistView = null;
    private WatchlistAdapter watchlistAdapter = null;
    private LinearLayout headingLayout = null;
    private LinearLayout headingDetailLayout = null;
    private ToggleButton detailToggle = null;
    private Button editButton = null;
    private ImageButton addToWatchlistButton = null;
    private TextView titleView = null;

    /**
     * Ids subscribed by subscribeQuote; unsubscribeAll walks this set to cancel them and then
     * empties it.
     */
    private HashSet<Integer> subscribedItems;
    /**
     * Codes to poll as snapshots; also the lock object used when the list is rebuilt or copied.
     */
    private ArrayList<String> pendingCodes;

    /**
     * Created with no arguments, so it posts to the Looper of the thread running the constructor.
     * Every event callback and the edit-button re-enable go through it.
     */
    private Handler handler = null;
    private ScheduledFuture snapshotFuture = null;
    /**
     * A single thread, so scheduled polls never run at the same time as each other.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public WatchlistStreamingView(BaseActivity activity, RelativeLayout rootLayout, LinearLayout watchlistLayout, BrokerDisclaimerListener brokerDisclaimerListener) {
        this.activity = activity;

        handler = new Handler();

        headingLayout = (LinearLayout) watchlistLayout.findViewById(R.id.layout_heading);

        headingDetailLayout = (LinearLayout) watchlistLayout.findViewById(R.id.layout_heading_detail);

        watchlistView = (ListView) watchlistLayout.findViewById(R.id.lv_specific_watchlist);
        watchlistAdapter = new WatchlistAdapter(activity);
        watchlistView.setAdapter(watchlistAdapter);
        watchlistView.setOnItemClickListener(this);
        watchlistView.setOnItemLongClickListener(this);

        ImageView iv_logo = (ImageView) rootLayout.findViewById(R.id.iv_logo);
        brokerDisclaimerListener.setBrokerDisclaimerButton(iv_logo);

        detailToggle = (ToggleButton) rootLayout.findViewById(R.id.tbtn_detail);
        detailToggle.setOnClickListener(this);

        editButton = (Button) rootLayout.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        addToWatchlistButton = (ImageButton) rootLayout.findViewById(R.id.ibtn_add_to_watchlist);
        addToWatchlistButton.setOnClickListener(this);

        titleView = (TextView) rootLayout.findViewById(R.id.tv_title);

        subscribedItems = new HashSet<>();
        pendingCodes = new ArrayList<>();

        snapshotPoller = new Runnable() {
            @Override
            public void run() {
                // Only these two exception types are caught. Catching them matters because an
                // exception escaping a fixed-rate task cancels all its later runs.
                try {
                    ArrayList<String> codes;
                    // Copies the list under its lock so the request goes out without holding it
                    // while showWatchlist may be rebuilding the list.
                    synchronized (pendingCodes) {
                        codes = new ArrayList<String>(pendingCodes);
                    }
                    // Broker id, user id, session key and language are read from the singletons on
                    // each run, so a change is picked up by the next poll.
                    CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(), codes, defaultSnapshotCodes, false);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (LibraryNotLoadedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Schedules the poller with no initial delay, at the rate from resources, in milliseconds. A
     * non-null future means polling is already on, so repeated calls do not stack schedules.
     * unsubscribeAll nulls the future so the next call can start again.
     */
    public void startSnapshotPolling() {
        if (snapshotFuture == null) {
            snapshotFuture = scheduler.scheduleAtFixedRate(snapshotPoller, 0, activity.getResources().getInteger(R.integer.ashares_snapshot_quote_acquisition_rate), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Applies the parser's quotes only when every pending code appears in them. With pending
     * 100001 and 200002 and a reply holding only 100001, nothing is applied. An empty pending list
     * means there are no snapshot stocks, so the reply is ignored.
     */
    @Override
    public void onOrder(GenericParser p) {
        final GenericParser fp = p;

        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean hasAll = true;
                Iterator<String> codes = pendingCodes.iterator();

                if (pendingCodes.isEmpty()) {
                    return;
                }

                while (codes.hasNext()) {
                    String code = codes.next();

                    if (!fp.getQuotes().containsKey(code)) {
                        hasAll = false;
                        break;
                    }
                }

                if (hasAll) {
                    watchlistAdapter.setChinaConnectQuotes(fp.getQuotes(), fp.getLastUpdateTime());
                }
            }
        });
    }

    @Override
    public void onLoginResponse(AckMessage p) {
        final AckMessage fp = p;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter returns the ids it found in the message. Each is subscribed, which
                // also records it for unsubscribeAll.
                ArrayList<Integer> quotesGot = watchlistAdapter.applyNameSnapshot(fp);
                for (int i = 0; i < quotesGot.size(); i++) {
                    subscribeQuote(quotesGot.get(i));
                }
            }
        });
    }

    @Override
    public void onEvent(QuoteMessage p) {
        final QuoteMessage fp = p;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each QuoteMessage carries one side of the book, routed by isBid.
                if (fp.isBid()) {
                    watchlistAdapter.onBidUpdate(fp);
                }
                else {
                    watchlistAdapter.onAskUpdate(fp);
                }
            }
        });
    }

    @Override
    public void onEvent(QuotePacket p) {
        final QuotePacket fp = p;
        handler.post(new Runnable() {
            @Override
            public void run() {
                watchlistAdapter.onIndicatorUpdate(fp);
            }
        });
    }

    @Override
    public void onEvent(TradePacket p) {
        final TradePacket fp = p;
        handler.post(new Runnable() {
            @Override
            public void run() {
                watchlistAdapter.onQuoteUpdate(fp);
            }
        });
    }

    /**
     * Replaces the shown watchlist. Old subscriptions and polling go first; then the adapter gets
     * the new map and the codes are split under the pendingCodes lock.
     */
    public void showWatchlist(QuoteMap response) {
        titleView.setText(response.getHeader().getSymbol());
        titleView.setSelected(true);

        unsubscribeAll();
        ArrayList<Integer> streamingCodes = new ArrayList<Integer>();
        synchronized (pendingCodes) {
            pendingCodes.clear();

            watchlistAdapter.setQuoteBook(response);

            for (QuoteItem item : response.getQuotes().values()) {
                // Codes accepted by the checker are polled as snapshots, the rest are streamed
                if (!StockCodeChecker.isSixDigit(String.valueOf(item.getCode()))) {
                    streamingCodes.add(item.getCode());
                }
                else {
                    pendingCodes.add(String.valueOf(item.getCode()));
                }
            }
        }

        // With snapshot codes present, the footer is shown, one request goes out at once on the
        // calling thread, and the schedule starts. unsubscribeAll above has already cleared any
        // earlier future, so a fresh one is always created here.
        if (!pendingCodes.isEmpty()) {
            watchlistAdapter.setFooterVisible(true);
            snapshotPoller.run();
            startSnapshotPolling();
        }
        else {
            watchlistAdapter.setFooterVisible(false);
        }

        // The list command carries only the streaming codes, which may be an empty list. A failure
        // is printed, and the screen keeps what was already set.
        try {
            CommandSender.getInstance().sendListCommand((byte) 2, (byte) 8, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), streamingCodes, 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ToggleButton getDetailToggle() {
        return detailToggle;
    }

    /**
     * All four dispatcher registrations use key 8, the same value every command in this class
     * carries.
     */
    public void registerListeners() {
        EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 8), this);
        EventDispatcher.getInstance().registerEventB(Byte.valueOf((byte) 8), this);
        EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 8), this);
        EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 8), this);
        com.evvevik.events.EventDispatcher.getInstance().addSettingsListener(this);
    }

    /**
     * Removes what registerListeners added, under the same key 8 and the same settings dispatcher.
     */
    public void unregisterListeners() {
        EventDispatcher.getInstance().unregisterChannelListener((byte) 8);
        EventDispatcher.getInstance().unregisterEventB((byte) 8);
        EventDispatcher.getInstance().unregisterEventI((byte) 8);
        EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 8));
        com.evvevik.events.EventDispatcher.getInstance().removeSettingsListener(this);
    }

    /**
     * Unsubs quotes from Market Data registration
     */
    public void unsubscribeAll() {
        // For each id, two commands are sent unless SymbolRegistry marks it special, and the two
        // boolean commands are always sent. An exception ends the loop before the set is cleared.
        try {
            Iterator<Integer> i = subscribedItems.iterator();
            CommandSender sender = CommandSender.getInstance();
            while (i.hasNext()) {
                int id = i.next();
                if (!SymbolRegistry.getInstance().isSpecialId(id)) {
                    sender.sendResetCommand((byte) 2, (byte) 8, id);
                    sender.sendFortyFourCommand((byte) 2, (byte) 8, id);
                }
                sender.sendBoolIntCommand((byte) 2, (byte) 8, true, id);
                sender.sendBoolIntCommand((byte) 2, (byte) 8, false, id);
            }
            subscribedItems.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failed send because it sits outside the try. cancel(true) interrupts a
        // poll in progress, and the null lets startSnapshotPolling schedule again.
        if (snapshotFuture != null) {
            snapshotFuture.cancel(true);
            snapshotFuture = null;
        }
    }

    /**
     * Subscribes.
     */
    private void subscribeQuote(int item) {
        try {
            // The id is recorded before any command is sent, so unsubscribeAll covers it even if a
            // send throws. A repeated id is stored once, but its commands are sent again.
            subscribedItems.add(item);
            CommandSender sender = CommandSender.getInstance();
            sender.sendIntCommand((byte) 2, (byte) 8, item);
            sender.sendHandleCommand((byte) 2, (byte) 8, item);
            sender.sendBoolByteCommand((byte) 2, (byte) 8, true, (byte) 1, item);
            sender.sendBoolByteCommand((byte) 2, (byte) 8, false, (byte) 1, item);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Detail mode widens the heading from weight 80 to 160 and narrows the list from 820 to
        // 740. Both pairs add up to 900, so the list gives up exactly the room the heading gains.
        // The choice is saved in AppSettings.
        if (v.equals(detailToggle)) {
            if (detailToggle.isChecked()) {
                headingDetailLayout.setVisibility(LinearLayout.VISIBLE);
                LinearLayout.LayoutParams headingParams = (LinearLayout.LayoutParams) headingLayout.getLayoutParams();
                headingParams.weight = 160;

                LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) watchlistView.getLayoutParams();
                listParams.weight = 740;

                watchlistAdapter.setDetailMode(true);
                AppSettings.getInstance().setWatchlistShowDetail(true);
            }
            else {
                headingDetailLayout.setVisibility(LinearLayout.GONE);

                LinearLayout.LayoutParams headingParams = (LinearLayout.LayoutParams) headingLayout.getLayoutParams();
                headingParams.weight = 80;
                LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) watchlistView.getLayoutParams();
                listParams.weight = 820;

                watchlistAdapter.setDetailMode(false);
                AppSettings.getInstance().setWatchlistShowDetail(false);
            }
        }
        else if (v.equals(addToWatchlistButton)) {
            // The activity is cast to ToggleListener, so it must implement that interface or this
            // throws ClassCastException.
            new AddStockToWatchlistDialog(activity, (ToggleListener) activity).show();
        }
        else if (v.equals(editButton)) {
            // Disabled for 500 ms so quick repeated taps cannot flip edit mode several times.
            editButton.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editButton.setEnabled(true);
                }
            }, 500);

            // The label follows the adapter's new state: Done while editing, Edit otherwise.
            watchlistAdapter.setEditMode(!watchlistAdapter.isEditMode());

            if (watchlistAdapter.isEditMode()) {
                editButton.setText(R.string.done);
            }
            else {
                editButton.setText(R.string.edit);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only codes below 1000000 open a quote page. The code is saved as the default stock and
        // as the chart's index code, the quote refresh flag is set, and this activity is finished
        // once the new one starts.
        Integer code = (Integer) watchlistAdapter.getItem(position);

        if (code != null && code < 1000000) {
            Intent intent = new Intent();
            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
            intent.setClass(activity.getApplicationContext(), StreamingQuoteActivity.class);
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", Integer.toString(code));
            AppSettings.getInstance().setDefaultStockCode(code.intValue());
            ChartSettings.getInstance().setIndexCode(String.valueOf(code));
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The haptic feedback fires on every long press, even when the code is rejected below.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        Integer code = (Integer) watchlistAdapter.getItem(position);

        // Same code filter as onItemClick; the code travels to the trade page as the order number
        // of an OrderRecord extra. Returning true consumes the long press, and false leaves it
        // unhandled.
        if (code != null && code < 1000000) {
            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);

            OrderRecord orderPriceObject = new OrderRecord();
            orderPriceObject.setOrderNo(Integer.toString(code));

            Intent intent = new Intent();
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", orderPriceObject);
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_TRADE_PAGE_STOCK_TRADING");
            intent.setClass(activity.getApplicationContext(), StreamingTradeActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }

        return false;
    }
}
