package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.dispatch.IntMap;
import com.evvevik.marketdata.model.MessageHeader;
import com.evvevik.net.registry.RecordStore;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.util.TreeMap;

/**
 * The OrderBookPacket class handles the contents of an order book packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class OrderBookPacket extends IncomingPacket {
    
    /**
     * @see com.evvevik.net.packets.OrderBookPacket#afterRead()
     */
    private TreeMap<Integer,MessageHeader> orders = null;
    
    /**
     * @see com.evvevik.net.packets.OrderBookPacket#getMarketId()
     */
    private int marketId = -1;
    
    /**
     * @see com.evvevik.net.packets.OrderBookPacket#getCount()
     */
    private int count = -1;
    
    /**
     * @see com.evvevik.net.packets.OrderBookPacket#getFirstId()
     */
    private int firstId = -1;
    
    /**
     * @see com.evvevik.net.packets.OrderBookPacket#getLastId()
     */
    private int lastId = -1;
    
    /**
     * True when the packet body holds a single entry.
     */
    private final Boolean isSnapshot;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public OrderBookPacket(short code, byte type, ByteBuffer buffer) {
        
        super(code, type, buffer);
        // Only opcodes 43 and 33 are expected. Any other opcode leaves isSnapshot null, and the
        // read() below then throws NullPointerException during construction.
        switch (code) {
            case 43:
                isSnapshot=true;
                break;
            case 33:
                isSnapshot=false;
                break;
            default:
                isSnapshot=null;
                break;
        }
        // read() must follow the switch so isSnapshot is set before readBody tests it.
        read();
    }
    
    /**
     * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     * @see com.evvevik.protocol.packet.IncomingPacket#readBody()
     */
    @Override
    protected void readBody() {
        if (!isSnapshot) {
            // A leading short is dropped, and the next byte replaces the opcode in code.
            buffer.getShort();
            code=buffer.get();
            marketId=buffer.getInt();
            // Entries carry no version of their own.
            int entryCount=buffer.getInt();
            firstId=buffer.getInt();
            lastId=buffer.getInt();
            for (int i=0; i < entryCount; i++) {
                MessageHeader entry = new MessageHeader();
                // Each entry's version is derived from its position, for example firstId 100 gives
                // versions 100, 101 and 102.
                entry.setVersion(firstId+i);
                entry.setCode(buffer.getShort());
                entry.setTimestamp(buffer.getLong());
                entry.setMarker((char)buffer.get());
                entry.setPrice(buffer.getFloat());
                entry.setFlag((char)buffer.get());
                // Every entry is stored before the range query below, so the query runs after this
                // packet's entries are in the store.
                RecordStore.getInstance().putRecord(this.marketId,entry);
            }
            // count is a separate trailing field, not the number of entries parsed above.
            count=buffer.getInt();
            // lastId comes from the packet and is not checked against firstId plus the entry
            // count.
            orders=RecordStore.getInstance().getRecordsInRange(marketId,firstId,lastId);
        }
        else {
            marketId=buffer.getInt();
            MessageHeader entry = new MessageHeader();
            // In the snapshot form the version is read from the stream. firstId, lastId and count
            // stay -1.
            entry.setVersion(buffer.getInt());
            entry.setCode(buffer.getShort());
            entry.setTimestamp(buffer.getLong());
            entry.setMarker((char)buffer.get());
            entry.setPrice(buffer.getFloat());
            entry.setFlag((char)buffer.get());
            entry.setBidPrice(buffer.getFloat());
            entry.setAskPrice(buffer.getFloat());
            entry.setCount(buffer.getInt());
            RecordStore.getInstance().putRecord(this.marketId,entry);
            // The start point of the query comes from IntMap for this market ID.
            orders=RecordStore.getInstance().getRecordsFrom(this.marketId,IntMap.getInstance().get(marketId));
        }
        
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventM(this);
    }

    /**
     * Retrieves true if the packet body held a single entry.
     * @return True if the packet body held a single entry.
     */
    public Boolean beforeRead() {
        // Returns null only if the packet was built for an opcode other than 33 or 43.
        return isSnapshot;
    }

    /**
     * Retrieves a sorted map of the messages in the order book.
     * @return A sorted map of the messages in the order book.
     */
    public TreeMap<Integer,MessageHeader> afterRead() {
        return orders;
    }

    /**
     * Retrieves the security ID.
     * @return The security ID.
     */
    public int getMarketId() {
        return marketId;
    }

    /**
     * Retrieves the number of messages provided by the packet.
     * @return The number of messages provided by the packet.
     */
    public int getCount() {
        return count;
    }

    /**
     * Retrieves the number of the sequentially first message provided by the 
     * packet.
     * @return The number of the sequentially first message provided by the 
     * packet.
     */
    public int getFirstId() {
        return firstId;
    }

    /**
     * Retrieves the number of the sequentially last message provided by the 
     * packet.
     * @return The number of the sequentially last message provided by the 
     * packet.
     */
    public int getLastId() {
        return lastId;
    }
    

}
