package com.dalviza.melribex.api.dm;

import android.os.Parcel;

import com.dalviza.melribex.api.user.User;

/**
 * Base for the messages a user sent to a room (text, emoticon, melribex). The user is the sender.
 */
public abstract class UserMessage extends DirectMessage {

    private User user;

    public UserMessage() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // BEGIN Parcelable

    /**
     * Parent fields first, then the user (which may be null under writeValue).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.user);
    }

    protected UserMessage(Parcel in) {
        super(in);
        this.user = (User) in.readValue(User.class.getClassLoader());
    }

    // END Parcelable

}
