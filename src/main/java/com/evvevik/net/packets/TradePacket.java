package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

/**
 * The TradePacket class handles the contents of a trade packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class TradePacket extends IncomingPacket {
    
    /**
     * @see com.evvevik.net.packets.TradePacket#beforeRead()
     */
    private int tradeId = -1;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#afterRead()
     */
    private char side = 0;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getOpen()
     */
    private float open = Float.NaN;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getHigh()
     */
    private float high = Float.NaN;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getLow()
     */
    private float low = Float.NaN;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getClose()
     */
    private float close = Float.NaN;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getVolume()
     */
    private long volume = -1;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getTurnover()
     */
    private long turnover = -1;
    
    /**
     * @see com.evvevik.net.packets.TradePacket#getAverage()
     */
    private float average = Float.NaN;

    /**
     * @see com.evvevik.net.packets.TradePacket#getTime()
     */
    private long time = -1;
    
    private String label = null;
    
    /**
     * True for opcode 24, whose body starts without the code byte.
     */
    private final Boolean hasSide;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public TradePacket(short code, byte type, ByteBuffer buffer) {
        
        super(code, type, buffer);
        // The flag must be assigned before read(), since readBody unboxes it and would throw
        // NullPointerException if it were still null.
        hasSide = code == 24;
        read();
    }

    /**
     * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     * @see com.evvevik.protocol.packet.IncomingPacket#readBody() 
     */
    @Override
    protected void readBody() {
        // Opcode 24 bodies start directly at the trade ID. Other opcodes carry a leading byte that
        // replaces code, making the body 54 bytes instead of 53.
        if (!hasSide) {
            code = buffer.get();
        }
        tradeId = buffer.getInt();
        // The byte is cast straight to char, so values above 127 are sign-extended.
        side = (char)buffer.get();
        open = buffer.getFloat();
        high = buffer.getFloat();
        low = buffer.getFloat();
        close = buffer.getFloat();
        volume = buffer.getLong();
        turnover = buffer.getLong();
        average = buffer.getFloat();
        time = buffer.getLong();
        // The int is kept as its decimal text, for example 42 becomes "42".
        label = String.valueOf(buffer.getInt());
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventJ(this);
    }

    /**
     * Retrieves the entry ID/
     * @return The entry ID.
     */
    public int beforeRead() {
        return tradeId;
    }
    
    /**
     * Retrieves the side number.
     * @return The side number.
     */
    public char afterRead() {
        return side;
    }

    /**
     * Retrieves the opening price.
     * @return The opening price.
     */
    public float getOpen() {
        return open;
    }

    /**
     * Retrieves the highest price.
     * @return The highest price.
     */
    public float getHigh() {
        return high;
    }

    /**
     * Retrieves the lowest price.
     * @return The lowest price.
     */
    public float getLow() {
        return low;
    }

    /**
     * Retrieves the closing price.
     * @return The closing price.
     */
    public float getClose() {
        return close;
    }

    /**
     * Retrieves the traded volume.
     * @return The traded volume.
     */
    public long getVolume() {
        return volume;
    }

    /**
     * Retrieves the turnover.
     * @return The turnover.
     */
    public long getTurnover() {
        return turnover;
    }

    /**
     * Retrieves the average price.
     * @return The average price.
     */
    public float getAverage() {
        return average;
    }

    /**
     * Retrieves the time value.
     * @return The time value.
     */
    public long getTime() {
        return time;
    }

}
