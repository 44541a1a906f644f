package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4404, an order status line (New, Filled, Cancel...) pushed after an order is placed, changed or cancelled; no field is read.
 */
public class OrderAck2 extends IncomingMessage {
    public OrderAck2(String message) {
        super(message, (short) 4404);
        parseFields();
    }

    @Override
    protected void parseFields() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
