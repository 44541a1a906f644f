/*
 * Reads the three text values of an IPO apply detail reply out of the fields array inherited from
 * IncomingMessage, each taken from a fixed position. The constructor calls parseFields after the
 * superclass constructor, so the getters are filled as soon as the object exists.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4104 ("GetIPOApplyDetail"): currency, application fee and available balance at
 * indexes 3 to 5, kept as text.
 */
public class AccountBalance extends IncomingMessage {
    private final int currencyIndex = 3;
    private final int applicationFeeIndex = 4;
    private final int availableBalanceIndex = 5;
    private String currency = null;
    private String applicationFee = null;
    private String availableBalance = null;

    public AccountBalance(String message) {
        super(message, (short) 4104);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // The loop starts at 3, which skips the leading positions. A message with fewer fields
        // leaves the later values null, and positions above 5 match no case and are ignored.
        for (int i = 3; i < length; i++) {
            switch (i) {
                case currencyIndex:
                    this.currency = this.fields[i];
                    break;
                case applicationFeeIndex:
                    this.applicationFee = this.fields[i];
                    break;
                case availableBalanceIndex:
                    this.availableBalance = this.fields[i];
                    break;
            }
        }
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getApplicationFee() {
        return this.applicationFee;
    }

    public String getAvailableBalance() {
        return this.availableBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
