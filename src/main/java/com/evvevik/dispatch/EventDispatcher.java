package com.evvevik.dispatch;

import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.client.listeners.EventHandlerC;
import com.evvevik.client.listeners.EventHandlerD;
import com.evvevik.client.listeners.EventHandlerE;
import com.evvevik.client.listeners.EventHandlerF;
import com.evvevik.client.listeners.EventHandlerG;
import com.evvevik.client.listeners.EventHandlerM;
import com.evvevik.client.listeners.EventHandlerN;
import com.evvevik.client.listeners.EventHandlerO;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.listeners2.PrimaryListener;
import com.evvevik.listeners2.SecondaryListener;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.BrokerQueueUpdate;
import com.evvevik.net.packets.ExchangeRecordPacket;
import com.evvevik.net.packets.HeartbeatMessage;
import com.evvevik.net.packets.IndexMessage;
import com.evvevik.net.packets.OrderBookPacket;
import com.evvevik.net.packets.OrderMessage;
import com.evvevik.net.packets.PositionPacket;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.protocol.packet.inbound.ByteResponse;
import com.evvevik.protocol.packet.inbound.IntStringResponse;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class which handles events and passes them to the proper streams
 */
public final class EventDispatcher
{
    /**
     * Created eagerly when the class loads.
     */
    private static EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Map of handlers for event B
     */
    private ConcurrentHashMap<Byte, EventHandlerE> eventHandlersB = null;

    /**
     * Map of handlers for event C
     */
    private ConcurrentHashMap<Byte, IndexUpdater> eventHandlersC = null;

    /**
     * Map of handlers for event D
     */
    private ConcurrentHashMap<Byte, EventHandlerB> eventHandlersD = null;

    /**
     * Map of handlers for event E
     */
    private ConcurrentHashMap<Byte, EventHandlerC> eventHandlersE = null;

    /**
     * Map of primary listeners
     */
    private ConcurrentHashMap<Byte, PrimaryListener> primaryListeners = null;

    /**
     * Map of handlers for event G
     */
    private ConcurrentHashMap<Byte, EventHandlerD> eventHandlersG = null;

    /**
     * Map of secondary listeners
     */
    private ConcurrentHashMap<Byte, SecondaryListener> secondaryListeners = null;

    /**
     * Map of handlers for event I
     */
    private ConcurrentHashMap<Byte, EventHandlerF> eventHandlersI = null;

    /**
     * Map of handlers for event J
     */
    private ConcurrentHashMap<Byte, EventHandlerG> eventHandlersJ = null;

    /**
     * Map of handlers for event K
     */
    private ConcurrentHashMap<Byte, IndexListener> eventHandlersK = null;

    /**
     * Map of handlers for event L
     */
    private ConcurrentHashMap<Byte, EventHandlerM> eventHandlersL = null;

    /**
     * Map of handlers for event M
     */
    private ConcurrentHashMap<Byte, EventHandlerO> eventHandlersM = null;

    /**
     * Map of listeners that listen for login events
     */
    private ConcurrentHashMap<Byte, ConnectionListener> channelListeners = null;

    /**
     * Map of channel status listeners
     */
    private ConcurrentHashMap<Byte, StatusListener> eventHandlersO = null;

    /**
     * Map of handlers for event P
     */
    private ConcurrentHashMap<Byte, EventHandlerN> eventHandlersP = null;

    /**
     * Creates a new instance of this object
     */
    private EventDispatcher()
    {
        // Every map is keyed by channel byte and holds one handler per key, so registering again
        // replaces the earlier handler. Map field letters do not match the register and dispatch
        // method letters. The routing is noted at each dispatch method.
        this.eventHandlersB = new ConcurrentHashMap<>();
        this.eventHandlersC = new ConcurrentHashMap<>();
        this.eventHandlersD = new ConcurrentHashMap<>();
        this.eventHandlersE = new ConcurrentHashMap<>();
        this.primaryListeners = new ConcurrentHashMap<>();
        this.eventHandlersG = new ConcurrentHashMap<>();
        this.secondaryListeners = new ConcurrentHashMap<>();
        this.eventHandlersI = new ConcurrentHashMap<>();
        this.eventHandlersJ = new ConcurrentHashMap<>();
        this.eventHandlersK = new ConcurrentHashMap<>();
        this.eventHandlersL = new ConcurrentHashMap<>();
        this.eventHandlersM = new ConcurrentHashMap<>();
        this.channelListeners = new ConcurrentHashMap<>();
        this.eventHandlersO = new ConcurrentHashMap<>();
        this.eventHandlersP = new ConcurrentHashMap<>();
    }

    /**
     * Returns the singleton instance
     *
     * @return the singleton instance
     */
    public static EventDispatcher getInstance()
    {
        return INSTANCE;
    }

    /**
     * Dispatches a byte code
     *
     * @param response the response code
     */
    public synchronized void dispatchByteResponse(ByteResponse response)
    {
        // All listeners are called, whatever their key. Callbacks run under this instance's lock,
        // which is reentrant, so a listener may register or unregister from inside its callback.
        // The ConcurrentHashMap key set tolerates that without ConcurrentModificationException. A
        // listener that throws stops delivery to the ones after it.
        for(Byte key : this.primaryListeners.keySet())
        {
            PrimaryListener listener = this.primaryListeners.get(key);

            listener.onPrimaryEvent(response);
        }
    }

    /**
     * Dispatches an int and string response
     *
     * @param response the response
     */
    public synchronized void dispatchIntStringResponse(IntStringResponse response)
    {
        for(Byte key : this.secondaryListeners.keySet())
        {
            SecondaryListener listener = this.secondaryListeners.get(key);

            listener.onSecondaryEvent(response);
        }
    }

    /**
     * Dispatches a login response packet
     *
     * @param response the packet to dispatch
     */
    public synchronized void dispatchChannelEvent(AckMessage response)
    {
        /*
         * Send the response to all waiting listeners
         */
        for(Byte key : this.channelListeners.keySet())
        {
            // The key is unboxed for the comparison, so only the listener registered under the
            // packet's echoed command byte is called, at most one. LoginSession relies on this and
            // unregisters itself from inside its callback.
            if(response.getCode() == key)
            {
                ConnectionListener listener = this.channelListeners.get(key);

                listener.onLoginResponse(response);
            }
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type B
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventB(HeartbeatMessage packet)
    {
        // Reads eventHandlersB, which registerEventE fills.
        for (Byte key : this.eventHandlersB.keySet())
        {
            EventHandlerE handler = this.eventHandlersB.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type C
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventC(QuoteMessage packet)
    {
        // Reads eventHandlersD, which registerEventB fills and unregisterEventB clears.
        for (Byte key : this.eventHandlersD.keySet())
        {
            EventHandlerB handler = this.eventHandlersD.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type D
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventD(BrokerQueueUpdate packet)
    {
        // Reads eventHandlersE, which registerEventC fills and unregisterEventC clears.
        for (Byte key : this.eventHandlersE.keySet())
        {
            EventHandlerC handler = this.eventHandlersE.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type E
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventE(OrderMessage packet)
    {
        // Reads eventHandlersG, which registerEventD fills and unregisterEventD clears.
        for (Byte key : this.eventHandlersG.keySet())
        {
            EventHandlerD handler = this.eventHandlersG.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type F
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventF(IndexMessage packet)
    {
        for (Byte key : this.eventHandlersI.keySet())
        {
            EventHandlerF handler = this.eventHandlersI.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type G
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventG(ExchangeRecordPacket packet)
    {
        for (Byte key : this.eventHandlersJ.keySet())
        {
            EventHandlerG handler = this.eventHandlersJ.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a status packet to the listener registered for its channel
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchStatusEvent(SecurityDataPacket packet)
    {
        for (Byte key : this.eventHandlersO.keySet())
        {
            // Only the listener keyed by the packet's echoed command byte is called. LoginSession
            // uses key 0x7E here.
            if(packet.getCode() == key)
            {
                StatusListener handler = this.eventHandlersO.get(key);

                handler.onStatusChange(packet);
            }
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type I
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventI(QuotePacket packet)
    {
        // Reads eventHandlersK, which registerEventI fills and unregisterEventI clears.
        for (Byte key : this.eventHandlersK.keySet())
        {
            IndexListener handler = this.eventHandlersK.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type J
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventJ(TradePacket packet)
    {
        // Reads eventHandlersC, which registerEventK fills and unregisterEventK clears.
        for (Byte key : this.eventHandlersC.keySet())
        {
            IndexUpdater handler = this.eventHandlersC.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type K
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventK(QuoteDetail packet)
    {
        // Reads eventHandlersL, which registerEventM fills and unregisterEventM clears.
        for (Byte key : this.eventHandlersL.keySet())
        {
            EventHandlerM handler = this.eventHandlersL.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type L
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventL(PositionPacket packet)
    {
        for (Byte key : this.eventHandlersP.keySet())
        {
            EventHandlerN handler = this.eventHandlersP.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Dispatches a wrapped EvveVik packet for an event type M
     *
     * @param packet the packet to dispatch
     */
    public synchronized void dispatchEventM(OrderBookPacket packet)
    {
        // Reads eventHandlersM, which registerEventO fills and unregisterEventO clears.
        for (Byte key : this.eventHandlersM.keySet())
        {
            EventHandlerO handler = this.eventHandlersM.get(key);

            handler.onEvent(packet);
        }
    }

    /**
     * Unregisters the index updater on the channel given
     *
     * @param channel the given channel
     */
    public synchronized void unregisterEventK(Byte channel)
    {
        this.eventHandlersC.remove(channel);
    }

    /**
     * Registers a connection listener channel
     *
     * @param channel the channel
     * @param listener the associated listener
     */
    public synchronized void registerChannelListener(Byte channel, ConnectionListener listener)
    {
        // Replaces any connection listener already registered on this channel.
        this.channelListeners.put(channel, listener);
    }

    /**
     * Registers handler B on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventB(Byte channel, EventHandlerB listener)
    {
        this.eventHandlersD.put(channel, listener);
    }

    /**
     * Registers handler C on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventC(Byte channel, EventHandlerC listener)
    {
        this.eventHandlersE.put(channel, listener);
    }

    /**
     * Registers handler D on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventD(Byte channel, EventHandlerD listener)
    {
        this.eventHandlersG.put(channel, listener);
    }

    /**
     * Registers handler E on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventE(Byte channel, EventHandlerE listener)
    {
        this.eventHandlersB.put(channel, listener);
    }

    /**
     * Registers a status listener on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerStatusListener(Byte channel, StatusListener listener)
    {
        // Replaces any status listener already registered on this channel.
        this.eventHandlersO.put(channel, listener);
    }

    /**
     * Registers an index listener on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventI(Byte channel, IndexListener listener)
    {
        this.eventHandlersK.put(channel, listener);
    }

    /**
     * Registers an index updater on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventK(Byte channel, IndexUpdater listener)
    {
        this.eventHandlersC.put(channel, listener);
    }

    /**
     * Registers handler M on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventM(Byte channel, EventHandlerM listener)
    {
        this.eventHandlersL.put(channel, listener);
    }

    /**
     * Registers handler O on the channel given
     *
     * @param channel The channel to register on
     * @param listener The listener to attach
     */
    public synchronized void registerEventO(Byte channel, EventHandlerO listener)
    {
        this.eventHandlersM.put(channel, listener);
    }

    /**
     * Unregisters handler B on the channel given
     *
     * @param channel The name to unregister
     */
    public synchronized void unregisterEventB(Byte channel)
    {
        this.eventHandlersD.remove(channel);
    }

    /**
     * Unregisters handler C on the channel given
     *
     * @param channel The name to unregister
     */
    public synchronized void unregisterEventC(Byte channel)
    {
        this.eventHandlersE.remove(channel);
    }

    /**
     * Unregisters handler D on the channel given
     *
     * @param channel the channel to unregister
     */
    public synchronized void unregisterEventD(Byte channel)
    {
        this.eventHandlersG.remove(channel);
    }

    /**
     * Unregisters the index listener on the channel given
     *
     * @param channel The name to unregister
     */
    public synchronized void unregisterEventI(Byte channel)
    {
        this.eventHandlersK.remove(channel);
    }

    /**
     * Unregisters handler M on the channel given
     *
     * @param channel The name to unregister
     */
    public synchronized void unregisterEventM(Byte channel)
    {
        this.eventHandlersL.remove(channel);
    }

    /**
     * Unregisters handler O on the channel given
     *
     * @param channel The channel to unregister
     */
    public synchronized void unregisterEventO(Byte channel)
    {
        this.eventHandlersM.remove(channel);
    }

    /**
     * Unregisters a listener on the channel given
     *
     * @param channel the channel to unregister
     */
    public synchronized void unregisterChannelListener(Byte channel)
    {
        this.channelListeners.remove(channel);
    }

    /**
     * Unregisters a status listener on the channel given
     *
     * @param channel the channel to unregister
     */
    public synchronized void unregisterStatusListener(Byte channel)
    {
        this.eventHandlersO.remove(channel);
    }
}
