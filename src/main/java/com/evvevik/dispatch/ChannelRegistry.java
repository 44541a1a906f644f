package com.evvevik.dispatch;

import com.evvevik.client.config.AppConfig;
import com.evvevik.client.config.store.ConfigHolder;
import com.evvevik.net.connection.SocketConnection;
import com.evvevik.client.listeners.ResponseHandler;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton instance which manages connections to the server
 */
public final class ChannelRegistry
{
    /**
     * Singleton instance
     */
    private static final ChannelRegistry INSTANCE = new ChannelRegistry();

    /**
     * Class lock guarding the connection map
     */
    private static final Object LOCK = new Object();

    /**
     * Map of the connections currently open
     */
    private ConcurrentHashMap<Byte, SocketConnection> channels = null;

    /**
     * Map of handlers which are notified when a channel disconnects
     */
    private ConcurrentHashMap<Byte, ResponseHandler> handlers = null;

    /**
     * Creates a new instance of this object
     */
    private ChannelRegistry()
    {
        // Both maps are keyed by channel byte, so each channel holds at most one connection and
        // one handler. Putting again under the same key replaces the earlier entry.
        this.channels = new ConcurrentHashMap<>();
        this.handlers = new ConcurrentHashMap<>();
    }

    /**
     * Returns the singleton instance
     *
     * @return the singleton instance
     */
    public static ChannelRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * Removes the handler for the given channel
     *
     * @param channel the channel
     */
    public synchronized void removeHandler(byte channel)
    {
        this.handlers.remove(channel);
    }

    /**
     * Adds a handler which is notified when a channel disconnects
     *
     * @param channel the channel
     * @param handler the handler
     */
    public synchronized void registerHandler(byte channel, ResponseHandler handler)
    {
        this.handlers.put(channel, handler);
    }

    /**
     * Opens a new connection for the given channel
     *
     * @param channel  the channel
     * @param hostname the host to connect to
     * @param port     the port to connect to
     * @throws IOException if the connection cannot be opened
     */
    public synchronized void openChannel(byte channel, String hostname, short port) throws IOException
    {
        /*
         * Thread safe
         */
        synchronized (ChannelRegistry.LOCK)
        {
            // If the constructor throws, the map is left unchanged. Otherwise any connection
            // already stored under this channel is replaced by the put below and then closed. The instance monitor
            // is always taken before LOCK in this class, and that order must stay the same
            // everywhere.
            SocketConnection connection = new SocketConnection(channel, hostname, port);

            /*
             * Open the channel and store it for later use
             */
            SocketConnection previous = this.channels.put(channel, connection);

            if (previous != null)
            {
                previous.close();
            }
        }
    }

    /**
     * Opens the primary channel to the server
     *
     * @throws IOException if the channel cannot be opened
     */
    public synchronized void openPrimaryChannel() throws IOException
    {
        // Channel 2 is the primary channel, and LoginSession sends its login commands on it. Host
        // and port are read from the config on every call. The config must be an AppConfig, or the
        // cast throws ClassCastException.
        this.openChannel((byte) 2, ((AppConfig) ConfigHolder.getInstance().getDescriptor()).primaryHost,
            ((AppConfig) ConfigHolder.getInstance().getDescriptor()).primaryPort);
    }

    /**
     * Closes the given channel and removes it from the list of open channels
     *
     * @param channel the channel
     */
    public synchronized void closeChannel(byte channel)
    {
        /*
         * Thread safe
         */
        synchronized (ChannelRegistry.LOCK)
        {
            // Closing a channel that is not open does nothing. The connection is closed before it
            // is removed, and both happen under LOCK.
            SocketConnection connection = this.channels.get(channel);

            if (connection != null)
            {
                connection.close();

                this.channels.remove(channel);
            }
        }
    }

    /**
     * Opens the secondary channel to the server
     *
     * @throws IOException if the channel cannot be opened
     */
    public synchronized void openSecondaryChannel() throws IOException
    {
        // Channel 3 is the secondary channel.
        this.openChannel((byte) 3, ((AppConfig) ConfigHolder.getInstance().getDescriptor()).secondaryHost,
            ((AppConfig) ConfigHolder.getInstance().getDescriptor()).secondaryPort);
    }

    /**
     * Closes the given channel and notifies all registered handlers that it has been closed.
     *
     * @param channel the channel which closed
     */
    public synchronized void disconnect(byte channel)
    {
        /*
         * Close the channel
         */
        this.closeChannel(channel);

        /*
         * Notify all handlers of the disconnect
         */
        for (Byte key : this.handlers.keySet())
        {
            // Every handler is told about the closed channel, whatever key it was registered
            // under. The channel is closed before any handler runs. A handler that throws stops
            // the rest from being notified.
            ResponseHandler handler = this.handlers.get(key);

            handler.onDisconnect(channel);
        }
    }

    /**
     * Closes all connections, but does not notify the handlers
     */
    public synchronized void closeAllChannels()
    {
        /*
         * Thread safe
         */
        synchronized (ChannelRegistry.LOCK)
        {
            // Unlike disconnect, this closes every connection without calling any handler. The map
            // is cleared only after all connections are closed.
            for (Byte channel : this.channels.keySet())
            {
                SocketConnection connection = this.channels.get(channel);

                if (connection != null)
                {
                    connection.close();
                }
            }

            /*
             * Remove all connections from the channel list
             */
            this.channels.clear();
        }
    }

    /**
     * Returns the channel requested
     *
     * @param channel the requested channel
     * @return the connection
     */
    public synchronized SocketConnection getChannel(byte channel)
    {
        SocketConnection connection;

        /*
         * Thread safe
         */
        synchronized (ChannelRegistry.LOCK)
        {
            connection = this.channels.get(channel);
        }
        // Returns null when no connection is stored for the channel.
        return connection;
    }
}
