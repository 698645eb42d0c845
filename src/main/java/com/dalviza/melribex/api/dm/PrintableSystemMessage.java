/*
 * Abstract base for system messages that carry RichText. It supplies their preview text and
 * parcels that text after the parent's fields. SystemTextMessage builds on it with only a type
 * string and a creator.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class PrintableSystemMessage extends SystemMessage {

    private RichText message;

    public PrintableSystemMessage() {
    }

    @NonNull
    public RichText getMessage() {
        return message;
    }

    public void setMessage(RichText message) {
        this.message = message;
    }

    @JsonIgnore
    @Override
    public Optional<String> getPreviewText(@NonNull Context context) {
        // The preview is the RichText's text, or empty when no message has been set.
        return Optional.ofNullable(message).map(RichText::getText);
    }

    // BEGIN Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.message);
    }

    /**
     * Reads the message with readValue from the slot writeToParcel filled with writeValue, right
     * after the parent's data.
     */
    protected PrintableSystemMessage(Parcel in) {
        super(in);
        this.message = (RichText)in.readValue(User.class.getClassLoader());
    }

    // END Parcelable

}
