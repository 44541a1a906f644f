package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.net.message.ChannelInfo;
import com.evvevik.net.message.FeedInfo;
import com.evvevik.net.message.SymbolInfo;
import com.evvevik.net.message.TopicInfo;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AckMessage class handles the answer to an id list request (op 100): the catalog after the
 * login, or stock names.
 * Body: byte command, byte language, int n, n x {int list id, int m, m x item}; item = {int id,
 * text name, byte flags, byte k, k x {byte language, text label}} and, in list 400005 only,
 * {short s, s x short}; text = short length + UTF-8.
 * List 400000 gives feeds (flag 1 enabled), 400001 topics, 400002 symbols and 400200 the local
 * indices (both symbols: flags 1 active, 2 visible, 4 enabled), 400005 channels; items of every
 * other list are names (id to the label in the answer's language, else the name).
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class AckMessage extends IncomingPacket {

    private byte language = -1;

    private HashMap<Integer, FeedInfo> feeds = new HashMap<Integer, FeedInfo>();

    private HashMap<Integer, TopicInfo> topics = new HashMap<Integer, TopicInfo>();

    private ArrayList<SymbolInfo> symbols = new ArrayList<SymbolInfo>();

    private ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();

    private HashMap<Integer, String> names = new HashMap<Integer, String>();

    /**
     * Constructor called when the packet type of the incoming packet is known.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public AckMessage(byte type, ByteBuffer buffer) {
        super((short) 101, type, buffer);
        read();
    }

    private String readText() {
        byte[] raw = new byte[buffer.getShort()];
        buffer.get(raw);
        return new String(raw, StandardCharsets.UTF_8);
    }

    @Override
    protected void readBody() {
        code = buffer.get();
        language = buffer.get();
        int lists = buffer.getInt();
        for (int i = 0; i < lists; i++) {
            int listId = buffer.getInt();
            int count = buffer.getInt();
            for (int j = 0; j < count; j++) {
                int id = buffer.getInt();
                String name = readText();
                byte flags = buffer.get();
                int labelCount = buffer.get();
                HashMap<Byte, String> labels = new HashMap<Byte, String>();
                for (int k = 0; k < labelCount; k++) {
                    byte lang = buffer.get();
                    labels.put(lang, readText());
                }
                switch (listId) {
                case 400000: {
                    FeedInfo feed = new FeedInfo(id, name);
                    feed.setLabels(labels);
                    feed.setEnabled((flags & 0x01) != 0);
                    feeds.put(id, feed);
                    break;
                }
                case 400001: {
                    TopicInfo topic = new TopicInfo(id, name);
                    topic.setLabels(labels);
                    topics.put(id, topic);
                    break;
                }
                case 400002:
                case 400200: {
                    SymbolInfo symbol = new SymbolInfo(id, name, (flags & 0x01) != 0, (flags & 0x02) != 0, (flags & 0x04) != 0);
                    symbol.setLabels(labels);
                    symbols.add(symbol);
                    break;
                }
                case 400005: {
                    ChannelInfo channel = new ChannelInfo(id);
                    channel.setLabels(labels);
                    int idCount = buffer.getShort();
                    ArrayList<Short> shortIds = new ArrayList<Short>();
                    for (int k = 0; k < idCount; k++) {
                        shortIds.add(buffer.getShort());
                    }
                    channel.setShortIds(shortIds);
                    channels.add(channel);
                    break;
                }
                default:
                    names.put(id, labels.containsKey(language) ? labels.get(language) : name);
                    break;
                }
            }
        }
    }

    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchChannelEvent(this);
    }

    /**
     * @return The feeds by id (list 400000).
     */
    public HashMap<Integer, FeedInfo> getFeeds() {
        return feeds;
    }

    /**
     * @return The topics by id (list 400001).
     */
    public HashMap<Integer, TopicInfo> getTopics() {
        return topics;
    }

    /**
     * @return The symbols in answer order (lists 400002 and 400200).
     */
    public ArrayList<SymbolInfo> getSymbols() {
        return symbols;
    }

    /**
     * @return The channels in answer order (list 400005).
     */
    public ArrayList<ChannelInfo> getChannels() {
        return channels;
    }

    /**
     * @return The names by id from every other list.
     */
    public HashMap<Integer, String> getNames() {
        return names;
    }
}
