package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

/**
 * The QuotePacket class handles the contents of a feed packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class QuotePacket extends IncomingPacket {

    /**
     * @see com.evvevik.net.packets.QuotePacket#beforeRead()
     */
    private int entryId = -1;
    
    /**
     * @see com.evvevik.net.packets.QuotePacket#afterRead()
     */
    private float price = Float.NaN;

    /**
     * Constructor called when the packet type of the incoming packet
     * is known.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public QuotePacket(byte type, ByteBuffer buffer) {
        
        // The opcode is fixed at 45. read() runs in the constructor, so the fields are populated
        // once construction returns.
        super((short) 45,type,buffer);
        read();
    }

    /**
     * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     * @see com.evvevik.protocol.packet.IncomingPacket#readBody()
     */
    @Override
    protected void readBody() {
        // The first body byte replaces the opcode 45. The body is 9 bytes: code byte, int ID and
        // float price.
        code = buffer.get();
        entryId = buffer.getInt();
        price = buffer.getFloat();
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventI(this);
    }

    /**
     * Retrieves the entry ID.
     * @return The entry ID.
     */
    public int beforeRead() {
        // Returns -1 if the body was never read.
        return entryId;
    }

    /**
     * Retrieves the quote price.
     * @return The quote price.
     */
    public float afterRead() {
        // Returns NaN if the body was never read.
        return price;
    }
    
    

}
