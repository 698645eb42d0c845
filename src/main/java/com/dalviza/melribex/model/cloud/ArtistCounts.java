/*
 * Holds five optional counters (flipagrams, comments, likes, plays, reflips) and sends them
 * through an Android Parcel. Each counter is written as a presence byte, followed by a long only
 * when it is set. This keeps null apart from zero after a round trip. The Parcel constructor must
 * read the counters in the same order that writeToParcel writes them.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistCounts implements Parcelable {
    /**
     * The counters are boxed Longs, so a count that was never set stays null instead of reading as
     * 0.
     */
    private Long flipagrams;
    private Long comments;
    private Long likes;
    private Long plays;
    private Long reflips;

    public ArtistCounts() {
    }

    public Long getComments() {
        return comments;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public Long getFlipagrams() {
        return flipagrams;
    }

    public void setFlipagrams(Long flipagrams) {
        this.flipagrams = flipagrams;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public Long getPlays() {
        return plays;
    }

    public void setPlays(Long plays) {
        this.plays = plays;
    }

    public Long getReflips() {
        return reflips;
    }

    public void setReflips(Long reflips) {
        this.reflips = reflips;
    }

    /**
     * Reads flipagrams, comments, likes, plays and reflips in that order; a 0 flag byte gives
     * null, and any other flag is followed by a long.
     */
    protected ArtistCounts(Parcel in) {
        if (in.readByte() == 0) {
            flipagrams = null;
        } else {
            flipagrams = in.readLong();
        }
        if (in.readByte() == 0) {
            comments = null;
        } else {
            comments = in.readLong();
        }
        if (in.readByte() == 0) {
            likes = null;
        } else {
            likes = in.readLong();
        }
        if (in.readByte() == 0) {
            plays = null;
        } else {
            plays = in.readLong();
        }
        if (in.readByte() == 0) {
            reflips = null;
        } else {
            reflips = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, flipagrams null and comments 5 are written as 0x00, then 0x01 followed by
        // 5L; no long is written for the null counter.
        if (flipagrams == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(flipagrams);
        }
        if (comments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(comments);
        }
        if (likes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(likes);
        }
        if (plays == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(plays);
        }
        if (reflips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(reflips);
        }
    }

    /**
     * Android uses CREATOR to rebuild ArtistCounts instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArtistCounts> CREATOR = new Parcelable.Creator<ArtistCounts>() {
        @Override
        public ArtistCounts createFromParcel(Parcel in) {
            return new ArtistCounts(in);
        }

        @Override
        public ArtistCounts[] newArray(int size) {
            return new ArtistCounts[size];
        }
    };
}
