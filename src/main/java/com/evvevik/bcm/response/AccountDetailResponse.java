/*
 * Parses reply 4803 into an account id, a branch and a set of account records. The constructor
 * creates the list and map, then calls parseFields. Each field read has its own try, so a short or
 * malformed message leaves that value at its default instead of throwing. Field 7 holds records
 * separated by "@", each with up to fourteen "~"-separated attributes. Only records whose category
 * is "Y" are kept; their bank code is passed through padToTwelveDigits and used as both list entry
 * and map key.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.TransactionRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetailResponse extends IncomingMessage {

    private String name = null;
    private String branch = null;
    private String status = null;
    private ArrayList<String> accountNames = null;
    private HashMap<String, TransactionRecord> accountMap = null;
    private String accountId = null;

    public AccountDetailResponse(String message) {
        super(message, (short) 4803);
        // The collections must exist before parseFields runs; otherwise the first add throws
        // NullPointerException, the outer catch swallows it and no records are stored.
        accountNames = new ArrayList<>();
        accountMap = new HashMap<>();
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            // A message too short for this index throws ArrayIndexOutOfBoundsException, which is
            // swallowed, so accountId stays null.
            this.accountId = fields[3];
        } catch (Exception ex) {
        }

        try {
            this.name = fields[4];
        } catch (Exception ex) {
        }

        try {
            this.branch = fields[5];
        } catch (Exception ex) {
        }

        try {
            this.status = fields[6];
        } catch (Exception ex) {
        }

        try {
            // If fields[7] is absent, the outer catch fires and the list and map stay empty.
            String[] items = fields[7].split("@");
            // split drops trailing empty strings, so "@" yields a zero-length array and the loop
            // is skipped, while an empty string yields one empty item that sets only the bank code
            // to "".
            if (items.length > 0) {
                for (String item : items) {
                    // An item with fewer than fourteen parts sets only the attributes it has,
                    // because each later index fails inside its own try; for example "X~Y" sets
                    // the bank code and account number and nothing else.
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
                        // A non-numeric value throws NumberFormatException, which is caught here,
                        // leaving the sequence unset while the remaining attributes are still
                        // read.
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
                    // The constant comes first in equals, so a record with no category is skipped
                    // instead of throwing.
                    if ("Y".equals(record.getCategory())) {
                    	// The code is replaced on the record before it is used, so the list entry,
                    	// the map key and the record's stored bank code all hold the padded form.
                    	record.setBankCode(padToTwelveDigits(record.getBankCode()));
                        this.accountNames.add(record.getBankCode());
                        // Two records with the same padded code leave the last one in the map,
                        // while the list holds the code once per record.
                        this.accountMap.put(record.getBankCode(), record);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null when field 3 was missing.
     */
    public String getAccountId() {
        return this.accountId;
    }

    public String getBranch() {
        return this.branch;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this object.
     */
    public ArrayList<String> getAccountNames() {
        return this.accountNames;
    }

    public HashMap<String, TransactionRecord> getAccountMap() {
        return this.accountMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
