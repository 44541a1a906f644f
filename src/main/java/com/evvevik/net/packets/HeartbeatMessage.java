package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;

/**
 * The HeartbeatMessage class handles the server's session status push (op 991): the reply to the
 * socket login (category 1, command 2, status 1 = accepted) and later session notices.
 * Body: byte category, byte command, byte status.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class HeartbeatMessage extends IncomingPacket {

    private byte category = -1;

    private byte command = -1;

    private byte status = -1;

    /**
     * Constructor called when the packet type of the incoming packet is known.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public HeartbeatMessage(byte type, ByteBuffer buffer) {
        super((short) 991, type, buffer);
        read();
    }

    @Override
    protected void readBody() {
        category = buffer.get();
        command = buffer.get();
        status = buffer.get();
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventB(this);
    }

    /**
     * @return The message category.
     */
    public byte getCategory() {
        return category;
    }

    /**
     * @return The command this message answers or announces.
     */
    public byte getCommand() {
        return command;
    }

    /**
     * @return The status code.
     */
    public byte getStatus() {
        return status;
    }
}
