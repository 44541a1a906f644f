package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.marketdata.model.MessageHeader;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.util.TreeMap;

/**
 * The OrderMessage class handles a stock's transaction log (answers to op 40: 41, 42).
 * Body: byte command, int stock id, int n, n x {int sequence, short code, long time, byte marker,
 * float price, byte flag}.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class OrderMessage extends IncomingPacket {

    private int stockId = -1;

    /**
     * Log entries keyed by sequence number.
     */
    private TreeMap<Integer, MessageHeader> tranLog = null;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public OrderMessage(short code, byte type, ByteBuffer buffer) {
        super(code, type, buffer);
        read();
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        stockId = buffer.getInt();
        int count = buffer.getInt();
        tranLog = new TreeMap<Integer, MessageHeader>();
        for (int i = 0; i < count; i++) {
            MessageHeader entry = new MessageHeader();
            entry.setVersion(buffer.getInt());
            entry.setCode(buffer.getShort());
            entry.setTimestamp(buffer.getLong());
            entry.setMarker((char) buffer.get());
            entry.setPrice(buffer.getFloat());
            entry.setFlag((char) buffer.get());
            tranLog.put(entry.getVersion(), entry);
        }
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventE(this);
    }

    /**
     * @return The stock id.
     */
    public int getStockId() {
        return stockId;
    }

    /**
     * @return The log entries keyed by sequence number.
     */
    public TreeMap<Integer, MessageHeader> getTranLog() {
        return tranLog;
    }
}
