/*
 * Carries a user's text message as RichText on top of the UserMessage fields, with "USER_MESSAGE"
 * as its type. Its preview is only the plain text of the RichText. It parcels the message after
 * the parent's fields and reads it back in the same order.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.RichText;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * User message of type "USER_MESSAGE": a text, with its hashtags, mentions and links.
 */
public class UserTextMessage extends UserMessage {

    private RichText message;

    public UserTextMessage() {
    }

    @Override
    protected String getTypeString() {
        return "USER_MESSAGE";
    }

    public RichText getMessage() {
        return message;
    }

    public void setMessage(RichText message) {
        this.message = message;
    }

    /**
     * The plain text of the message; empty when it has none.
     */
    @JsonIgnore
    @Override
    public Optional<String> getPreviewText(@NonNull Context context) {
        // Two cases give an empty preview: a null message, and a message whose getText returns
        // null, since map wraps the result as nullable. The Context is not used.
        return Optional.ofNullable(message).map(RichText::getText);
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields first; the Parcel constructor reads super(in) before the message, so the
        // two sides stay aligned.
        super.writeToParcel(dest, flags);
        // writeValue writes a type tag before the value, so a null message is allowed and is read
        // back as null.
        dest.writeValue(this.message);
    }

    protected UserTextMessage(Parcel in) {
        super(in);
        // readValue needs RichText's class loader to find how to rebuild the object written by
        // writeValue.
        this.message = (RichText) in.readValue(RichText.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserTextMessage> CREATOR = new Parcelable.Creator<UserTextMessage>() {
        @Override
        public UserTextMessage createFromParcel(Parcel source) {
            return new UserTextMessage(source);
        }

        @Override
        public UserTextMessage[] newArray(int size) {
            return new UserTextMessage[size];
        }
    };

    // END Parcelable

}
