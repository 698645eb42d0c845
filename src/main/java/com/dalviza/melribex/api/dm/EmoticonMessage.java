/*
 * Carries the emoticon of a user message as a single string on top of the UserMessage fields. It
 * gives "EMOTICON" as its type and offers the emoticon itself as the preview text. It parcels the
 * value after the parent's fields.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * User message of type "EMOTICON". The value is the emoticon itself, e.g. "\u2764" for the heart.
 */
public class EmoticonMessage extends UserMessage {

    private String value;

    public EmoticonMessage() {
    }

    @Override
    protected String getTypeString() {
        // This is the only type-specific behaviour here; the rest of the message comes from
        // UserMessage.
        return "EMOTICON";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonIgnore
    @Override
    public Optional<String> getPreviewText(@NonNull Context context) {
        // The Context is not used: the preview is the raw emoticon, or empty when value is null.
        // @JsonIgnore keeps this derived value out of the JSON form.
        return Optional.ofNullable(value);
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, and the Parcel constructor calls super(in) before reading
        // value, so both sides keep the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.value);
    }

    protected EmoticonMessage(Parcel in) {
        super(in);
        this.value = in.readString();
    }

    public static final Parcelable.Creator<EmoticonMessage> CREATOR = new Parcelable.Creator<EmoticonMessage>() {
        @Override
        public EmoticonMessage createFromParcel(Parcel source) {
            return new EmoticonMessage(source);
        }

        @Override
        public EmoticonMessage[] newArray(int size) {
            return new EmoticonMessage[size];
        }
    };

    // END Parcelable

}
