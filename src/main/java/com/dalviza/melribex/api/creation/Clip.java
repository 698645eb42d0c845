/*
 * Holds a clip's optional start value and carries it across Android Parcels. A presence byte is
 * written before the long so that a null start survives the round trip. The Parcel constructor
 * reads back exactly what writeToParcel writes, in the same order.
 */
package com.dalviza.melribex.api.creation;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

import java.util.List;

/**
 * Model object representing a clip in a user's <em>creation</em>.
 */
public class Clip extends AbstractModelObject {
    public static long DEFAULT_CLIP_LENGTH_MILLIS=1000;
    private Long start;

    public Clip() {

    }

    public Clip(Long start) {
        this.start = start;
    }
    public Clip(Clip other) {
        this(other.start);
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    /**
     * Returns the number of clips as the duration, so a list of three clips yields 3; a null list
     * throws NullPointerException.
     */
    public static int toDurationSeconds(List<Clip> clips) {
        return clips.size();
    }


    protected Clip(Parcel in) {
        // A 0x00 flag means the start was null and no long follows; any other byte means the next
        // long is the start.
        start = in.readByte() == 0x00 ? null : in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte keeps null distinct from every real start value, which a bare long could
        // not do.
        if (start == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(start);
        }
    }

    /**
     * Android uses this to rebuild clips from a Parcel through the protected constructor, and to
     * size typed arrays.
     */
    public static final Parcelable.Creator<Clip> CREATOR = new Parcelable.Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        @Override
        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };
}
