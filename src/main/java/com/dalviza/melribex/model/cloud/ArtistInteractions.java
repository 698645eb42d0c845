/*
 * Holds three boolean interaction flags (commented, liked, reflipped) and sends them through an
 * Android Parcel. Each flag is written as one byte, 0x01 for true and 0x00 for false, and is read
 * back in the same order.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistInteractions implements Parcelable {
    private boolean commented;
    private boolean liked;
    private boolean reflipped;

    public ArtistInteractions() {
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isReflipped() {
        return reflipped;
    }

    public void setReflipped(boolean reflipped) {
        this.reflipped = reflipped;
    }

    protected ArtistInteractions(Parcel in) {
        // Any nonzero byte reads as true; these three reads must stay in the order used by
        // writeToParcel.
        commented = in.readByte() != 0x00;
        liked = in.readByte() != 0x00;
        reflipped = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (commented ? 0x01 : 0x00));
        dest.writeByte((byte) (liked ? 0x01 : 0x00));
        dest.writeByte((byte) (reflipped ? 0x01 : 0x00));
    }

    /**
     * Android uses CREATOR to rebuild ArtistInteractions instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArtistInteractions> CREATOR = new Parcelable.Creator<ArtistInteractions>() {
        @Override
        public ArtistInteractions createFromParcel(Parcel in) {
            return new ArtistInteractions(in);
        }

        @Override
        public ArtistInteractions[] newArray(int size) {
            return new ArtistInteractions[size];
        }
    };
}
