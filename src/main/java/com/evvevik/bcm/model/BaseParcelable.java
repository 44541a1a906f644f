/*
 * Abstract Parcelable base that shares one parcel-reading helper with its subclasses.
 */
package com.evvevik.bcm.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {


    /**
     * Reads the next string and returns null for both null and "", so "EUR" stays "EUR" but ""
     * becomes null.
     */
    protected String readOptionalString(Parcel parcel) {
        final String value = parcel.readString();
        return (value != null && value.length() > 0) ? value : null;
    }


}
