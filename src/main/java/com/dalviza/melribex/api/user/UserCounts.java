/*
 * Holds six per-user tallies as nullable Long fields and moves them across Android Parcels. The
 * fields start at 0, but the setters accept null. Each getter turns a null field into 0, so
 * callers never see null, while the Parcel code keeps nulls as nulls. writeToParcel and the Parcel
 * constructor must visit the six fields in the same order, each stored as a presence byte that is
 * optionally followed by a long. CREATOR is what the platform calls to rebuild instances.
 */
package com.dalviza.melribex.api.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;

public class UserCounts extends AbstractModelObject {

    private Long flipagrams = 0L;

    private Long hiddenFlipagrams = 0L;

    private Long reflips = 0L;

    private Long followers = 0L;

    private Long followings = 0L;

    private Long plays = 0L;

    @NonNull
    public Long getFlipagrams() {
        return Optional.ofNullable(flipagrams).orElse(0L);
    }
    public void setFlipagrams(Long flipagrams) {
        this.flipagrams = flipagrams;
    }

    @NonNull
    public Long getFollowers() {
        return Optional.ofNullable(followers).orElse(0L);
    }
    public void setFollowers(Long followers) {
        this.followers = followers;
    }

    @NonNull
    public Long getFollowings() {
        return Optional.ofNullable(followings).orElse(0L);
    }
    public void setFollowings(Long followings) {
        this.followings = followings;
    }

    @NonNull
    public Long getHiddenFlipagrams() {
        return Optional.ofNullable(hiddenFlipagrams).orElse(0L);
    }
    public void setHiddenFlipagrams(Long hiddenFlipagrams) {
        this.hiddenFlipagrams = hiddenFlipagrams;
    }

    @NonNull
    public Long getReflips() {
        return Optional.ofNullable(reflips).orElse(0L);
    }
    public void setReflips(Long reflips) {
        this.reflips = reflips;
    }

    @NonNull

    public Long getPlays() {
        return Optional.ofNullable(plays).orElse(0L);
    }

    public void setPlays(Long plays) {
        this.plays = plays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written as a flag byte, 0 for null and 1 for present, and only a present value
     * is followed by its long. For example, followers == 5 writes 1 then 5, while followers ==
     * null writes just 0. The order here must match the Parcel constructor exactly, or values land
     * in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        if (this.reflips == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.reflips);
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
        if (this.plays == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.plays);
        }
    }

    public UserCounts() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A flag of 0 restores null rather
     * than 0, and the getters later map that null back to 0.
     */
    protected UserCounts(Parcel in) {
        this.flipagrams = in.readByte() == 0 ? null : in.readLong();
        this.hiddenFlipagrams = in.readByte() == 0 ? null : in.readLong();
        this.reflips = in.readByte() == 0 ? null : in.readLong();
        this.followers = in.readByte() == 0 ? null : in.readLong();
        this.followings = in.readByte() == 0 ? null : in.readLong();
        this.plays = in.readByte() == 0 ? null : in.readLong();
    }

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
