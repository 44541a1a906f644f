package com.evvevik.net.packets;

import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.marketdata.model.AlertSettings;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.ChannelLists;
import com.evvevik.marketdata.model.DerivedRecord;
import com.evvevik.marketdata.model.InstrumentRecord;
import com.evvevik.marketdata.model.ListRecord;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.PriceBounds;
import com.evvevik.marketdata.model.PriceStats;
import com.evvevik.marketdata.model.PriceTable;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.marketdata.model.ValueUpdate;
import com.evvevik.protocol.packet.IncomingPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * The SecurityDataPacket class handles the contents of a security data
 * packet.
 * @see com.evvevik.protocol.packet.IncomingPacket
 */
public class SecurityDataPacket extends IncomingPacket {
    
    /**
     * Bit flags telling which sections each entry carries.
     */
    private int flags = -1;
    
    private int entryCount = -1;
    
    /**
     * The list of entry IDs provided by this packet.
     */
    private HashSet<Integer> ids = null;
    
    /**
     * @see com.evvevik.net.packets.SecurityDataPacket#beforeRead()
     */
    private HashMap<Integer,BaseRecord> stockMap = null;
    
    /**
     * @see com.evvevik.net.packets.SecurityDataPacket#afterRead()
     */
    private HashMap<Integer,InstrumentRecord> indexMap = null;
    
    private HashMap<Integer,ChannelLists> warrantMap = null;
    
    private HashMap<Integer,ArrayList<ValueUpdate>> typeMap = null;
    
    /**
     * @see com.evvevik.net.packets.SecurityDataPacket#getOptions()
     */
    private HashMap<Integer,HashMap<Byte,PriceBand>> optionMap = null;
    
    private HashMap<Integer,AlertSettings> futureMap = null;
    
    private TreeMap<Integer,Integer> sortedMap = null;
    
    private HashMap<Integer,PriceBounds> etfMap = null;
    
    /**
     * @see com.evvevik.net.packets.SecurityDataPacket#getBonds()
     */
    private HashMap<Byte,PriceTable> bondMap = null;
    
    private HashSet<Integer> idSetB = null; 
    
    private HashSet<Integer> idSetA = null; 

    /**
     * Constructor called when the packet type of the incoming packet is known.
     * @param type The packet type.
     * @param buffer The byte stream that forms the packet payload.
     */
    public SecurityDataPacket(byte type, ByteBuffer buffer) {
        
        // The opcode is fixed at 103; readBody later replaces code with the first body byte.
        super((short) 103, type, buffer);
        // ids must exist before read() because readBody adds every entry ID to it.
        ids = new HashSet<Integer>();
        read();
    }
    
    /**
     * Reads the stock section fields into the stock record from the packet body.
     * @param side The side number.
     * @param id The stock ID.
     */
    private void readStock(byte side, int id) {
        // Maps are created lazily, so a getter returns null when the packet carried no section of
        // that kind.
        if (stockMap == null) {
            stockMap = new HashMap<Integer,BaseRecord>();
        }
        QuoteRecord record = new QuoteRecord();
        record.setPosition(id);
        record.setSide(side);
        StringBuffer sbuf = new StringBuffer();
        sbuf.append((char)buffer.get());
        sbuf.append((char)buffer.get());
        sbuf.append((char)buffer.get());
        record.setName(sbuf.toString());
        // The buffer is cleared and reused for the two-byte label.
        sbuf.setLength(0);
        record.setQuantity(buffer.getInt());
        record.setCode(buffer.getInt());
        // active is true only for the byte 'C'; any other value gives false.
        record.setActive((char)buffer.get()=='C'?true:false);
        sbuf.append((char)buffer.get());
        sbuf.append((char)buffer.get());
        record.setLabel(sbuf.toString());
        sbuf.setLength(0);
        record.setBid(buffer.getFloat());
        record.setAsk(buffer.getFloat());
        record.setVolume(buffer.getInt());
        record.setLotSize(buffer.getInt());
        record.setHigh(buffer.getFloat());
        record.setLow(buffer.getFloat());
        record.setOpen(buffer.getFloat());
        record.setStatus(buffer.get());
        // A later quote or price-stats section for the same ID replaces this record.
        stockMap.put(id,record);
    }

    /**
     * Reads the flag value from the packet body to determine if a specific section
     * is present.
     * @param test The flag to be tested.
     */
    private boolean hasFlag(byte test) {
        // test is widened to int with sign extension, so only the positive flags 1 to 64 test a
        // single bit; a negative byte would demand all high bits of flags.
        return (flags & test) == test;
    }

    /**
     * Once a section is known to exist Reads the index section fields into the index 
     * record from the packet body.
     * @param type The type number.
     * @param id The entry ID.
     */
    private void readIndex(byte type, int id) {
        if (indexMap == null) {
            indexMap = new HashMap<Integer,InstrumentRecord>();
        }
        DerivedRecord record = new DerivedRecord();
        record.setGroupId(id);
        record.setKind(type);
        record.setScale(buffer.getFloat());
        record.setOffset(buffer.getFloat());
        record.setMinimum(buffer.getFloat());
        record.setMaximum(buffer.getFloat());
        indexMap.put(id,record);
    }

    /**
     * Once a section is known to exist Reads the corresponding sub-entry from the
     * packet body and places it in to the correct record.
     * @param id The entry ID.
     */
    private void readSection(int id) {
        // Each section starts with an int length; zero or a negative length means nothing after
        // the prefix is read for this section.
        int length = buffer.getInt();
        if (length > 0) {
            // The mark is taken after the length prefix and before the kind byte, and skip(length)
            // runs for every kind, including unknown kinds that read only the kind byte.
            markPosition();
            byte kind = buffer.get();
            switch (kind) {
                case 1:
                    readWarrant(id);
                    break;
                case 2:
                case 3:
                    // Kinds 2 and 3 are passed on as the quote record's side.
                    readStock(kind,id);
                    break;
                default:
                    break;
            }
            skip(length);
        }
    }
    
    /**
     * Reads the price statistics fields into the stock record from the packet body.
     * @param id The record ID.
     */
    private void readWarrant(int id) {
        if (stockMap == null) {
            stockMap = new HashMap<Integer,BaseRecord>();
        }
        PriceStats record = new PriceStats();
        record.setPosition(id);
        // Price-stats records always use side 1 and share stockMap with quote records, keyed by
        // the same entry ID.
        record.setSide((byte)1);
        
        StringBuffer buf = new StringBuffer();
        buf.append((char)buffer.get());
        buf.append((char)buffer.get());
        buf.append((char)buffer.get());
        String temp = buf.toString();
        
        record.setName(temp);

        record.setQuantity(buffer.getInt());
        record.setMinPrice(buffer.getFloat());
        record.setMaxPrice(buffer.getFloat());
        record.setAvgPrice(buffer.getFloat());
        record.setLastPrice(buffer.getFloat());
        record.setStatus(buffer.get());
        stockMap.put(id,record);
    }

    /**
     * Once a section is known to exist Reads the corresponding sub-entry from the
     * packet body and places it in to the correct record.
     * @param id The entry ID.
     */
    private void readSectionExtra(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            markPosition();
            byte kind = buffer.get();
            switch (kind) {
                case 1:
                    readFuture(id);
                    break;
                case 2:
                case 3:
                    readIndex(kind,id);
                    break;
                // Kind -1 is the byte 0xFF read as a signed byte.
                case -1:
                    readEtf(id);
                    break;
                default:
                    break;
            }
            skip(length);
        }
    }
    
    /**
     * Reads the section fields into a list record from the packet body.
     * @param groupId The group ID.
     */
    private void readFuture(int groupId) {
        // List records go into indexMap alongside the derived records from readIndex, so the same
        // ID can hold either kind.
        if (indexMap == null) {
            indexMap = new HashMap<Integer,InstrumentRecord>();
        }
        ListRecord record = new ListRecord();
        record.setGroupId(groupId);
        record.setKind((byte)1);
        record.setSessionId(buffer.getInt());
        // this is a list
        byte count = buffer.get();
        if (count > 0) {
            ArrayList<Integer> entries = new ArrayList<Integer>();
            for (byte i=0; i < count; i++) {
                entries.add(buffer.getInt());
            }
            record.setIndices(entries);
        }
        record.setThreshold(buffer.getFloat());
        record.setDepth(buffer.getInt());
        record.setScale(buffer.getFloat());
        record.setOffset(buffer.getFloat());
        record.setMinimum(buffer.getFloat());
        record.setMaximum(buffer.getFloat());
        indexMap.put(groupId,record);
    }
    
    /**
     * Reads the section fields into a price bounds record from the packet 
     * body.
     * @param id The entry ID.
     */
    private void readEtf(int id) {
        if (etfMap == null) {
            etfMap = new HashMap<Integer,PriceBounds>();
        }
        // The entry ID is kept only as the map key, not inside the record.
        PriceBounds rec = new PriceBounds();
        rec.setBidLimit(buffer.getFloat());
        rec.setAskLimit(buffer.getFloat());
        rec.setBidSize(buffer.getFloat());
        rec.setAskSize(buffer.getFloat());
        etfMap.put(id,rec);
    }
    
    /**
     * Reads the channel ID lists of an entry from the packet body.
     * @param id The entry ID.
     */
    private void readTypeEntries(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            // The map is created once the length is positive, even for an unknown kind that stores
            // nothing, so a non-null warrantMap can be empty.
            if (warrantMap == null) {
                warrantMap = new HashMap<Integer,ChannelLists>();
            }
            markPosition();
            byte kind = buffer.get();
            switch (kind) {
                case 1:
                case 2:
                case 3:
                    // Six short-counted lists follow in a fixed order: bid, ask, trade, order,
                    // cancel, fill. A zero or negative count leaves that list unset, but the later
                    // counts are still read.
                    ChannelLists rec = new ChannelLists();
                    short count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setBidIds(entries);
                    }
                    count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setAskIds(entries);
                    }
                    count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setTradeIds(entries);
                    }
                    count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setOrderIds(entries);
                    }
                    count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setCancelIds(entries);
                    }
                    count2 = buffer.getShort();
                    if (count2 > 0) {
                        ArrayList<Integer> entries = new ArrayList<Integer>();
                        for (short i=0; i < count2; i++) {
                            entries.add(buffer.getInt());
                        }
                        rec.setFillIds(entries);
                    }
                    warrantMap.put(id,rec);
                    break;
                default:
                    break;
            }
            skip(length);
        }
    }
    
    /**
     * Reads the value update list of an entry from the packet body.
     * @param id The entry ID.
     */
    private void readTypeList(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            if (typeMap == null) {
                typeMap = new HashMap<Integer,ArrayList<ValueUpdate>>();
            }
            markPosition();
            byte kind = buffer.get();
            switch (kind) {
                case 1: {
                    // Only kind 1 is parsed; a zero or negative count stores nothing for this ID.
                    short count = buffer.getShort();
                    if (count > 0) {
                        ArrayList<ValueUpdate> rec = new ArrayList<ValueUpdate>();
                        for (short i=0; i < count; i++) {
                            ValueUpdate vu = new ValueUpdate();
                            vu.setChannel(buffer.getInt());
                            vu.setValue(buffer.getFloat());
                            rec.add(vu);
                        }
                        typeMap.put(id,rec);
                    }
                }
                    break;
                default:
                    break;
            }
            skip(length);
        }
    }
    
    /**
     * Reads the price bands of an entry into the option map from the packet body.
     * @param id The entry ID.
     */
    private void readOptions(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            if (optionMap == null) {
                optionMap = new HashMap<Integer,HashMap<Byte,PriceBand>>();
            }
            markPosition();
            byte kind = buffer.get();
            switch (kind) {
                case 1:
                case 2:
                case 3:
                    // Five bands are read in a fixed order and keyed 2 to 6. Band 2 carries only a
                    // floor and the others carry floor, mid and ceiling, giving 13 floats, or 52
                    // bytes, after the kind byte.
                    HashMap<Byte,PriceBand> map = new HashMap<Byte,PriceBand>();
                    PriceBand rec = new PriceBand();
                    rec.setFloor(buffer.getFloat());
                    map.put((byte)2,rec);
                    rec = new PriceBand();
                    rec.setFloor(buffer.getFloat());
                    rec.setMid(buffer.getFloat());
                    rec.setCeiling(buffer.getFloat());
                    map.put((byte)3,rec);
                    rec = new PriceBand();
                    rec.setFloor(buffer.getFloat());
                    rec.setMid(buffer.getFloat());
                    rec.setCeiling(buffer.getFloat());
                    map.put((byte)4,rec);
                    rec = new PriceBand();
                    rec.setFloor(buffer.getFloat());
                    rec.setMid(buffer.getFloat());
                    rec.setCeiling(buffer.getFloat());
                    map.put((byte)5,rec);
                    rec = new PriceBand();
                    rec.setFloor(buffer.getFloat());
                    rec.setMid(buffer.getFloat());
                    rec.setCeiling(buffer.getFloat());
                    map.put((byte)6,rec);
                    optionMap.put(id,map);
                    break;
                default:
                    break;
            }
            skip(length);
        }
    }

    /**
     * Reads the sorted index/value table from the packet body.
     * @param id The entry ID.
     */
    private void readSorted(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            if (sortedMap == null) {
                sortedMap = new TreeMap<Integer,Integer>();
            }
            markPosition();
            // Unlike the kind-tagged sections, this one has no kind byte; the count follows the
            // length prefix directly.
            short count = buffer.getShort();
            if (count > 0) {
                for (int i=0; i < count; i++) {
                    int index = buffer.getInt();
                    int value = buffer.getInt();
                    // Duplicate indexes overwrite earlier values, and the TreeMap keeps keys in
                    // ascending order.
                    sortedMap.put(index, value);
                }
            }
            skip(length);
        }
    }
    
    /**
     * Reads the ID set counted by an int from the packet body.
     */
    private void readIdSetA() {
        int length = buffer.getInt();
        if (length > 0) {
            markPosition();
            // The count here is an int, while readIdSetB uses a short. The set is created only for
            // a positive count, so it stays null when every list is empty.
            int count = buffer.getInt();
            if (count > 0) {
                if (idSetA == null) {
                    idSetA = new HashSet<Integer>();
                }
                for (int i=0; i < count; i++) {
                    int channel = buffer.getInt();
                    // Duplicate IDs collapse into one set entry.
                    idSetA.add(channel);
                }
            }
            skip(length);
        }
    }
    
    /**
     * Reads the alert settings of an entry from the packet body.
     * @param id The record ID.
     */
    private void readInfo(int id) {
        int length = buffer.getInt();
        if (length > 0) {
            if (futureMap == null) {
                futureMap = new HashMap<Integer,AlertSettings>();
            }
            markPosition();
            // A zero or negative count stores nothing, but the map is still created once the
            // length is positive.
            short count = buffer.getShort();
            if (count > 0) {
                for (short i=0; i < count; i++) {
                    AlertSettings record = new AlertSettings();
                    record.setChannel(buffer.getInt());
                    record.setThreshold(buffer.getFloat());
                    record.setTolerance(buffer.getFloat());
                    futureMap.put(id,record);
                }
            }
            skip(length);
        }
    }
    
    /**
     * Reads the ID set counted by a short from the packet body.
     */
    private void readIdSetB() {
        int length = buffer.getInt();
        if (length > 0) {
            markPosition();
            short count = buffer.getShort();
            if (count > 0) {
                if (idSetB == null) {
                    idSetB = new HashSet<Integer>();
                }
                for (short i=0; i < count; i++) {
                    int channel = buffer.getInt();
                    idSetB.add(channel);
                }
            }
            skip(length);
        }
    }
    
    /**
     * Reads the price tables into the bond map from the packet body.
     */
    private void readBonds() {
        int length = buffer.getInt();
        if (length > 0) {
            if (bondMap == null) {
                bondMap = new HashMap<Byte,PriceTable>();
            }
            markPosition();
            // At most 127 tables are read. Each table is a type byte, a short level count and that
            // many float pairs.
            byte count = buffer.get();
            if (count > 0) {
                for (byte i=0; i < count; i++) {
                    byte type = buffer.get();
                    short count2 = buffer.getShort();
                    // Tables with no levels are not stored, and a repeated table type replaces the
                    // earlier table.
                    if (count2 > 0) {
                        PriceTable rec = new PriceTable();
                        rec.setTableType(type);
                        for (short j=0; j<count2; j++) {
                            // Java evaluates arguments left to right, so the first float read is
                            // the first argument of addLevel.
                            rec.addLevel(buffer.getFloat(), buffer.getFloat());
                        }
                        bondMap.put(type,rec);
                    }
                }
            }
            skip(length);
        }
    }

    /**
     * Extracts all field values from the body of the packet.  Specific steps
     * need to be followed here.
     */
    @Override
    protected void readBody() {
        
        // The first body byte replaces the opcode 103 set in the constructor.
        code = buffer.get();
        flags = buffer.getInt();
        entryCount = buffer.getInt();
        // Sections for each entry are read in ascending flag order, 1 through 64. That order is
        // the wire order, so reordering these checks desynchronises the stream.
        for (int i=0; i < entryCount; i++) {
            int id = buffer.getInt();
            // Duplicate entry IDs collapse in ids, while their sections still overwrite earlier
            // map values.
            ids.add(id);
            if (hasFlag((byte) 1)) {
                readSection(id);
            }
            if (hasFlag((byte) 2)) {
                readSectionExtra(id);
            }
            if (hasFlag((byte) 4)) {
                readTypeEntries(id);
            }
            if (hasFlag((byte) 8)) {
                readTypeList(id);
            }
            if (hasFlag((byte) 16)) {
                readOptions(id);
            }
            if (hasFlag((byte) 32)) {
                // A flag-32 section is read only for these four IDs. For any other ID not even its
                // length prefix is read, so the stream must not carry one.
                switch (id) {
                    case 405000:
                        readBonds();
                        break;
                    case 405001:
                        readSorted(id);
                        break;
                    case 409998:
                        readIdSetA();
                        break;
                    case 409999:
                        readIdSetB();
                        break;
                    default:
                        break;
                }
            }
            if (hasFlag((byte) 64)) {
                readInfo(id);
            }
        }
    }

    /**
     * The dispatch mechanism for the incoming packet.  Most incoming packet
     * classes need to override this method.
     * @see com.evvevik.protocol.packet.IncomingPacket#dispatch()
     */
    @Override
    public void dispatch() {
        EventDispatcher.getInstance().dispatchStatusEvent(this);
    }

    /**
     * Retrieves a map of entry IDs to base records.
     * @return A map of entry IDs to base records.
     */
    public HashMap<Integer,BaseRecord> beforeRead() {
        // The field itself is returned, so callers see and can change the packet's own map, or
        // null when no such section was read.
        return stockMap;
    }

    /**
     * Retrieves a map of entry IDs to instrument records.
     * @return A map of entry IDs to instrument records.
     */
    public HashMap<Integer,InstrumentRecord> afterRead() {
        return indexMap;
    }

    /**
     * Retrieves the map of entry IDs to price bands keyed by band type.
     * @return The map of entry IDs to price bands keyed by band type.
     */
    public HashMap<Integer,HashMap<Byte, PriceBand>> getOptions() {
        return optionMap;
    }
    
    /**
     * Retrieves the map of table types to price tables.
     * @return The map of table types to price tables.
     */
    public HashMap<Byte,PriceTable> getBonds() {
        return bondMap;
    }
    

}
