/*
 * Concrete PrintableSystemMessage with the type string SYSTEM_MESSAGE. Its parcel layout is
 * exactly the parent's, since writeToParcel and the Parcel constructor add nothing.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemTextMessage extends PrintableSystemMessage {

    public SystemTextMessage() {
    }

    @Override
    protected String getTypeString() {
        return "SYSTEM_MESSAGE";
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

    protected SystemTextMessage(Parcel in) {
        super(in);
    }

    /**
     * Creator that Parcel uses to rebuild SystemTextMessage instances through the protected
     * constructor.
     */
    public static final Parcelable.Creator<SystemTextMessage> CREATOR = new Parcelable.Creator<SystemTextMessage>() {
        @Override
        public SystemTextMessage createFromParcel(Parcel source) {
            return new SystemTextMessage(source);
        }

        @Override
        public SystemTextMessage[] newArray(int size) {
            return new SystemTextMessage[size];
        }
    };

    // END Parcelable

}
