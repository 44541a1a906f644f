package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.marketdata.model.TimedValue;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The QuoteMessage class handles one side of a stock's bid/ask queue (answers to op 34: 35 bid,
 * 36 ask; to op 37: 38 bid, 39 ask).
 * Body: byte command, int stock id, float best price, long update time, byte n,
 * n x {short level, long volume, float order count}.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class QuoteMessage extends IncomingPacket {

    private int stockId = -1;

    private float price = Float.NaN;

    private long updateTime = -1;

    /**
     * Queue levels, best first; each TimedValue holds the volume as its timestamp and the order
     * count as its price, as the queue views read them.
     */
    private ArrayList<TimedValue> queueEntries = null;

    private final boolean bid;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public QuoteMessage(short code, byte type, ByteBuffer buffer) {
        super(code, type, buffer);
        bid = (code == 35 || code == 38);
        read();
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        stockId = buffer.getInt();
        price = buffer.getFloat();
        updateTime = buffer.getLong();
        int count = buffer.get() & 0xFF;
        queueEntries = new ArrayList<TimedValue>(count);
        for (int i = 0; i < count; i++) {
            short level = buffer.getShort();
            long volume = buffer.getLong();
            float orders = buffer.getFloat();
            queueEntries.add(new TimedValue(level, volume, orders));
        }
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventC(this);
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
     * @return The best price of this side.
     */
    public float getPrice() {
        return price;
    }

    /**
     * @return The queue levels, best first.
     */
    public ArrayList<TimedValue> getQueueEntries() {
        return queueEntries;
    }

    /**
     * @return The update time.
     */
    public long getUpdateTime() {
        return updateTime;
    }
}
