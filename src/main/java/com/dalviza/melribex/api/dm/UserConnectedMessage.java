package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printable system message of type "USER_CONNECTED": the user came online in the room. The text comes from the server.
 */
public class UserConnectedMessage extends UserSystemMessage {

    public UserConnectedMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_CONNECTED";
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

    protected UserConnectedMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UserConnectedMessage> CREATOR = new Parcelable.Creator<UserConnectedMessage>() {
        @Override
        public UserConnectedMessage createFromParcel(Parcel source) {
            return new UserConnectedMessage(source);
        }

        @Override
        public UserConnectedMessage[] newArray(int size) {
            return new UserConnectedMessage[size];
        }
    };

    // END Parcelable

}
