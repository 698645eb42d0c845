/*
 * Extends UserMessage with a referenced Melribex and a deleted flag. Its preview line uses one
 * wording for the current user and another that names the sender. Parcelable support appends these
 * two fields after the parent's data.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * User message of type "MELRIBEX". The melribex may be null, and the deleted flag defaults to
 * false.
 */
public class MelribexMessage extends UserMessage {

    private Melribex melribex;
    private boolean melribexDeleted = false;

    /**
     * Type label this subclass supplies in place of the parent's.
     */
    @Override
    protected String getTypeString() {
        return "MELRIBEX";
    }

    @Nullable
    public Melribex getMelribex() {
        return melribex;
    }

    public void setMelribex(Melribex melribex) {
        this.melribex = melribex;
    }

    public boolean isMelribexDeleted() {
        return melribexDeleted;
    }

    public void setMelribexDeleted(boolean melribexDeleted) {
        this.melribexDeleted = melribexDeleted;
    }

    /**
     * Returns empty when the message has no user. For the current user, the fixed resource string
     * is used; otherwise the sender's display name is formatted into the second resource string.
     */
    @JsonIgnore
    @Override
    public Optional<String> getPreviewText(@NonNull Context context) {
        User user = getUser();
        if (user == null) {
            return Optional.empty();
        }
        if (Users.isCurrentUser(user)) {
            return Optional.of(context.getResources().getString(R.string.fg_string_you_sent_a_melribex));
        } else {
            String displayName = Users.getDisplayName(user);
            return Optional.of(context.getResources()
                    .getString(R.string.fg_string_user_sent_a_melribex, displayName));
        }
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: parent fields, then melribex (which may be
     * null under writeValue), then the flag as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.melribex);
        dest.writeByte(this.melribexDeleted ? (byte) 1 : (byte) 0);
    }

    public MelribexMessage() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; any byte other than 1 gives a false
     * flag.
     */
    protected MelribexMessage(Parcel in) {
        super(in);
        // readValue uses Melribex's class loader to rebuild what writeValue stored, which can be
        // null.
        this.melribex = (Melribex)in.readValue(Melribex.class.getClassLoader());
        this.melribexDeleted = (in.readByte() == 1);
    }

    /**
     * Parcel rebuilds MelribexMessage instances through this creator, which defers to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MelribexMessage> CREATOR = new Parcelable.Creator<MelribexMessage>() {
        @Override
        public MelribexMessage createFromParcel(Parcel source) {
            return new MelribexMessage(source);
        }

        @Override
        public MelribexMessage[] newArray(int size) {
            return new MelribexMessage[size];
        }
    };

    // END Parcelable

}
