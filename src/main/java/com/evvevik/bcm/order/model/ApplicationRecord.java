/*
 * Turns a 4106 reply's fields array into eight text values, each taken from a fixed position
 * between 3 and 10, and exposes each through a getter. The constructor passes the message and type
 * to IncomingMessage and then calls parseFields, so every present value is set before the object
 * is returned. Nothing is converted to a number or a date; callers get the raw field text.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4106 ("GetIPOOrderDetail"), one IPO application: stock code, currency, remark,
 * reference number, amount, fee, application date and quantity at indexes 3 to 10, kept as text.
 */
public class ApplicationRecord extends IncomingMessage {
    /**
     * These index fields are final and set from constants, which makes them constant variables
     * that the switch below can use as case labels. Giving one of them a computed value would stop
     * the switch from compiling.
     */
    private final int stockCodeIndex = 3;
    private final int currencyIndex = 4;
    private final int remarkIndex = 5;
    private final int referenceNoIndex = 6;
    private final int amountIndex = 7;
    private final int feeIndex = 8;
    private final int applicationDateIndex = 9;
    private final int quantityIndex = 10;
    private String stockCode = null;
    private String currency = null;
    private String remark = null;
    private String referenceNo = null;
    private String amount = null;
    private String fee = null;
    private String applicationDate = null;
    private String quantity = null;

    public ApplicationRecord(String message) {
        super(message, (short) 4106);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // Each position from 3 up to the last field is checked against the labels. With a message
        // of seven fields, i runs from 3 to 6, so stockCode, currency, remark and referenceNo are
        // set, while amount, fee, applicationDate and quantity stay null.
        for (int i = 3; i < length; i++) {
            switch (i) {
                case stockCodeIndex:
                    this.stockCode = this.fields[i];
                    break;
                case currencyIndex:
                    this.currency = this.fields[i];
                    break;
                case remarkIndex:
                    this.remark = this.fields[i];
                    break;
                case referenceNoIndex:
                    this.referenceNo = this.fields[i];
                    break;
                case amountIndex:
                    this.amount = this.fields[i];
                    break;
                case feeIndex:
                    this.fee = this.fields[i];
                    break;
                case applicationDateIndex:
                    this.applicationDate = this.fields[i];
                    break;
                case quantityIndex:
                    this.quantity = this.fields[i];
                    break;
            }
        }
    }

    public String getStockCode() {
        return this.stockCode;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getReferenceNo() {
        return this.referenceNo;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getFee() {
        return this.fee;
    }

    public String getApplicationDate() {
        return this.applicationDate;
    }

    public String getQuantity() {
        return this.quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
