/*
 * Holds an immutable snapshot of what a new direct message is aimed at: an optional existing chat
 * room, chosen users and contacts, a post-to-profile flag and a search counter. The public
 * constructors chain down to the Optional one, which turns null lists into empty unmodifiable
 * lists, and the query methods read those lists without null checks. The class is Parcelable.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order for an
 * instance to survive a Bundle.
 */
package com.dalviza.melribex.dm.create;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionState extends AbstractModelObject {

    @NonNull public final Optional<ChatRoom> room;
    @NonNull public final List<User> users;
    @NonNull public final List<Contact> contacts;
    public final boolean postToProfile;
    public final int searchCounter;

    public SelectionState(ChatRoom room) {
            // Takes the room's members as the users, with no contacts, no profile post and a zero
            // counter; room must not be null here because getMembers is called on it.
            this(room, room.getMembers(), null, false, 0);
    }

    public SelectionState(ChatRoom room, List<User> users, List<Contact> contacts, boolean postToProfile, int searchCounter) {
        this(Optional.ofNullable(room), users, contacts, postToProfile, searchCounter);
    }

    public SelectionState(Optional<ChatRoom> room, List<User> users, List<Contact> contacts, boolean postToProfile,
            int searchCounter) {
        this.room = room;
        // A null list becomes an empty one, and the unmodifiableList wrapper stops callers from
        // changing the lists through these public fields.
        this.users = Collections.unmodifiableList(Optional.ofNullable(users).orElseGet(() -> {
            return Collections.emptyList();
        }));
        this.contacts = Collections.unmodifiableList(Optional.ofNullable(contacts).orElseGet(() -> {
            return Collections.emptyList();
        }));
        this.postToProfile = postToProfile;
        this.searchCounter = searchCounter;
    }

    public boolean hasRoom() {
        return room.isPresent();
    }

    public boolean hasUsers() {
        return !users.isEmpty();
    }

    public boolean hasContacts() {
        return !contacts.isEmpty();
    }

    public boolean hasUsersOrContacts() {
        return hasUsers() || hasContacts();
    }

    public int totalUsersAndContacts() {
        // Counts entries, not distinct people: 2 users and 3 contacts give 5.
        return users.size() + contacts.size();
    }

    public List<String> userIds() {
        return Stream.of(users).map(User::getId).collect(Collectors.toList());
    }

    public List<String> contactDisplayNames() {
        // Contacts without a display name are dropped, so 3 contacts of which one has no name
        // yield 2 names.
        return Stream.of(contacts).map(Contact::displayName)
                .filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with the value, so an empty room written as null reads
        // back as null and becomes Optional.empty again.
        dest.writeValue(room.orElse(null));
        // Each list is preceded by a presence byte, 0x01 followed by the list or 0x00 alone; the
        // Parcel constructor reads the same byte to decide whether a list follows.
        if (users == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(users);
        }
        if (contacts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(contacts);
        }
        dest.writeByte((byte) (postToProfile ? 0x01 : 0x00));
        dest.writeInt(searchCounter);
    }

    protected SelectionState(Parcel in) {
        room = Optional.ofNullable((ChatRoom) in.readValue(ChatRoom.class.getClassLoader()));
        if (in.readByte() == 0x01) {
            users = new ArrayList<User>();
            in.readList(users, User.class.getClassLoader());
        } else {
            users = null;
        }
        if (in.readByte() == 0x01) {
            contacts = new ArrayList<Contact>();
            in.readList(contacts, Contact.class.getClassLoader());
        } else {
            contacts = null;
        }
        postToProfile = in.readByte() != 0x00;
        searchCounter = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<SelectionState> CREATOR = new Parcelable.Creator<SelectionState>() {
        @Override
        public SelectionState createFromParcel(Parcel in) {
            return new SelectionState(in);
        }

        @Override
        public SelectionState[] newArray(int size) {
            return new SelectionState[size];
        }
    };
}
