package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.marketdata.model.QuoteSnapshot;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The PositionPacket class handles the contents of a price list packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class PositionPacket extends IncomingPacket {

    private long sessionTime = -1;
    
    private byte marketState = -1;
    
    private byte side = -1;
    
    private ArrayList<QuoteSnapshot> positions = null;
    
    private short minQuantity = -1;
    
    private short maxQuantity = -1;
    
    /**
     * False when the body starts with four header bytes that are skipped.
     */
    private final Boolean isLong;
    
    /**
     * Constructor called when the opcode and packet type of the incoming packet 
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public PositionPacket(short code, byte type, ByteBuffer buffer) {
        
        super(code,type,buffer);
        // read() runs only for opcodes 21572 and 21586. Any other opcode leaves every field at its
        // default and isLong null, so a later readBody would throw NullPointerException.
        switch (code) {
            case 21572:
                isLong=true;
                read();
                break;
            case 21586:
                isLong=false;
                read();
                break;
            default:
                isLong=null;
                break;
        }
    }
    
    /**
    * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     * @see com.evvevik.protocol.packet.IncomingPacket#readBody()
     */
    @Override
    protected void readBody() {
        // Four leading bytes, a short and then two bytes, are read and dropped before the session
        // time.
        if (!isLong) {
            buffer.getShort();
            buffer.get();
            buffer.get();
        }
        sessionTime=buffer.getLong();
        marketState=buffer.get();
        side=buffer.get();
        
        int entryCount=buffer.getInt();
        
        // positions stays null when entryCount is zero or negative, but the trailing min and max
        // quantities are still read.
        if (entryCount > 0) {
            positions=new ArrayList<QuoteSnapshot>();
            for (int i=0; i < entryCount; i++) {
                QuoteSnapshot quote = new QuoteSnapshot();
                quote.setSequence(buffer.getInt());
                quote.setBidPrice(buffer.getFloat());
                // Side 81 adds open and low, side 75 adds high and close, and any other side adds
                // neither, so an entry is 40 or 48 bytes long.
                if (side==81) {
                    quote.setOpenPrice(buffer.getFloat());
                    quote.setLowPrice(buffer.getFloat());
                }
                else if (side==75) {
                    quote.setHighPrice(buffer.getFloat());
                    quote.setClosePrice(buffer.getFloat());
                }
                quote.setAskPrice(buffer.getFloat());

                quote.setBidSize(buffer.getFloat());
                quote.setAskSize(buffer.getFloat());
                quote.setLastSize(buffer.getFloat());
                quote.setOpenTime(buffer.getLong());
                quote.setCloseTime(buffer.getLong());
                positions.add(quote);
            }
        }
        // These trailing shorts are read after all entries, so the entry size per side must match
        // the stream for them to land correctly.
        minQuantity=buffer.getShort();
        maxQuantity=buffer.getShort();
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventL(this);
    }

}
