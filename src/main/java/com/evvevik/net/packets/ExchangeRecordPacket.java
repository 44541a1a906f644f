package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.net.message.MessageHeader;
import com.evvevik.protocol.packet.IncomingPacket;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The ExchangeRecordPacket class handles the contents of an
 * exchange record packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class ExchangeRecordPacket extends IncomingPacket {
    
    /**
     * Stays -1 in the compact form until readBody runs, then is set to 1.
     */
    private short status = -1;
    
    private short sequence = -1;
    
    private short itemCount = -1;
    
    /**
     * The items read from the packet body.
     */
    private ArrayList<MessageHeader> items = new ArrayList<MessageHeader>();
    
    /**
     * Whether the packet body holds a single item in compact form.
     */
    private final Boolean compact;
      
    /**
     * Second flag set from the opcode; true only for opcode 20033.
     */
    private final Boolean withTimestamp;

    /**
     * Constructor called when the opcode and packet type of the incoming packet
     * are known.
     * @param code The packet opcode.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public ExchangeRecordPacket(short  code,
                                byte   type,
                                ByteBuffer buffer) {
        
        super(code, type, buffer);
        // Any other opcode leaves both flags null, and unboxing compact in readBody then throws
        // NullPointerException.
        switch (code) {
            case 131:
                compact=false;
                withTimestamp=false;
                break;
            case 20033:
                compact=true;
                withTimestamp=true;
                break;
            case 20053:
                compact=true;
                withTimestamp=false;
                break;
            default:
                compact=null;
                withTimestamp=null;
                break;
        }
        // read() must follow the switch so the flags are set before readBody tests them.
        read();
    }
    
    /**
     * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     */
    @Override
    protected void readBody() {
        if (!compact) {
            // Three leading bytes, a short and then a byte, are read and dropped so that status is
            // the next field read.
            buffer.getShort();
            buffer.get();
            status = buffer.getShort();
            sequence = buffer.getShort();
            itemCount = buffer.getShort();
            // itemCount is a signed short, so zero or a negative count yields an empty items list.
            for (int i=0; i < itemCount; i++) {
                MessageHeader item = new MessageHeader();
                item.setType(buffer.get());
                item.setSender(String.valueOf(buffer.getInt()));
                item.setReceiver(String.valueOf(buffer.getInt()));
                // The subject length is an unsigned byte, masked so lengths of 128 to 255 stay
                // positive.
                byte[] rawSubject = readBytes(buffer.get() & 0xFF);
                try {
                    // UTF-8 is always supported by the Java platform, so this catch never runs and
                    // the subject is always set.
                    item.setSubject(new String(rawSubject,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // do nothing
                }
                // The body length is a signed short, so lengths above 32767 arrive negative and
                // are rejected by readBytes.
                byte[] rawBody = readBytes(buffer.getShort());
                try {
                    item.setBody(new String(rawBody,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // do nothing
                }
                items.add(item);
            }
        }
        else {
            // The compact form carries no status, sequence or count fields, so these are fixed at
            // 1 to describe its single item.
            status=1;
            sequence=1;
            itemCount=1;
            
            MessageHeader item = new MessageHeader();
            item.setType(buffer.get());
            item.setPriority(buffer.get());
            item.setFlags(buffer.get());
            item.setSequence(buffer.getInt());
            item.setSender(String.valueOf(buffer.getInt()));
            item.setReceiver(String.valueOf(buffer.getInt()));
            byte[] rawSubject = readBytes(buffer.get() & 0xFF);
            try {
                item.setSubject(new String(rawSubject,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
            byte[] rawBody = readBytes(buffer.getShort());
            try {
                item.setBody(new String(rawBody,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
            // Token and session follow the body in the compact form only; the full form ends each
            // item at the body.
            item.setToken(String.valueOf(buffer.getInt()));
            item.setSession(String.valueOf(buffer.getInt()));
            items.add(item);
        }
    }

    /**
     * Reads a length-prefixed run of bytes from the packet body.
     * @param length The length read from the packet.
     * @return The bytes read.
     */
    private byte[] readBytes(int length) {
        // The length is checked before allocating, so a negative length never reaches new byte[]
        // and an oversized one throws here rather than allocating an array the buffer cannot fill.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] raw = new byte[length];
        buffer.get(raw);
        return raw;
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchEventG(this);
    }

}
