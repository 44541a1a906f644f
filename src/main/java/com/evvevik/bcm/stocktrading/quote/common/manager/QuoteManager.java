/*
 * Singleton that drives the quote connection and reports its outcome to one QuoteCallback. connect
 * sets the started flag and passes the credentials to SessionController; each session or page
 * event this instance registered for in its constructor then calls activateFeeds, which consumes
 * the flag, starts the clock, raises refresh flags, requests stock data, and either opens the
 * primary channel on a background thread or, in snapshot mode, reports success at once. The login
 * reply on that channel arrives through onEvent, which may open a secondary channel, starts the
 * language-specific login and reports success or failure. disconnect closes channels, clears the
 * broker session and resets the watchlist.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.e.registry.SessionController;
import com.evvevik.e.listener.PageListener;
import com.evvevik.e.listener.SessionListener;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.EventHandlerE;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.HeartbeatMessage;
import com.evvevik.events.CommandQueue;
import com.evvevik.util.LanguageCodeParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class QuoteManager implements PageListener, SessionListener, EventHandlerE
{
    private static final QuoteManager instance = new QuoteManager();
    /**
     * Holds the callback of the most recent connect; every later success or failure report goes to
     * it.
     */
    private QuoteCallback callback = null;
    /**
     * connect flips false to true (and back if its request fails) and activateFeeds flips true to
     * false. Each connect therefore activates feeds at most once, and later session events are
     * ignored until the next connect.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    
    public static QuoteManager getInstance()
    {
        return instance;
    }

    private QuoteManager() 
    {
        // Listeners are registered once, when the singleton is built, so they stay in place across
        // connect and disconnect cycles.
        registerListeners();
    }
    
    /**
     * Runs on the background thread started by activateFeeds. It opens the primary channel and
     * registers for events of type 0x23 before sending the command, so the reply is already routed
     * to onEvent when it comes back. The command carries the broker id, login id and access token.
     * Any exception tears the session down through disconnect and reports failure.
     */
    private synchronized void startSession()
    {
        try
        { 
            ChannelRegistry.getInstance().openPrimaryChannel();
            
            EventDispatcher.getInstance().registerEventE((byte) 0x23, this);
            CommandSender.getInstance().sendThreeIntCommand((byte) 0x02, (byte) 0x23, BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getLoginId(), BrokerSession.getInstance().getAccessToken());
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
            disconnect();
            
            this.callback.onFailure();
        }
    }
    
    private void activateFeeds()
    {
        // compareAndSet(true, false) lets only the first session event after a connect proceed;
        // later events, or events with no pending connect, return without effect.
        if (this.started.compareAndSet(true, false))
        {
            ClockManager.getInstance().startTicking();
            RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
            RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
            RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
            ConnectionStatus.getInstance().setStatus((byte) 0);
            
            // Outside snapshot mode, success is reported later by onEvent once the login command
            // is answered; in snapshot mode no channel is opened and success is reported here.
            if (!BrokerSession.getInstance().isSnapshotMode())
            {
                if (!BrokerSession.getInstance().isStockDataDisabled())
                {
                    try
                    {
                        // The cache is registered before the market requests are queued so it can
                        // receive their results; outside snapshot mode only SH is requested, while
                        // snapshot mode also requests HK.
                        StockDataCache.getInstance().register();
                        CommandQueue.getInstance().sendSimple("SH");
                    }
                    catch (LibraryNotLoadedException e)
                    {
                        // A missing library is only logged; activation continues without the
                        // stock-data requests.
                        e.printStackTrace();
                    }
                }
                
                // startSession opens a channel and sends a command, so it runs on its own thread
                // instead of inside the event callback.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startSession();
                    }
                }).start();
            }
            else
            {
                if (!BrokerSession.getInstance().isStockDataDisabled())
                {
                    try
                    {
                        StockDataCache.getInstance().register();
                        CommandQueue.getInstance().sendSimple("HK");
                        CommandQueue.getInstance().sendSimple("SH");
                    }
                    catch (LibraryNotLoadedException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                this.callback.onSuccess();
            }
            
            // Send watchlist request
            if (!BrokerSession.getInstance().isStockDataDisabled())
            {
                // Runs in both modes whenever stock data is enabled, after the mode-specific
                // branch has finished.
                WatchlistManager.getInstance().registerListeners();
                WatchlistManager.getInstance().sendQuery();
            }
        }
    }
    
    /**
     * This handler, onPageChanged, onRangeChanged and onIndexChanged set the session flag to true
     * before activating; only onReady sets it to false.
     */
    @Override
    public void onCode(int statusCode)
    {
        BrokerSession.getInstance().setSessionFlag(true);
        activateFeeds();
    }

    /**
     * Does nothing while a connect is still pending. If SessionController throws, the flag is
     * reset so a later connect can retry, and failure is reported; otherwise nothing is reported
     * here, because the outcome arrives through the session events and onEvent.
     */
    public void connect(QuoteCallback callback, String userId, String password)
    {
        if (this.started.compareAndSet(false, true))
        {
            this.callback = callback;
            
            try
            {
                SessionController.getInstance().onUpdate(BrokerSession.getInstance().getBrokerId(), userId, password);
            }
            
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                this.started.set(false);
                callback.onFailure();
            }
            
            catch (Exception e)
            {
                e.printStackTrace();
                this.started.set(false);
                callback.onFailure();
            }
        }
    }
    
    /**
     * Handles the reply to the command sent on the primary channel; only category 1 with command 2
     * is acted on, and other heartbeat messages are ignored.
     */
    @Override
    public void onEvent(HeartbeatMessage msg)
    {
        try
        {
            if (msg.getCategory() == 1 && msg.getCommand() == 2)
            {
                // Accounts entitled to MT_INDEX_FUTURES also get a secondary channel, opened on
                // its own thread and sent the same three ids with command byte 0x03; a failure
                // there is only logged and does not change the reported outcome.
                if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES"))
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                ChannelRegistry.getInstance().openSecondaryChannel();
                                CommandSender.getInstance().sendThreeIntCommand((byte) 0x03, (byte) 0x23, BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getLoginId(), BrokerSession.getInstance().getAccessToken());
                            }
                            
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start(); 
                }
                
                // Status 1 leads to success: ContractNames is registered before startLogin, so it
                // is listening when the login session reports opened channels. Any other status
                // disconnects and reports failure.
                if (msg.getStatus() == 1)
                {
                    ContractNames.getInstance().register();
                    LoginSession.getInstance().startLogin(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
                    
                    this.callback.onSuccess();
                }
                else
                {
                    disconnect();
                    this.callback.onFailure();
                }
            }
        }
        
        catch (ApplicationException e)
        {
            // An ApplicationException reports failure without calling disconnect.
            e.printStackTrace();
            this.callback.onFailure();
        }
    }
    
    /**
     * Registers under key 16 with ListenerRegistry and with SessionController; the callbacks below
     * are what trigger activateFeeds.
     */
    public void registerListeners()
    {
        ListenerRegistry.getInstance().register(Byte.valueOf((byte) 16), this);
        SessionController.getInstance().registerSessionListener((byte) 16, this);
    }

    /**
     * Active and inactive notifications take no action.
     */
    @Override
    public void onActive()
    {

    }

    @Override
    public void onInactive()
    {

    }
    
    @Override
    public void onPageChanged(int pageCode)
    {
        BrokerSession.getInstance().setSessionFlag(true);
        activateFeeds();
    }

    @Override
    public void onReady()
    {
        BrokerSession.getInstance().setSessionFlag(false);
        activateFeeds();
    }

    @Override
    public void onRangeChanged(int minCode, int maxCode)
    {
        BrokerSession.getInstance().setSessionFlag(true);
        activateFeeds();
    }
    
    @Override
    public void onIndexChanged(int index)
    {
        BrokerSession.getInstance().setSessionFlag(true);
        activateFeeds();
    }
    
    /**
     * Synchronized with startSession, so a failing start and an outside disconnect do not
     * interleave. Channels are closed only outside snapshot mode, the only mode in which
     * activateFeeds opens them. The started flag is left as is.
     */
    public synchronized void disconnect()
    {
        if (!BrokerSession.getInstance().isSnapshotMode())
        {
            ChannelRegistry.getInstance().closeAllChannels();
        }
        BrokerSession.getInstance().setSessionFlag(false);
        BrokerSession.getInstance().clear();
        
        WatchlistManager.getInstance().reset();
    }
}
