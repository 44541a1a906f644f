package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

/**
 * The IndexMessage class handles an index value push (op 133).
 * Body: byte command, int index id, float value.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class IndexMessage extends IncomingPacket {

    private int indexId = -1;

    private float value = Float.NaN;

    /**
     * Constructor called when the packet type of the incoming packet is known.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public IndexMessage(byte type, ByteBuffer buffer) {
        super((short) 133, type, buffer);
        read();
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        indexId = buffer.getInt();
        value = buffer.getFloat();
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventF(this);
    }

    /**
     * @return The index id.
     */
    public int getIndexId() {
        return indexId;
    }

    /**
     * @return The index value.
     */
    public float getValue() {
        return value;
    }
}
