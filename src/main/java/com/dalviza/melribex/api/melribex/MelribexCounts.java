/*
 * Six counters for one melribex (comments, flags, likes, plays, shares and reflips), held as boxed
 * Longs so that each can also be null. The no-argument constructor sets all six to zero, and
 * Melribex.getCounts uses it as its fallback. Setters and the parcel path can leave any counter
 * null, so callers that unbox a getter's value need to handle null.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class MelribexCounts extends AbstractModelObject implements Parcelable {
    private Long comments;
    private Long flags;
    private Long likes;
    private Long plays;
    private Long shares;
    private Long reflips;

    public MelribexCounts() {
        plays = 0L;
        likes = 0L;
        comments = 0L;
        shares = 0L;
        flags = 0L;
        reflips = 0L;
    }

    public Long getComments() {
        return comments;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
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

    public Long getShares() {
        return shares;
    }

    public void setShares(Long shares) {
        this.shares = shares;
    }

    public Long getReflips() {
        return reflips;
    }

    public void setReflips(Long reflips) {
        this.reflips = reflips;
    }

    /**
     * Reads plays, likes, comments, shares, flags, reflips. This differs from the declaration
     * order but matches writeToParcel. Each value is a presence byte followed by a long only when
     * the byte is non-zero.
     */
    protected MelribexCounts(Parcel in) {
        plays = in.readByte() == 0x00 ? null : in.readLong();
        likes = in.readByte() == 0x00 ? null : in.readLong();
        comments = in.readByte() == 0x00 ? null : in.readLong();
        shares = in.readByte() == 0x00 ? null : in.readLong();
        flags = in.readByte() == 0x00 ? null : in.readLong();
        reflips = in.readByte() == 0x00 ? null : in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter is named parcelFlags so that, inside this method, flags refers to the counter
     * field and not to Android's write flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        // A null counter writes only 0x00 with no long; otherwise the method writes 0x01 followed
        // by the value. For example, with plays null and likes 5 the parcel starts 0x00, 0x01, 5,
        // and the reader skips the long for plays because it sees 0x00.
        if (plays == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(plays);
        }
        if (likes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(likes);
        }
        if (comments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(comments);
        }
        if (shares == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(shares);
        }
        if (flags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(flags);
        }
        if (reflips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(reflips);
        }
    }

    /**
     * Android's unparceling goes through createFromParcel to the protected constructor; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<MelribexCounts> CREATOR = new Creator<MelribexCounts>() {
        @Override
        public MelribexCounts createFromParcel(Parcel in) {
            return new MelribexCounts(in);
        }

        @Override
        public MelribexCounts[] newArray(int size) {
            return new MelribexCounts[size];
        }
    };
}
