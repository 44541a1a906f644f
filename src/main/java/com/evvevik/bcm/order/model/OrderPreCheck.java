/*
 * Copies a 4205 holding's fields array into nine text values, each taken from a fixed position
 * between 3 and 11; the constructor runs parseFields once IncomingMessage has taken the message
 * and type. The stock code is the only value that gets reshaped. It goes through extractStockCode,
 * and if that throws, the raw field is kept instead, so a malformed code never stops the other
 * values from loading.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4205 ("Stock"), one holding of a holdings load: stock code ("HK;H;5" gives "5"),
 * sequence, currency, base quantity, first and second surcharge, deduction, six-digit (China Connect)
 * deduction and extra charge at indexes 3 to 11, kept as text.
 */
public class OrderPreCheck extends IncomingMessage {
    /**
     * These are constant variables because they are final and set from constants, which is what
     * lets the switch below use them as case labels.
     */
    private final int stockCodeIndex = 3;
    private final int sequenceIndex = 4;
    private final int currencyIndex = 5;
    private final int baseAmountIndex = 6;
    private final int firstSurchargeIndex = 7;
    private final int secondSurchargeIndex = 8;
    private final int deductionIndex = 9;
    private final int sixDigitDeductionIndex = 10;
    private final int extraChargeIndex = 11;
    private String stockCode = null;
    private String sequence = null;
    private String currency = null;
    private String baseAmount = null;
    private String firstSurcharge = null;
    private String secondSurcharge = null;
    private String deduction = null;
    private String sixDigitDeduction = null;
    private String extraCharge = null;

    public OrderPreCheck(String message) {
        super(message, (short) 4205);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // A message with only five fields fills stockCode and sequence and leaves currency through
        // extraCharge null; fields past index 11 are ignored.
        for (int i = 3; i < length; i++) {
            switch (i) {
                case stockCodeIndex:
                    // The catch takes every Exception, so any failure in extractStockCode falls
                    // back to the untouched field. The getter then returns, for example, "HK;H;5"
                    // instead of "5".
                    try {
                        this.stockCode = extractStockCode(this.fields[i]);
                    } catch (Exception e) {
                        this.stockCode = this.fields[i];
                    }
                    break;
                case sequenceIndex:
                    this.sequence = this.fields[i];
                    break;
                case currencyIndex:
                    this.currency = this.fields[i];
                    break;
                case baseAmountIndex:
                    this.baseAmount = this.fields[i];
                    break;
                case firstSurchargeIndex:
                    this.firstSurcharge = this.fields[i];
                    break;
                case secondSurchargeIndex:
                    this.secondSurcharge = this.fields[i];
                    break;
                case deductionIndex:
                    this.deduction = this.fields[i];
                    break;
                case sixDigitDeductionIndex:
                    this.sixDigitDeduction = this.fields[i];
                    break;
                case extraChargeIndex:
                    this.extraCharge = this.fields[i];
                    break;
            }
        }
    }

    /**
     * Returns the short code when extraction succeeded, otherwise the raw field, and null when the
     * message has fewer than four fields.
     */
    public String getStockCode() {
        return this.stockCode;
    }

    public String getSequence() {
        return this.sequence;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getBaseAmount() {
        return this.baseAmount;
    }

    public String getFirstSurcharge() {
        return this.firstSurcharge;
    }

    public String getSecondSurcharge() {
        return this.secondSurcharge;
    }

    public String getDeduction() {
        return this.deduction;
    }

    public String getSixDigitDeduction() {
        return this.sixDigitDeduction;
    }

    public String getExtraCharge() {
        return this.extraCharge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
