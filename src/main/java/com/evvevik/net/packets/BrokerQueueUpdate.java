package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The BrokerQueueUpdate class handles one side of a stock's broker queue (answers to op 25:
 * 26 bid, 27 ask; to op 28: 29 bid, 30 ask).
 * Body: byte command, int stock id, short n, n x {byte length, UTF-8 broker text}.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class BrokerQueueUpdate extends IncomingPacket {

    private int stockId = -1;

    private ArrayList<String> brokers = null;

    private final boolean bid;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public BrokerQueueUpdate(short code, byte type, ByteBuffer buffer) {
        super(code, type, buffer);
        bid = (code == 26 || code == 29);
        read();
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        stockId = buffer.getInt();
        int count = buffer.getShort();
        brokers = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            byte[] raw = new byte[buffer.get() & 0xFF];
            buffer.get(raw);
            brokers.add(new String(raw, StandardCharsets.UTF_8));
        }
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventD(this);
    }

    /**
     * @return The stock id.
     */
    public int getStockId() {
        return stockId;
    }

    /**
     * @return True for the bid side, false for the ask side.
     */
    public boolean isBid() {
        return bid;
    }

    /**
     * @return The broker entries in queue order.
     */
    public ArrayList<String> getBrokers() {
        return brokers;
    }
}
