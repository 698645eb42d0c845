package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The totals of one melribex as the server counts them: plays, likes, comments and reflips. An
 * absent total reads as zero.
 */
public class MelribexCounts implements Parcelable {

    /**
     * All totals zero; stands in where a melribex has no counts (a local one, or a cloud one whose
     * counts were not sent), so callers never get null.
     */
    public static final MelribexCounts STUB = new MelribexCounts();

    private long plays;
    private long likes;
    private long comments;
    private long reflips;

    public MelribexCounts() {
    }

    protected MelribexCounts(Parcel in) {
        plays = in.readLong();
        likes = in.readLong();
        comments = in.readLong();
        reflips = in.readLong();
    }

    public long getPlays() {
        return plays;
    }

    public void setPlays(long plays) {
        this.plays = plays;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getReflips() {
        return reflips;
    }

    public void setReflips(long reflips) {
        this.reflips = reflips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(plays);
        dest.writeLong(likes);
        dest.writeLong(comments);
        dest.writeLong(reflips);
    }

    public static final Parcelable.Creator<MelribexCounts> CREATOR = new Parcelable.Creator<MelribexCounts>() {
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
