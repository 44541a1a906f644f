/*
 * Order message built from a delimited text message whose pieces the superclass exposes as fields;
 * parseFields copies positions 3 to 17 into named fields. It is Parcelable, so it can be passed
 * between Android components. writeToParcel writes the raw message first and then each field, and
 * the Parcel constructor reads them back in that same order.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class TradeOrder extends IncomingMessage implements Parcelable
{
	private String accountNo = null;
	private String priceText = null;
	private String quantityText = null;
	private String symbol = null;
	private String exchange = null;
	private boolean isBuy = false;
	private String status = null;
	private String clientRef = null;
	private String venue = null;
	private String validity = null;
	private String filledQuantity = null;
	private String rejectCode = null;
	private String settlementDate = null;
	private String remarks = null;
	private String timestamp = null;
	
	/**
	 * Must read strings in exactly the order writeToParcel writes them, and that order differs
	 * from the message's field order (symbol and exchange come before price and quantity). It
	 * fills the fields straight from the parcel instead of calling parseFields.
	 */
	private TradeOrder(Parcel in)
	{
		super(in.readString(), (short) 4218);
		accountNo = in.readString();
		symbol = in.readString();
		exchange = in.readString();
		priceText = in.readString();
		quantityText = in.readString();
		// Only the exact string "Buy" restores a buy; writeToParcel writes "Sell" in every other
		// case.
		isBuy = "Buy".equals(in.readString());
		status = in.readString();
		clientRef = in.readString();
		venue = in.readString();
		validity = in.readString();
		filledQuantity = in.readString();
		rejectCode = in.readString();
		settlementDate = in.readString();
		remarks = in.readString();
		timestamp = in.readString();
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<TradeOrder> CREATOR = new Parcelable.Creator<TradeOrder>() {
        public TradeOrder createFromParcel(Parcel in) {
            return new TradeOrder(in);
        }

        public TradeOrder[] newArray(int size) {
            return new TradeOrder[size];
        }
    };

	public TradeOrder(String data) 
	{
		super(data, (short) 4218);
		parseFields();
	}

	/**
	 * Positions past 17 are ignored, and missing trailing positions leave their fields null. For
	 * example, a message split into 6 pieces sets only accountNo, priceText and quantityText.
	 */
	@Override
	protected void parseFields() 
	{
		// Order fields start at index 3 of the split message
		for(int i=3, length=fields.length; i < length; i++)
		{
			switch(i)
			{
				case 3:
					accountNo = fields[i];
					break;
					
				case 4:
					priceText = fields[i];
					break;
					
				case 5:
					quantityText = fields[i];
					break;
					
				case 6:
					symbol = fields[i];
					break;
					
				case 7:
					exchange = fields[i];
					break;
					
				case 8:
					// Any side text other than exactly "Buy", including null, counts as a sell.
					isBuy = "Buy".equals(fields[i]);
					break;
					
				case 9:
					status = fields[i];
					break;
					
				case 10:
					clientRef = fields[i];
					break;
					
				case 11:
					venue = fields[i];
					break;
					
				case 12:
					validity = fields[i];
					break;
					
				case 13:
					filledQuantity = fields[i];
					break;
					
				case 14:
					rejectCode = fields[i];
					break;
					
				case 15:
					settlementDate = fields[i];
					break;
					
				case 16:
					remarks = fields[i];
					break;
					
				case 17:
					timestamp = fields[i];
					break;
			}
		}
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getVenue()
	{
		return venue;
	}
	
	public String getRemarks()
	{
		return remarks;
	}

	/**
	 * Zero, because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields are written as empty strings, so after a round trip a missing value reads back
	 * as "" rather than null. isBuy is written as "Buy" or "Sell".
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rawMessage);
		if(accountNo != null)
			dest.writeString(accountNo);
		else
			dest.writeString("");
		if(symbol != null)
			dest.writeString(symbol);
		else
			dest.writeString("");
		if(exchange != null)
			dest.writeString(exchange);
		else
			dest.writeString("");
		if(priceText != null)
			dest.writeString(priceText);
		else
			dest.writeString("");
		if(quantityText != null)
			dest.writeString(quantityText);
		else
			dest.writeString("");
		dest.writeString(isBuy ? "Buy" : "Sell");
		if(status != null)
			dest.writeString(status);
		else
			dest.writeString("");
		if(clientRef != null)
			dest.writeString(clientRef);
		else
			dest.writeString("");
		if(venue != null)
			dest.writeString(venue);
		else
			dest.writeString("");
		if(validity != null)
			dest.writeString(validity);
		else
			dest.writeString("");
		if(filledQuantity != null)
			dest.writeString(filledQuantity);
		else
			dest.writeString("");
		if(rejectCode != null)
			dest.writeString(rejectCode);
		else
			dest.writeString("");
		if(settlementDate != null)
			dest.writeString(settlementDate);
		else
			dest.writeString("");
		if(remarks != null)
			dest.writeString(remarks);
		else
			dest.writeString("");
		if(timestamp != null)
			dest.writeString(timestamp);
		else
			dest.writeString("");
	}
}
