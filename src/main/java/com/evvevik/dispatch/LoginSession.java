package com.evvevik.dispatch;

import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.DepthListener;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.SecurityDataPacket;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the login session.
 */
public class LoginSession implements ConnectionListener, StatusListener
{
    /**
     * Static fields initialize in textual order, so this constructor runs before the static block
     * below. Until then primaryTypes and secondaryTypes are still null, and the constructor must
     * not read them.
     */
    private static LoginSession INSTANCE = new LoginSession();

    /**
     * Identifiers sent with the login list command
     */
    private static final ArrayList<Integer> primaryTypes;

    /**
     * Identifiers sent with the follow-up list command
     */
    private static final ArrayList<Integer> secondaryTypes;

    /**
     * The set of all listeners which need to operate during the session of the user
     */
    private ConcurrentHashMap<Byte, DepthListener> listeners = null;

    /**
     * The key used for the login registrations and as the login command byte
     */
    private final byte SYSTEM_CHANNEL = (byte) 0x7E;

    /**
     * State of the login currently
     */
    private byte loginState = 3;

    /**
     * Status state
     */
    private byte statusState = 3;

    /**
     * The login response object
     */
    private AckMessage loginResponse = null;

    /**
     * The current status of the login
     */
    private SecurityDataPacket loginStatus = null;

    /**
     * Fills the type lists once
     */
    static
    {
        /*
         * Primary types
         */
        primaryTypes = new ArrayList<>();
        // Sent in this order as the identifier list of the login list command. The same list
        // object is reused on every login.
        primaryTypes.add(400000);
        primaryTypes.add(400001);
        primaryTypes.add(400002);
        primaryTypes.add(400005);
        primaryTypes.add(400200);

        /*
         * The secondary types
         */
        secondaryTypes = new ArrayList<>();
        // The only identifier sent with the follow-up request.
        secondaryTypes.add(405000);
    }

    /**
     * Creates a new instance of this object
     */
    private LoginSession()
    {
        /*
         * Setup the listeners array
         */
        this.listeners = new ConcurrentHashMap<>();
    }

    /**
     * Returns the singleton
     *
     * @return the singleton instance
     */
    public static LoginSession getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sends a close event to all listeners
     */
    private void notifyClosed()
    {
        /*
         * Iterate through all listeners
         */
        for(Byte key : this.listeners.keySet())
        {
            /*
             * Dispatch the event to the user
             */
            DepthListener listener = this.listeners.get(key);

            /*
             * Dispatch the event
             */
            if(listener != null) listener.onClosed();
        }
    }

    /**
     * Sends an open event to all listeners
     */
    private void notifyOpened()
    {
        /*
         * Iterate through all listeners
         */
        for(Byte key : this.listeners.keySet())
        {
            /*
             * Dispatch the event to the user
             */
            DepthListener listener = this.listeners.get(key);

            /*
             * Dispatch the event
             */
            if(listener != null) listener.onOpened();
        }
    }

    /**
     * Removes a listener from the list of listeners to notify
     *
     * @param id the id of the listener to remove
     */
    public void removeListener(byte id)
    {
        /*
         * Does not throw an exception by design
         */
        this.listeners.remove(id);
    }

    /**
     * Adds a listener which is notified when the session opens or closes.
     * <p>
     * A listener with the same id is replaced
     *
     * @param id       the id of the listener
     * @param listener the listener to add
     */
    public void addListener(byte id, DepthListener listener)
    {
        // A listener with the same id replaces the earlier one.
        this.listeners.put(id, listener);
    }

    /**
     * Waits for the login response to come back
     *
     * @param response the login response packet
     */
    @Override
    public void onLoginResponse(AckMessage response)
    {
        /*
         * Unregister from further login events
         */
        EventDispatcher.getInstance().unregisterChannelListener(SYSTEM_CHANNEL);

        /*
         * State changed
         */
        this.loginState = 4;

        /*
         * Store the response for later
         */
        this.loginResponse = response;

        /*
         * Changed successfully
         */
        this.loginState = 2;

        /*
         * Notify listeners that we are connected
         */
        this.notifyOpened();
    }

    /**
     * Listen for a status update on this channel
     *
     * @param status the data packet
     */
    @Override
    public void onStatusChange(SecurityDataPacket status)
    {
        /*
         * Unregister from status events on the channel
         */
        EventDispatcher.getInstance().unregisterStatusListener(SYSTEM_CHANNEL);

        /*
         * State changed
         */
        this.statusState = 4;

        /*
         * Store the status
         */
        this.loginStatus = status;

        /*
         * Change successful
         */
        this.statusState = 2;

        /*
         * Notify listeners of the close event
         */
        this.notifyClosed();
    }

    /**
     * Returns the current login response or null if none has been received
     *
     * @return the current login status
     */
    public AckMessage getLoginResponse()
    {
        // loginState starts at 3 and ends at 2 in onLoginResponse. Only 2 exposes the response, so
        // this is null until the first login response arrives.
        return (this.loginState != 2) ? null : this.loginResponse;
    }

    /**
     * Performs a login with the given command type
     *
     * @param channelId The command type sent with the login
     */
    public void startLogin(byte channelId) throws ApplicationException
    {
        /*
         * Add listeners for the expected events
         */
        EventDispatcher.getInstance().registerChannelListener(SYSTEM_CHANNEL, this);
        // Both listeners are registered before any command is sent, so a fast reply is not missed.
        // Each unregisters itself on its first event, so only the first login and status replies
        // are handled until startLogin runs again. The dispatcher calls them only for packets with
        // command byte 0x7E (126). Both commands go out on channel 2, the primary channel.
        EventDispatcher.getInstance().registerStatusListener(SYSTEM_CHANNEL, this);

        /*
         * Dispatch the log in for the primary
         */
        CommandSender.getInstance().sendListCommand((byte)2, SYSTEM_CHANNEL, channelId, primaryTypes, 2);

        /*
         * Dispatch a request for status
         */
        CommandSender.getInstance().sendIdListCommand((byte)2, SYSTEM_CHANNEL, secondaryTypes, 32);
    }

    /**
     * Returns the login status data or null
     *
     * @return the login status packet, or null if none has been received
     */
    public SecurityDataPacket getLoginStatus()
    {
        // statusState starts at 3 and becomes 2 once onStatusChange has stored a packet. Before
        // that this returns null.
        return (this.statusState != 2) ? null : this.loginStatus;
    }
}
