/*
 * Holds three mutable flags, commented, liked and reflipped, and passes them through an Android
 * Parcel. writeToParcel stores each flag as one byte, 1 for true and 0 for false. The parcel
 * constructor reads the three bytes back in the same order. CREATOR routes Android's unparceling
 * to that constructor, and a new instance starts with all three flags false.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class ArtistInteractions extends AbstractModelObject implements Parcelable {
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

    /**
     * The bytes carry no names, so the read order must match writeToParcel's write order; changing
     * one side alone would swap flags. Any non-zero byte reads as true.
     */
    protected ArtistInteractions(Parcel in) {
        this.commented = in.readByte() != 0;
        this.liked = in.readByte() != 0;
        this.reflipped = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.commented ? 1 : 0));
        dest.writeByte((byte) (this.liked ? 1 : 0));
        dest.writeByte((byte) (this.reflipped ? 1 : 0));
    }

    public static final Creator<ArtistInteractions> CREATOR = new Creator<ArtistInteractions>() {
        @Override
        public ArtistInteractions createFromParcel(Parcel source) {
            return new ArtistInteractions(source);
        }

        @Override
        public ArtistInteractions[] newArray(int size) {
            return new ArtistInteractions[size];
        }
    };
}
