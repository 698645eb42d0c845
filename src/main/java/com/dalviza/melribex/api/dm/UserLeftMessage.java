package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printable system message of type "USER_LEFT": the user left the room. The text comes from the server.
 */
public class UserLeftMessage extends UserSystemMessage {

    public UserLeftMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_LEFT";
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

    protected UserLeftMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UserLeftMessage> CREATOR = new Parcelable.Creator<UserLeftMessage>() {
        @Override
        public UserLeftMessage createFromParcel(Parcel source) {
            return new UserLeftMessage(source);
        }

        @Override
        public UserLeftMessage[] newArray(int size) {
            return new UserLeftMessage[size];
        }
    };

    // END Parcelable

}
