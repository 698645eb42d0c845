/*
 * Describes an invitation into a chat room: the room, who sent it, when it was sent, and who was
 * invited. It is filled through setters and can give the inviter's display name for showing. It is
 * parcelled with writeValue and readValue for the room and both users, and with a long for the
 * date, where -1 marks a missing date.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class ChatRoomInvite extends AbstractModelObject {

    private ChatRoom room;
    private User invitedByUser;
    private Date dateInvited;
    private User user;

    public ChatRoomInvite() {}

    /**
     * JsonIgnore keeps this out of JSON. The result is empty when invitedByUser is null; otherwise
     * it holds what Users.getDisplayName returns for the inviter.
     */
    @JsonIgnore
    @NonNull
    public Optional<String> displayName() {
        return Optional.ofNullable(invitedByUser).map(invitedUser -> Users.getDisplayName(invitedUser));
    }

    @NonNull
    public ChatRoom getRoom() {
        return room;
    }

    public void setRoom(ChatRoom room) {
        this.room = room;
    }

    @NonNull
    public User getInvitedByUser() {
        return invitedByUser;
    }

    public void setInvitedByUser(User invitedByUser) {
        this.invitedByUser = invitedByUser;
    }

    @NonNull
    public Date getDateInvited() {
        return dateInvited;
    }

    public void setDateInvited(Date dateInvited) {
        this.dateInvited = dateInvited;
    }

    @NonNull
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /*
     * PARCELABLE
     */

    protected ChatRoomInvite(Parcel in) {
        // Fields are read in the order writeToParcel writes them: room, inviter, date, invited
        // user. Each object comes back through readValue with its class loader, and null objects
        // stay null.
        room = (ChatRoom) in.readValue(ChatRoom.class.getClassLoader());
        invitedByUser = (User) in.readValue(User.class.getClassLoader());

        long _dateInvited = in.readLong();
        // -1 marks a missing date, so a null dateInvited comes back from a round trip as null.
        dateInvited = _dateInvited != -1 ? new Date(_dateInvited) : null;
        user = (User) in.readValue(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(room);
        dest.writeValue(invitedByUser);
        dest.writeLong(dateInvited != null ? dateInvited.getTime() : -1);
        dest.writeValue(user);
    }

    public static final Parcelable.Creator<ChatRoomInvite> CREATOR = new Parcelable.Creator<ChatRoomInvite>() {
        @Override
        public ChatRoomInvite createFromParcel(Parcel source) {
            return new ChatRoomInvite(source);
        }

        @Override
        public ChatRoomInvite[] newArray(int size) {
            return new ChatRoomInvite[size];
        }
    };
}
