/*
 * Carries eight optional per-user counts from the cloud model and passes them between Android
 * components as a Parcelable. Every count is a boxed Long, so an absent value stays null instead
 * of becoming zero. writeToParcel writes the fields in a fixed order, each as a presence byte
 * followed by the value when present. The protected Parcel constructor reads them back in that
 * same order, and CREATOR is the entry point Android uses to call that constructor.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCounts implements Parcelable {

    /**
     * Boxed Long, like every count here, so null means the count was not supplied; getters can
     * therefore return null, and callers that unbox the value must check for null first.
     */
    private Long flipagrams;

    private Long hiddenFlipagrams;

    private Long followers;

    private Long followings;

    private Long likesMade;

    private Long commentsMade;

    private Long flags;

    private Long reflips;

    public UserCounts() {
    }

    public Long getReflips() {
        return reflips;
    }

    public void setReflips(Long reflips) {
        this.reflips = reflips;
    }

    public Long getFlipagrams() {
        return flipagrams;
    }

    public void setFlipagrams(Long flipagrams) {
        this.flipagrams = flipagrams;
    }

    public Long getFollowers() {
        return followers;
    }

    public void setFollowers(Long followers) {
        this.followers = followers;
    }

    public Long getFollowings() {
        return followings;
    }

    public void setFollowings(Long followings) {
        this.followings = followings;
    }

    public Long getLikesMade() {
        return likesMade;
    }

    public void setLikesMade(Long likesMade) {
        this.likesMade = likesMade;
    }

    public Long getCommentsMade() {
        return commentsMade;
    }

    public void setCommentsMade(Long commentsMade) {
        this.commentsMade = commentsMade;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public Long getHiddenFlipagrams() {
        return hiddenFlipagrams;
    }

    public void setHiddenFlipagrams(final Long hiddenFlipagrams) {
        this.hiddenFlipagrams = hiddenFlipagrams;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a flag byte, 0 for null and 1 for present, with the long value
        // following only when present; for example flipagrams = 5 writes 1 then 5, while null
        // writes just 0.
        if (this.flipagrams == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.flipagrams);
        }
        if (this.hiddenFlipagrams == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.hiddenFlipagrams);
        }
        if (this.followers == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.followers);
        }
        if (this.followings == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.followings);
        }
        if (this.likesMade == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.likesMade);
        }
        if (this.commentsMade == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.commentsMade);
        }
        if (this.flags == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.flags);
        }
        if (this.reflips == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.reflips);
        }
    }

    protected UserCounts(Parcel in) {
        // Reads must run in exactly the write order, because the flag byte decides whether a long
        // follows; a swapped or missing field would shift every later read.
        this.flipagrams = in.readByte() == 0 ? null : in.readLong();
        this.hiddenFlipagrams = in.readByte() == 0 ? null : in.readLong();
        this.followers = in.readByte() == 0 ? null : in.readLong();
        this.followings = in.readByte() == 0 ? null : in.readLong();
        this.likesMade = in.readByte() == 0 ? null : in.readLong();
        this.commentsMade = in.readByte() == 0 ? null : in.readLong();
        this.flags = in.readByte() == 0 ? null : in.readLong();
        this.reflips = in.readByte() == 0 ? null : in.readLong();
    }

    /**
     * Android's Parcel machinery looks up this static field by name to rebuild instances, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<UserCounts> CREATOR = new Parcelable.Creator<UserCounts>() {
        @Override
        public UserCounts createFromParcel(Parcel source) {
            return new UserCounts(source);
        }

        @Override
        public UserCounts[] newArray(int size) {
            return new UserCounts[size];
        }
    };
}
