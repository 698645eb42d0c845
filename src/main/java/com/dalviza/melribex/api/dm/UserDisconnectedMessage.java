package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printable system message of type "USER_DISCONNECTED": the user went offline in the room. The text comes from the server.
 */
public class UserDisconnectedMessage extends UserSystemMessage {

    public UserDisconnectedMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_DISCONNECTED";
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

    protected UserDisconnectedMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UserDisconnectedMessage> CREATOR = new Parcelable.Creator<UserDisconnectedMessage>() {
        @Override
        public UserDisconnectedMessage createFromParcel(Parcel source) {
            return new UserDisconnectedMessage(source);
        }

        @Override
        public UserDisconnectedMessage[] newArray(int size) {
            return new UserDisconnectedMessage[size];
        }
    };

    // END Parcelable

}
