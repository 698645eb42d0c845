/*
 * Holds one comment on a melribex: its rich text, author, creation and update dates, like count
 * and liked flag. Jackson fills it through the setters, and a Parcel carries it between screens.
 * writeToParcel and the protected constructor share one field order. The caption flag is hidden
 * from Jackson, so only local code sets it, but it still travels through the parcel. Counts is
 * kept non-null by its initializer and its setter, so callers can read likes without a check.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * A comment on a melribex as the comments endpoints send it. The comment screens also show the
 * melribex's caption as a first comment of its own author: that one is built locally and marked
 * as the caption comment.
 */
public class MelribexComment extends AbstractModelObject {
    private String id;
    private RichText comment;
    private User createdBy;
    private Date dateCreated;
    private Date dateUpdated;
    /**
     * Starts non-null, so a comment whose JSON has no counts still answers getCounts() with zero
     * likes.
     */
    private Counts counts = new Counts();
    private boolean liked;
    /**
     * Set only through setIsCaptionComment, because the JSON annotations keep it out of server
     * data in both directions.
     */
    private boolean captionComment;

    public MelribexComment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A date stored as -1 comes back null, and
     * each boolean comes back from a single byte, where any non-zero byte means true.
     */
    protected MelribexComment(Parcel in) {
        id = in.readString();
        // readValue rebuilds the RichText with the given class loader, and a null written by
        // writeValue reads back as null.
        comment = (RichText) in.readValue(RichText.class.getClassLoader());
        createdBy = (User) in.readValue(User.class.getClassLoader());
        long tmpDateCreated = in.readLong();
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        long tmpDateUpdated = in.readLong();
        dateUpdated = tmpDateUpdated != -1 ? new Date(tmpDateUpdated) : null;
        counts = (Counts) in.readValue(Counts.class.getClassLoader());
        liked = in.readByte() != 0;
        captionComment = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RichText getComment() {
        return comment;
    }

    public void setComment(RichText comment) {
        this.comment = comment;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * Never null: a comment sent without counts has no likes.
     */
    public Counts getCounts() {
        return counts;
    }

    /**
     * Turns a null counts, as from JSON with a null counts field, into an empty one, so getCounts
     * keeps its never-null rule.
     */
    public void setCounts(Counts counts) {
        this.counts = counts == null ? new Counts() : counts;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @JsonIgnore
    public boolean isCaptionComment() {
        return captionComment;
    }

    @JsonIgnore
    public void setIsCaptionComment(boolean captionComment) {
        this.captionComment = captionComment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; -1 marks a null date.
        dest.writeString(id);
        dest.writeValue(comment);
        dest.writeValue(createdBy);
        // Writes getTime() of a set date, else -1. For example, a creation date at epoch
        // millisecond 1000 writes 1000, and a missing one writes -1.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(dateUpdated != null ? dateUpdated.getTime() : -1L);
        dest.writeValue(counts);
        dest.writeByte((byte) (liked ? 1 : 0));
        // The flag is parcelled even though JSON skips it, so a caption comment stays marked after
        // it moves between screens.
        dest.writeByte((byte) (captionComment ? 1 : 0));
    }

    public static final Parcelable.Creator<MelribexComment> CREATOR = new Parcelable.Creator<MelribexComment>() {
        @Override
        public MelribexComment createFromParcel(Parcel in) {
            return new MelribexComment(in);
        }

        @Override
        public MelribexComment[] newArray(int size) {
            return new MelribexComment[size];
        }
    };

    /**
     * The comment's counts.
     */
    public static class Counts implements Parcelable {
        /**
         * Held as a long and parcelled with writeLong and readLong; the two sides must keep the
         * same width.
         */
        private long likes;

        public Counts() {
        }

        protected Counts(Parcel in) {
            likes = in.readLong();
        }

        public long getLikes() {
            return likes;
        }

        public void setLikes(long likes) {
            this.likes = likes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(likes);
        }

        public static final Parcelable.Creator<Counts> CREATOR = new Parcelable.Creator<Counts>() {
            @Override
            public Counts createFromParcel(Parcel in) {
                return new Counts(in);
            }

            @Override
            public Counts[] newArray(int size) {
                return new Counts[size];
            }
        };
    }
}
