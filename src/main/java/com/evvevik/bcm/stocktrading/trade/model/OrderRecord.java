/*
 * Holds one order's fields and lets Android pass it between components as a Parcelable. Each
 * setter and the getter of the same name read and write one shared field, though that field is
 * often named after another property; for example, setMarket and getMarket both use quantity.
 * writeToParcel and the Parcel constructor move all fields in one fixed order, and CREATOR
 * rebuilds a record through that constructor.
 */
package com.evvevik.bcm.stocktrading.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderRecord implements Parcelable {

		/**
		 * Backs setStopLoss and isStopLoss, and stays false until set; setOrderNo and getOrderNo
		 * use stockCode instead.
		 */
		private boolean orderNo = false;

		public void setOrderNo(String orderNo) {
			this.stockCode = orderNo;
		}

		public void setStopLoss(boolean orderNo) {
			this.orderNo = orderNo;
		}
		
		public String getOrderNo() {
			return stockCode;
		}

		private String stockCode = null;

		public void setPrice(float price) {
			this.price = price;
		}
		
		public void setQuantity(long status) {
			this.status = status;
		}
		
	    public String getStockCode() {
			return market;
		}

		public void setStockCode(String stockCode) {
			this.market = stockCode;
		}
		
		public void setStopPrice(float stopPrice) {
			this.stopPrice = stopPrice;
		}
		
		public String getMarket() {
			return quantity;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
		
		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}
		
		public void setLowestSellPrice(float lowestSellPrice) {
			this.lowestSellPrice =lowestSellPrice;
		}
		
	    public void setMarket(String market) {
			this.quantity = market;
		}

		public long getQuantity() {
			return status;
		}

		public void setAvgPrice(float avgPrice) {
			this.avgPrice = avgPrice;
		}
		
		public void setStatus(String status) {
			this.priceType = status;
		}

		public String getStatus() {
			return priceType;
		}

		public void setExecutedPrice(float executedPrice) {
			this.executedPrice = executedPrice;
		}
		
		public void setPriceType(String priceType) {
			this.orderDate = priceType;
		}
		
		public String getPriceType() {
			return orderDate;
		}

		public void setOrderDate(String orderDate) {
			this.orderTime = orderDate;
		}
		
		public String getOrderDate() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.validity = orderTime;
		}
		
		public float getPrice() {
			return price;
		}
		
		public void setValidity(String validity) {
			this.validity2 = validity;
		}
		
		public float getStopPrice() {
			return stopPrice;
		}
		
		public String getOrderTime() {
			return validity;
		}

		public float getLowestSellPrice() {
			return lowestSellPrice;
		}
		
		public float getAvgPrice() {
			return avgPrice;
		}
		
		public float getExecutedPrice() {
			return executedPrice;
		}

		public boolean isStopLoss() {
			return orderNo;
		}

		public String getValidity() {
			return validity2;
		}

		public long getCreateTime() {
			return createTime;
		}

		public long getUpdateTime() {
			return updateTime;
		}
		
		/**
		 * These fields back accessors with other names: market holds the stock code, quantity the
		 * market, status the quantity, priceType the status, orderDate the price type, orderTime
		 * the order date, validity the order time and validity2 the validity.
		 */
		private String market = null;
		private String quantity = null;
		private long status = 0;
		private String priceType = null;
		private String orderDate = null;
		private String orderTime = null;
		private String validity = null;
		private float price = 0;
		private float stopPrice = 0;
		private float lowestSellPrice = 0;
		private float avgPrice = 0;
		private float executedPrice = 0;
		private String validity2 = null;
		/**
		 * -1 marks a time that was never set, and it comes back as -1 after a parcel round trip.
		 */
		private long createTime = -1;
		private long updateTime = -1;
		
		public OrderRecord() {
		}
		
		/**
		 * Reads the fields in exactly the order writeToParcel writes them, so reordering one side
		 * without the other shifts every later value into the wrong field. The stop-loss flag
		 * comes back true only for byte 1.
		 */
		public OrderRecord(Parcel src) {
			orderNo = src.readByte() == 1;
			stockCode = src.readString();
			market = src.readString();
			quantity = src.readString();
			status = src.readLong();
			priceType = src.readString();
			orderDate = src.readString();
			orderTime = src.readString();
			this.validity = src.readString();
			price = src.readFloat();
			stopPrice = src.readFloat();
			lowestSellPrice = src.readFloat();
			avgPrice = src.readFloat();
			executedPrice = src.readFloat();
			validity2 = src.readString();
			createTime = src.readLong();
			updateTime = src.readLong();
		}

		@Override
		public int describeContents() {
			// 0 because no field holds a file descriptor.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The boolean goes out as a single byte, 1 or 0, which the constructor turns back into
			// true only for 1.
			dest.writeByte((byte) (orderNo ? 1 : 0));
			dest.writeString(stockCode);
			dest.writeString(market);
			dest.writeString(quantity);
			dest.writeLong(status);
			dest.writeString(priceType);
			dest.writeString(orderDate);
			dest.writeString(orderTime);
			dest.writeString(validity);;
			dest.writeFloat(price);
			dest.writeFloat(stopPrice);
			dest.writeFloat(lowestSellPrice);
			dest.writeFloat(avgPrice);
			dest.writeFloat(executedPrice);
			dest.writeString(validity2);
			dest.writeLong(createTime);
			dest.writeLong(updateTime);			
		}
		
		/**
		 * Parcelable needs this so that Parcel readers can build instances; newArray only
		 * allocates, and every slot starts null.
		 */
		public static final Parcelable.Creator<OrderRecord> CREATOR = new Parcelable.Creator<OrderRecord>() {

			@Override
			public OrderRecord createFromParcel(Parcel source) {
				return new OrderRecord(source);
			}

			@Override
			public OrderRecord[] newArray(int size) {
				return new OrderRecord[size];
			}
		};
	}
