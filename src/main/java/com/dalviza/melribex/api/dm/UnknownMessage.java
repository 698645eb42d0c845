/*
 * SystemMessage subclass with the type string UNKNOWN_MESSAGE and no fields of its own, so it
 * parcels only what SystemMessage writes.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

public class UnknownMessage extends SystemMessage {

    public UnknownMessage() {
    }

    @Override
    protected String getTypeString() {
        return "UNKNOWN_MESSAGE";
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected UnknownMessage(Parcel in) {
        super(in);
    }

    /**
     * Creator that Parcel uses to rebuild UnknownMessage instances through the protected
     * constructor.
     */
    public static final Parcelable.Creator<UnknownMessage> CREATOR = new Parcelable.Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel source) {
            return new UnknownMessage(source);
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };

    // END Parcelable

}
