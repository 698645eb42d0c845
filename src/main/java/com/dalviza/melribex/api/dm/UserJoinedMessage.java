package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printable system message of type "USER_JOINED": the user joined the room. The text comes from the server.
 */
public class UserJoinedMessage extends UserSystemMessage {

    public UserJoinedMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_JOINED";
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

    protected UserJoinedMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UserJoinedMessage> CREATOR = new Parcelable.Creator<UserJoinedMessage>() {
        @Override
        public UserJoinedMessage createFromParcel(Parcel source) {
            return new UserJoinedMessage(source);
        }

        @Override
        public UserJoinedMessage[] newArray(int size) {
            return new UserJoinedMessage[size];
        }
    };

    // END Parcelable

}
