package com.dalviza.melribex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user mentioned in a media item (a tag in the photo or an "@name" in its caption). The id is
 * null when only the name is known.
 */
public class Mention implements Parcelable {

    public String id;
    public String name;

    public Mention() {
    }

    public Mention(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Mention(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Mention> CREATOR = new Creator<Mention>() {
        @Override
        public Mention createFromParcel(Parcel in) {
            return new Mention(in);
        }

        @Override
        public Mention[] newArray(int size) {
            return new Mention[size];
        }
    };
}
