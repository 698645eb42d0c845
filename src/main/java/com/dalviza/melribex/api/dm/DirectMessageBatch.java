/*
 * A system message that bundles a list of messages with a room, under the type name MESSAGE_BATCH.
 * When parcelled, the parent's fields are written first, then the room, then a presence byte and
 * the list.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageBatch extends SystemMessage {

    private ChatRoom room;
    private List<DirectMessage> messages;

    public DirectMessageBatch() {}

    @Override
    protected String getTypeString() {
        return "MESSAGE_BATCH";
    }

    public List<DirectMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<DirectMessage> messages) {
        this.messages = messages;
    }

    public ChatRoom getRoom() {
        return room;
    }

    public void setRoom(ChatRoom room) {
        this.room = room;
    }

    /*
     * PARCELABLE
     */

    protected DirectMessageBatch(Parcel in) {
        // The parent's fields must be read first, to match the super.writeToParcel call that
        // starts writeToParcel.
        super(in);
        room = (ChatRoom) in.readValue(ChatRoom.class.getClassLoader());
        // A 0x01 byte means a list follows, and 0x00 restores null. An empty list is written as
        // 0x01 with no items, so it comes back as an empty list rather than null.
        if (in.readByte() == 0x01) {
            messages = new ArrayList<DirectMessage>();
            in.readList(messages, DirectMessage.class.getClassLoader());
        } else {
            messages = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(room);
        if (messages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(messages);
        }
    }

    public static final Parcelable.Creator<DirectMessageBatch> CREATOR = new Parcelable.Creator<DirectMessageBatch>() {
        @Override
        public DirectMessageBatch createFromParcel(Parcel in) {
            return new DirectMessageBatch(in);
        }

        @Override
        public DirectMessageBatch[] newArray(int size) {
            return new DirectMessageBatch[size];
        }
    };
}
