package com.dalviza.melribex.api.dm;

import android.os.Parcel;

/**
 * Base for the messages the server sends about a room (joins, leaves, deletions, batches) rather
 * than a user. It adds no fields; subclasses give the type string.
 */
public abstract class SystemMessage extends DirectMessage {

    public SystemMessage() {
    }

    // BEGIN Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SystemMessage(Parcel in) {
        super(in);
    }

    // END Parcelable

}
