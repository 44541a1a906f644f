/*
 * Parses reply 4803 into header values (user id, session key, currency, branch, region) and a set
 * of account records. The constructor creates three lists and a map, then calls parseFields. Field
 * 8 holds records separated by "@", each split on "~" into up to fourteen attributes, with every
 * read guarded on its own. Each record is keyed by the kind that KeyFormatter.formatPair produces
 * from it. Records are dropped only when their branch attribute is exactly "N". Each kept record
 * is added to accountNames and accountMap, and also to the visible or enabled lists when its owner
 * or reference attribute is "Y".
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.util.KeyFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListResponse extends IncomingMessage {

    private String currency = null;
    private String branch = null;
    private ArrayList<String> accountNames = null;
    private HashMap<String, TransactionRecord> accountMap = null;
    private ArrayList<String> enabledAccountNames = null;
    private ArrayList<String> visibleAccountNames = null;
    private String userId = null;
    private String sessionKey = null;
    private String region = null;

    public AccountListResponse(String message) {
        super(message, (short) 4803);
        // All four collections must exist before parseFields runs; otherwise the first add throws
        // NullPointerException inside the outer try and no records are stored.
        accountNames = new ArrayList<>();
        enabledAccountNames = new ArrayList<>();
        visibleAccountNames = new ArrayList<>();
        accountMap = new HashMap<>();
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            // Reads are independent, so their order does not matter: fields[4] is the session key
            // and fields[5] the currency even though they are read in the other order.
            this.userId = fields[3];
        } catch (Exception ex) {
        }

        try {
            this.currency = fields[5];
        } catch (Exception ex) {
        }

        try {
            this.sessionKey = fields[4];
        } catch (Exception ex) {
        }

        try {
            this.branch = fields[6];
        } catch (Exception ex) {
        }

        try {
            this.region = fields[7];
        } catch (Exception ex) {
        }

        try {
            // If fields[8] is missing, the outer catch leaves every list and the map empty; "@"
            // alone splits to a zero-length array and adds nothing.
            String[] items = fields[8].split("@");
            if (items.length > 0) {
                for (String item : items) {
                    // An item with fewer than fourteen parts sets only the attributes it has,
                    // since each later index throws inside its own try.
                    String[] attrs = item.split("~");
                    TransactionRecord record = new TransactionRecord();
                    try {
                        record.setBankCode(attrs[0]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setAccountNumber(attrs[1]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setCurrency(attrs[2]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setStatus(attrs[3]);
                    } catch (Exception ex) {
                    }
                    try {
                        // A non-numeric sequence throws NumberFormatException, which is caught
                        // here, and the sequence is left unset.
                        record.setSequence(Integer.valueOf(attrs[4]));
                    } catch (Exception ex) {
                    }
                    try {
                        record.setTitle(attrs[5]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setDescription(attrs[6]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setDate(attrs[7]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setTime(attrs[8]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setReference(attrs[9]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setOwner(attrs[10]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setBranch(attrs[11]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setNote(attrs[12]);
                    } catch (Exception ex) {
                    }
                    try {
                        record.setCategory(attrs[13]);
                    } catch (Exception ex) {
                    }
                    try {
                        // The key is computed only after every attribute has been set, so
                        // formatPair sees the whole record; if it throws, kind keeps whatever
                        // value the record already had.
                        record.setKind(KeyFormatter.formatPair(record));
                    } catch (Exception ex) {
                    }
                    // Only an exact "N" excludes a record, so a record missing attribute 11 (null
                    // branch) is kept.
                    if (!"N".equals(record.getBranch())) {
                        if ("Y".equals(record.getOwner())) {
                            // Owner "Y" adds the key to visibleAccountNames, and reference "Y"
                            // adds it to enabledAccountNames; both lists hold only keys that are
                            // also in accountNames.
                            this.visibleAccountNames.add(record.getKind());
                        }
                        if ("Y".equals(record.getReference())) {
                            this.enabledAccountNames.add(record.getKind());
                        }
                        // Every kept record is listed and mapped; duplicate kinds repeat in the
                        // lists, while the map keeps the last record.
                        this.accountNames.add(record.getKind());
                        this.accountMap.put(record.getKind(), record);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<String> getAccountNames() {
        return this.accountNames;
    }

    public ArrayList<String> getEnabledAccountNames() {
        return this.enabledAccountNames;
    }

    public ArrayList<String> getVisibleAccountNames() {
        return this.visibleAccountNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBranch() {
        return this.branch;
    }

    public String getRegion() {
        return this.region;
    }

    public HashMap<String, TransactionRecord> getAccountMap() {
        return this.accountMap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
