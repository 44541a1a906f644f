/*
 * Parses an incoming message of type 4002 into eight string values taken from positions 2 to 9 of
 * the fields array. The constructor passes the raw text and type to IncomingMessage and then runs
 * parseFields. Positions past 9 match no case and are ignored, while positions the array lacks
 * stay null. Its parcel methods carry no data.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class OrderSummary extends IncomingMessage {

  private String reference = null;
  private String currency = null;
  private String side = null;
  private String price = null;
  private String total = null;
  private String mode = null;
  private String note = null;
  private String tag = null;

  /**
   * These are compile-time constants usable as case labels. Reading starts at position 2, one
   * earlier than in the order detail records.
   */
  private final int referenceIndex = 2;
  private final int currencyIndex = 3;
  private final int sideIndex = 4;
  private final int priceIndex = 5;
  private final int totalIndex = 6;
  private final int modeIndex = 7;
  private final int noteIndex = 8;
  private final int tagIndex = 9;

  public OrderSummary(String newRawMessage) {
    super(newRawMessage, (short) 4002);

    // Field initializers run before this body, so the parsed values are not reset to null
    // afterwards.
    parseFields();
  }

  @Override
  protected void parseFields() {

    // Loop thru all fields
    for (int i = referenceIndex, length = fields.length; i < length; i++) {

      // Parse for specific information
      switch (i) {
        case referenceIndex:
          reference = fields[i];
          break;

        case currencyIndex:
          currency = fields[i];
          break;

        case sideIndex:
          side = fields[i];
          break;

        case priceIndex:
          price = fields[i];
          break;

        case totalIndex:
          total = fields[i];
          break;

        case modeIndex:
          mode = fields[i];
          break;

        case noteIndex:
          note = fields[i];
          break;

        case tagIndex:
          tag = fields[i];
          break;

      } // switch (i)

    } // for (int i = referenceIndex, length = fields.length; i < length; i++) {
  }

  public String getReference() {
    return reference;
  }

  public String getTotal() {
    return total;
  }

  public String getMode() {
    return mode;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes nothing, so a parcel made from this object holds none of its values.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Nothing is written to the parcel
  }

  public String getNote() {
    return note;
  }
}
