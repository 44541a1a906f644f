/*
 * Turns one raw incoming message of type 4221 into an order record that can also travel between
 * Android components as a Parcelable. The constructor passes the raw text and type to
 * IncomingMessage, clears every field, then calls parseFields. parseFields walks the fields array
 * from position 3 and copies each position into its matching field, turning the three flag
 * positions into booleans. writeToParcel and the private Parcel constructor must agree on one
 * fixed order of strings, and CREATOR is the hook Android uses to rebuild an instance from that
 * order. Callers read the parsed values through plain getters.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class OrderDetail extends IncomingMessage implements Parcelable {

  /**
   * Values are kept as the message's text, so numbers such as price and quantity are never parsed
   * here and their formatting passes through unchanged.
   */
  private String code;
  private String exchange;
  private String symbol;
  private String name;
  private String price;
  /**
   * True only when the source value is exactly "Buy"; "buy", "Sell" or a missing position all
   * leave it false.
   */
  private boolean buy;
  private String quantity;
  private String market;
  private String lot;
  private String time;
  private String expiry;
  private String duration;
  private String orderType;
  private String channel;
  private String status;
  /**
   * Only an exact "Y" makes this true; "y", "N" or a missing position leave it false.
   */
  private boolean enabled;
  private String account;
  private String currency;
  private String remark;
  private String reference;
  private String clientRef;
  private String note;
  /**
   * Follows the same rule as enabled: only "Y" gives true.
   */
  private boolean confirmed;
  private String open;
  private String previousClose;
  private String bid;
  private String ask;
  private String last;
  private String high;
  private String low;
  private String close;
  private String amount;
  private String tickSize;
  private String extra;

  /**
   * Positions of each value in the fields array. Each is a final int set from a constant, so it is
   * a compile-time constant, and that is what lets parseFields use it as a case label. This class
   * reads nothing from positions 0 to 2.
   */
  private final int codeIndex = 3;
  private final int exchangeIndex = 4;
  private final int symbolIndex = 5;
  private final int nameIndex = 6;
  private final int priceIndex = 7;
  private final int buyIndex = 8;
  private final int quantityIndex = 9;
  private final int marketIndex = 10;
  private final int lotIndex = 11;
  private final int timeIndex = 12;
  private final int expiryIndex = 13;
  private final int durationIndex = 14;
  private final int orderTypeIndex = 15;
  private final int channelIndex = 16;
  private final int statusIndex = 17;
  private final int enabledIndex = 18;
  private final int accountIndex = 19;
  private final int currencyIndex = 20;
  private final int remarkIndex = 21;
  private final int referenceIndex = 22;
  private final int clientRefIndex = 23;
  private final int noteIndex = 24;
  private final int confirmedIndex = 25;
  private final int openIndex = 26;
  private final int previousCloseIndex = 27;
  private final int bidIndex = 28;
  private final int askIndex = 29;
  private final int lastIndex = 30;
  private final int highIndex = 31;
  private final int lowIndex = 32;
  private final int closeIndex = 33;
  private final int amountIndex = 34;
  private final int tickSizeIndex = 35;
  private final int extraIndex = 36;

  /**
   * Because every field is cleared before parsing, a short message leaves each value past its last
   * position at null or false. For example, a fields array of 10 entries fills code through
   * quantity (positions 3 to 9) and leaves market onward null.
   */
  public OrderDetail(String newRawMessage) {
    // The Parcel constructor passes the same type number, so both ways of building an object set
    // up the base part alike.
    super(newRawMessage, (short) 4221);
    
    code = null;
    exchange = null;
    symbol = null;
    name = null;
    price = null;
    buy = false;
    quantity = null;
    market = null;
    lot = null;
    time = null;
    expiry = null;
    duration = null;
    orderType = null;
    channel = null;
    status = null;
    enabled = false;
    account = null;
    currency = null;
    remark = null;
    reference = null;
    clientRef = null;
    note = null;
    confirmed = false;
    open = null;
    previousClose = null;
    bid = null;
    ask = null;
    last = null;
    high = null;
    low = null;
    close = null;
    amount = null;
    tickSize = null;
    extra = null;

    // Must come after the resets above, or those assignments would overwrite the parsed values.
    parseFields();
  }

  /**
   * The loop runs from codeIndex up to fields.length. A message with fewer than 37 entries fills
   * only the leading fields, and entries past position 36 match no case and are skipped. The
   * method reads fields and never changes it.
   */
  @Override
  protected void parseFields() {

    // Loop thru all fields
    for (int i = codeIndex, length = fields.length; i < length; i++) {

      // Parse for specific information
      switch (i) {
        case codeIndex:
          code = fields[i];
          break;

        case exchangeIndex:
          exchange = fields[i];
          break;

        case symbolIndex:
          symbol = fields[i];
          break;

        case nameIndex:
          name = fields[i];
          break;

        case priceIndex:
          price = fields[i];
          break;

        case buyIndex:
          // The compare is exact and case-sensitive. Because the literal is the receiver, a null
          // entry gives false rather than throwing.
          buy = ("Buy".equals(fields[i]));
          break;

        case quantityIndex:
          quantity = fields[i];
          break;

        case marketIndex:
          market = fields[i];
          break;

        case lotIndex:
          lot = fields[i];
          break;

        case timeIndex:
          time = fields[i];
          break;

        case expiryIndex:
          expiry = fields[i];
          break;

        case durationIndex:
          duration = fields[i];
          break;

        case orderTypeIndex:
          orderType = fields[i];
          break;

        case channelIndex:
          channel = fields[i];
          break;

        case statusIndex:
          status = fields[i];
          break;

        case enabledIndex:
          enabled = ("Y".equals(fields[i]));
          break;

        case accountIndex:
          account = fields[i];
          break;

        case currencyIndex:
          currency = fields[i];
          break;

        case remarkIndex:
          remark = fields[i];
          // A remark spelled "null" in any letter case, such as "NULL", becomes an empty string. A
          // real null entry stays null because equalsIgnoreCase(null) returns false.
          if ("null".equalsIgnoreCase(remark))
            remark = "";
          break;

        case referenceIndex:
          reference = fields[i];
          break;

        case clientRefIndex:
          clientRef = fields[i];
          break;

        case noteIndex:
          note = fields[i];
          break;

        case confirmedIndex:
          confirmed = ("Y".equals(fields[i]));
          break;

        case openIndex:
          open = fields[i];
          break;

        case previousCloseIndex:
          previousClose = fields[i];
          break;

        case bidIndex:
          bid = fields[i];
          break;

        case askIndex:
          ask = fields[i];
          break;

        case lastIndex:
          last = fields[i];
          break;

        case highIndex:
          high = fields[i];
          break;

        case lowIndex:
          low = fields[i];
          break;

        case closeIndex:
          close = fields[i];
          break;

        case amountIndex:
          amount = fields[i];
          break;

        case tickSizeIndex:
          tickSize = fields[i];
          break;

        case extraIndex:
          extra = fields[i];
          break;

      } // switch (i)

    } // for (int i = codeIndex, length = fields.length; i < length; i++) {
  }

  public String getSymbol() {
    return symbol;
  }

  public String getPrice() {
    return price;
  }

  public String getAccount() {
    return account;
  }

  /**
   * Returns 0 because the parcel holds only strings and no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads strings in exactly the order writeToParcel writes them: the raw message first, for the
   * base class, then 32 values. Adding, dropping or moving a value on one side without the other
   * shifts every later field. A value that was null before parceling comes back as an empty
   * string, because writeToParcel writes "" in its place.
   */
  private OrderDetail(Parcel in) {
    super(in.readString(), (short) 4221);
    code = in.readString();
    exchange = in.readString();
    symbol = in.readString();
    name = in.readString();
    price = in.readString();
    // Reverses the "Buy"/"Sell" encoding; any other text reads back as false.
    buy = "Buy".equals(in.readString());
    quantity = in.readString();
    market = in.readString();
    lot = in.readString();
    time = in.readString();
    expiry = in.readString();
    duration = in.readString();
    orderType = in.readString();
    channel = in.readString();
    status = in.readString();
    enabled = "Y".equals(in.readString());
    account = in.readString();
    currency = in.readString();
    remark = in.readString();
    reference = in.readString();
    clientRef = in.readString();
    note = in.readString();
    confirmed = "Y".equals(in.readString());
    open = in.readString();
    previousClose = in.readString();
    bid = in.readString();
    ask = in.readString();
    last = in.readString();
    high = in.readString();
    low = in.readString();
    close = in.readString();
    amount = in.readString();
  }

  /**
   * Each nullable string is written as "" when null, so the reader never receives null for these
   * positions. The three booleans are written as text ("Buy" or "Sell", and "Y" or "N"), matching
   * exactly what the private constructor tests for.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written first because the private constructor has to read it before anything else in order
    // to call super.
    dest.writeString(rawMessage);
    if (code != null)
      dest.writeString(code);
    else
      dest.writeString("");
    if (exchange != null)
      dest.writeString(exchange);
    else
      dest.writeString("");
    if (symbol != null)
      dest.writeString(symbol);
    else
      dest.writeString("");
    if (name != null)
      dest.writeString(name);
    else
      dest.writeString("");
    if (price != null)
      dest.writeString(price);
    else
      dest.writeString("");
    dest.writeString(buy ? "Buy" : "Sell");
    if (quantity != null)
      dest.writeString(quantity);
    else
      dest.writeString("");
    if (market != null)
      dest.writeString(market);
    else
      dest.writeString("");
    if (lot != null)
      dest.writeString(lot);
    else
      dest.writeString("");
    if (time != null)
      dest.writeString(time);
    else
      dest.writeString("");
    if (expiry != null)
      dest.writeString(expiry);
    else
      dest.writeString("");
    if (duration != null)
      dest.writeString(duration);
    else
      dest.writeString("");
    if (orderType != null)
      dest.writeString(orderType);
    else
      dest.writeString("");
    if (channel != null)
      dest.writeString(channel);
    else
      dest.writeString("");
    if (status != null)
      dest.writeString(status);
    else
      dest.writeString("");
    dest.writeString(enabled ? "Y" : "N");
    if (account != null)
      dest.writeString(account);
    else
      dest.writeString("");
    if (currency != null)
      dest.writeString(currency);
    else
      dest.writeString("");
    if (remark != null)
      dest.writeString(remark);
    else
      dest.writeString("");
    if (reference != null)
      dest.writeString(reference);
    else
      dest.writeString("");
    if (clientRef != null)
      dest.writeString(clientRef);
    else
      dest.writeString("");
    if (note != null)
      dest.writeString(note);
    else
      dest.writeString("");
    dest.writeString(confirmed ? "Y" : "N");
    if (open != null)
      dest.writeString(open);
    else
      dest.writeString("");
    if (previousClose != null)
      dest.writeString(previousClose);
    else
      dest.writeString("");
    if (bid != null)
      dest.writeString(bid);
    else
      dest.writeString("");
    if (ask != null)
      dest.writeString(ask);
    else
      dest.writeString("");
    if (last != null)
      dest.writeString(last);
    else
      dest.writeString("");
    if (high != null)
      dest.writeString(high);
    else
      dest.writeString("");
    if (low != null)
      dest.writeString(low);
    else
      dest.writeString("");
    if (close != null)
      dest.writeString(close);
    else
      dest.writeString("");
    if (amount != null)
      dest.writeString(amount);
    else
      dest.writeString("");
  }

  /**
   * Android finds this static field by name when it rebuilds OrderDetail objects. createFromParcel
   * delegates to the private constructor, and newArray only allocates an array of nulls.
   */
  public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
    @Override
    public OrderDetail createFromParcel(Parcel in) {
      return new OrderDetail(in);
    }

    @Override
    public OrderDetail[] newArray(int size) {
      return new OrderDetail[size];
    }
  };

  public String getCurrency() {
    return currency;
  }

  public String getName() {
    return name;
  }

  public boolean isBuy() {
    return buy;
  }

  public String getQuantity() {
    return quantity;
  }

  public String getExpiry() {
    return expiry;
  }

  public String getDuration() {
    return duration;
  }

  public String getOrderType() {
    return orderType;
  }

  public String getStatus() {
    return status;
  }

  public String getRemark() {
    return remark;
  }

  /**
   * The short-circuit order matters: a null or empty amount returns false before Float.valueOf
   * runs. "12.5" gives true, while "0" and "-3" give false. Text that is not a number, such as
   * "N/A", makes Float.valueOf throw NumberFormatException out of this method.
   */
  public boolean hasAmount() {
    return (amount != null && amount.length() > 0 && Float.valueOf(amount) > 0);
  }

  public String getBid() {
    return bid;
  }

  public String getAsk() {
    return ask;
  }

  public String getLast() {
    return last;
  }

  public String getHigh() {
    return high;
  }

  public String getLow() {
    return low;
  }

  public String getClose() {
    return close;
  }

  public String getAmount() {
    return amount;
  }
}
