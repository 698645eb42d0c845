/*
 * A parcelable model of one comment: its id, creation date, counts, cratedBy user, whether it is
 * liked and its text wrapped in CommentValue, all read through getters. Instances come back from a
 * Parcel through CREATOR and the Parcel constructor.
 */
package com.dalviza.melribex.api.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.MelribexCounts;
import com.dalviza.melribex.api.user.User;

public class Comment extends AbstractModelObject implements Parcelable {
    private String id;
    private String dateCreated;
    private MelribexCounts counts;
    private User cratedBy;
    /**
     * A primitive, so it reads false when never assigned.
     */
    private boolean liked;
    /**
     * Holds the text; getComment returns this wrapper, not the string, so callers reach the text
     * through getText.
     */
    private CommentValue comment;

    public String getId() {
        return id;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public MelribexCounts getCounts() {
        return counts;
    }

    public User getCratedBy() {
        return cratedBy;
    }

    public boolean isLiked() {
        return liked;
    }

    public CommentValue getComment() {
        return comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public Comment() {
    }

    public Comment(Parcel in) {
    }

    /**
     * Android finds this static field by name when rebuilding a Comment from a Parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
