/*
 * Holds one chat room: its id and name, socket and share links, activity dates, member and invite
 * lists, notification and unread flags, and newest message. It is filled through setters and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The two list getters never return null; each one replaces a
 * null list with a new empty one.
 */
package com.dalviza.melribex.api.dm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ChatRoom extends AbstractModelObject {

    private UUID                id;
    private String              name;
    private String              webSocketUri;
    private String              shareUri;
    private String              shareDeeplinkUri;

    private Date                dateCreated;
    private Date                dateLastActive;
    private Date                lastActivityDate;

    private List<User>          members;
    private List<User>          invited;

    /**
     * Starts false, so a room whose data never sets it reports notifications as off.
     */
    private boolean             notificationsEnabled = false;
    private boolean             namedByUser;
    private DirectMessage       latestMessage;
    private boolean             hasNewMessages;

    /**
     * Both lists start empty, so callers can add members or invitees through the getters right
     * away.
     */
    public ChatRoom() {
        members = new ArrayList<>();
        invited = new ArrayList<>();
    }

    @NonNull
    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Nullable
    public Date getDateLastActive() {
        return dateLastActive;
    }

    public void setDateLastActive(Date dateLastActive) {
        this.dateLastActive = dateLastActive;
    }

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    @NonNull
    public List<User> getInvited() {
        // When the field is null, for example after setInvited(null), a new empty list is stored
        // in the field and returned, so items added to the returned list stay with the room.
        return Optional.ofNullable(invited).orElseGet(() -> {
            invited = new ArrayList<>();
            return invited;
        });
    }

    public void setInvited(List<User> invited) {
        this.invited = invited;
    }

    @Nullable
    public DirectMessage getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(DirectMessage latestMessage) {
        this.latestMessage = latestMessage;
    }

    public boolean isNamedByUser() {
        return namedByUser;
    }

    public void setNamedByUser(boolean namedByUser) {
        this.namedByUser = namedByUser;
    }

    @NonNull
    public List<User> getMembers() {
        // This is the same lazy replacement as getInvited: a null members field becomes a stored
        // empty list, and later calls return that same list.
        return Optional.ofNullable(members).orElseGet(() -> {
            members = new ArrayList<>();
            return members;
        });
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getNotificationsEnabled() {
        return Optional.ofNullable(notificationsEnabled).orElse(false);
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    @NonNull
    public String getWebSocketUri() {
        return webSocketUri;
    }

    public void setWebSocketUri(String webSocketUri) {
        this.webSocketUri = webSocketUri;
    }

    @Nullable
    public String getShareUri() {
        return shareUri;
    }

    public void setShareUri(String shareUri) {
        this.shareUri = shareUri;
    }

    @Nullable
    public String getShareDeeplinkUri() {
        return shareDeeplinkUri;
    }

    public void setShareDeeplinkUri(String shareDeeplinkUri) {
        this.shareDeeplinkUri = shareDeeplinkUri;
    }

    @Nullable
    public Date getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastActivityDate(Date lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public boolean hasNewMessages() {
        return hasNewMessages;
    }

    public void setHasNewMessages(boolean hasNewMessages) {
        this.hasNewMessages = hasNewMessages;
    }

    /*
     * PARCELABLE
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one by one,
        // so adding or moving a field means changing both places together. id must be set, because
        // toString is called on it.
        dest.writeString(id.toString());
        dest.writeString(name);
        dest.writeByte(namedByUser ? (byte) 1 : (byte) 0);
        // A null date is written as -1L and read back as null. A set date is written as its
        // millisecond time: a Date of 5000 ms is written as 5000 and read back as new Date(5000).
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(lastActivityDate != null ? lastActivityDate.getTime() : -1L);
        dest.writeString(webSocketUri);
        dest.writeString(shareUri);
        dest.writeString(shareDeeplinkUri);
        dest.writeLong(dateLastActive != null ? dateLastActive.getTime() : -1L);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats only
        // 1 as true.
        dest.writeByte(notificationsEnabled ? (byte) 1 : 0);
        dest.writeByte(hasNewMessages ? (byte) 1 : 0);
        // writeValue records the kind of value along with it, so a null latestMessage is written
        // too and comes back as null.
        dest.writeValue(latestMessage);
        dest.writeTypedList(members);
        dest.writeTypedList(invited);
    }

    protected ChatRoom(Parcel in) {
        // Reading mirrors writeToParcel step for step. UUID.fromString throws if the stored id
        // text is not a valid UUID.
        id = UUID.fromString(in.readString());
        name = in.readString();
        namedByUser = in.readByte() == 1;

        long _dateCreated = in.readLong();
        dateCreated = _dateCreated != -1L ? new Date(_dateCreated) : null;

        long _lastActivityDate = in.readLong();
        lastActivityDate = _lastActivityDate != -1L ? new Date(_lastActivityDate) : null;
        webSocketUri = in.readString();
        shareUri = in.readString();
        shareDeeplinkUri = in.readString();

        long _dateLastActive = in.readLong();
        dateLastActive = _dateLastActive != -1L ? new Date(_dateLastActive) : null;
        notificationsEnabled = in.readByte() == 1;
        hasNewMessages = in.readByte() == 1;

        // The DirectMessage class loader is passed so readValue can find the concrete message
        // subclass that was written.
        latestMessage = (DirectMessage) in.readValue(DirectMessage.class.getClassLoader());

        // New lists are filled by readTypedList, which builds each User through User.CREATOR.
        members = new ArrayList<>();
        in.readTypedList(members, User.CREATOR);

        invited = new ArrayList<>();
        in.readTypedList(invited, User.CREATOR);
    }

    /**
     * Android uses CREATOR to rebuild rooms from a Parcel and to create arrays of them.
     */
    public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {
        @Override
        public ChatRoom createFromParcel(Parcel source) {
            return new ChatRoom(source);
        }

        @Override
        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };
}
