/*
 * A parcelable wrapper around one text string, held by Comment as its comment value and rebuilt
 * from a Parcel through CREATOR.
 */
package com.dalviza.melribex.api.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class CommentValue extends AbstractModelObject implements Parcelable {
    /**
     * Null until assigned; no setter or constructor here sets it, so callers of getText should
     * allow for null.
     */
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CommentValue() {
    }

    public CommentValue(Parcel in) {
    }

    public static final Creator<CommentValue> CREATOR = new Creator<CommentValue>() {
        @Override
        public CommentValue createFromParcel(Parcel source) {
            return new CommentValue(source);
        }

        @Override
        public CommentValue[] newArray(int size) {
            return new CommentValue[size];
        }
    };
}
