/*
 * Parses reply 4602, keeping field 3 as the token, and supports a Parcelable round trip.
 * writeToParcel writes the raw message and then the token. The private Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class TokenResponse extends IncomingMessage implements Parcelable {

    private String token = null;

    public static final Parcelable.Creator<TokenResponse> CREATOR = new Parcelable.Creator<TokenResponse>() {
        public TokenResponse createFromParcel(Parcel in) {
            return new TokenResponse(in);
        }

        public TokenResponse[] newArray(int size) {
            return new TokenResponse[size];
        }
    };

    /**
     * Unlike the String constructor, this path does not call parseFields.
     */
    private TokenResponse(Parcel in) {
        super(in.readString(), (short) 4602);
        // The token is read with readString, so a null token, written as "", comes back as ""
        // rather than null.
        this.token = in.readString();
    }

    public TokenResponse(String message) {
        super(message, (short) 4602);
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            // A message with fewer than four fields leaves the token null.
            this.token = fields[3];
        } catch (Exception e) {
        }
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw message goes first because the Parcel constructor hands the first string to the
        // superclass.
        dest.writeString(this.rawMessage);
        if (this.token != null) {
            dest.writeString(this.token);
        } else {
            dest.writeString("");
        }
    }
}
