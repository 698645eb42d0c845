package com.dalviza.melribex.api.dm;

import android.os.Parcel;

import com.dalviza.melribex.api.user.User;

/**
 * Base for the printable system messages about one user of the room (joined, left, connected,
 * disconnected, invited). Tapping one opens that user's profile.
 */
public abstract class UserSystemMessage extends PrintableSystemMessage {

    private User user;

    public UserSystemMessage() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // BEGIN Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.user);
    }

    protected UserSystemMessage(Parcel in) {
        super(in);
        this.user = (User) in.readValue(User.class.getClassLoader());
    }

    // END Parcelable

}
