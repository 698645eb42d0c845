/*
 * A system message that carries only the id of a deleted message and is tagged Ephemeral. It
 * parcels that id as a string after the parent's data.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.UUID;

public class MessageDeletedMessage extends SystemMessage implements Ephemeral {

    private UUID deletedMessageId;

    public MessageDeletedMessage() {
    }

    @Override
    protected String getTypeString() {
        // Type label for this message kind.
        return "MESSAGE_DELETED";
    }

    @NonNull
    public UUID getDeletedMessageId() {
        return deletedMessageId;
    }

    public void setDeletedMessageId(@NonNull UUID deletedMessageId) {
        this.deletedMessageId = deletedMessageId;
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * deletedMessageId must be set before writing, since toString is called on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.deletedMessageId.toString());
    }

    /**
     * Reads the id string from the slot writeToParcel filled; a malformed string makes
     * UUID.fromString throw.
     */
    protected MessageDeletedMessage(Parcel in) {
        super(in);
        this.deletedMessageId = UUID.fromString(in.readString());
    }

    public static final Parcelable.Creator<MessageDeletedMessage> CREATOR = new Parcelable.Creator<MessageDeletedMessage>() {
        @Override
        public MessageDeletedMessage createFromParcel(Parcel source) {
            return new MessageDeletedMessage(source);
        }

        @Override
        public MessageDeletedMessage[] newArray(int size) {
            return new MessageDeletedMessage[size];
        }
    };

    // END Parcelable

}
