package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Printable system message of type "USER_INVITED": the user was invited to the room. The text comes from the server.
 */
public class UserInvitedMessage extends UserSystemMessage {

    public UserInvitedMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_INVITED";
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

    protected UserInvitedMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UserInvitedMessage> CREATOR = new Parcelable.Creator<UserInvitedMessage>() {
        @Override
        public UserInvitedMessage createFromParcel(Parcel source) {
            return new UserInvitedMessage(source);
        }

        @Override
        public UserInvitedMessage[] newArray(int size) {
            return new UserInvitedMessage[size];
        }
    };

    // END Parcelable

}
