/*
 * Holds the text of one tag of a melribex and passes it through Jackson and Parcels as a single
 * string.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * A tag of a melribex, shown after "Tagged" below the caption.
 */
public class Tag extends AbstractModelObject {
    private String text;

    public Tag() {
    }

    /**
     * Reads the one string that writeToParcel writes, so a null text comes back as null.
     */
    protected Tag(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The tag's text, as the tag lists show it.
     */
    @Override
    public String toString() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds just the text string, which matches what the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
