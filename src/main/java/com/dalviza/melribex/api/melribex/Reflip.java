/*
 * Holds who reflipped an item and when, and moves both across an Android Parcel. writeToParcel
 * writes the user and then the date, and the Parcel constructor, reached through CREATOR, must
 * read them back in that same order.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;

import java.util.Date;

/**
 * Class used to hold a reflip event.
 */
public class Reflip extends AbstractModelObject implements Parcelable {

    public Reflip() {
    }

    private User reflippedBy;
    private Date dateReflipped;

    public Date getDateReflipped() {
        return dateReflipped;
    }

    public void setDateReflipped(Date dateReflipped) {
        this.dateReflipped = dateReflipped;
    }

    public User getReflippedBy() {
        return reflippedBy;
    }

    public void setReflippedBy(User reflippedBy) {
        this.reflippedBy = reflippedBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.reflippedBy);
        // A null date is written as -1 so the reader can tell it apart from a real time in
        // milliseconds.
        dest.writeLong(dateReflipped != null ? dateReflipped.getTime() : -1);
    }

    protected Reflip(Parcel in) {
        // Reads mirror the write order: the user first, then the long time.
        this.reflippedBy = (User) in.readValue(User.class.getClassLoader());
        long tmpDateReflipped = in.readLong();
        // -1 turns back into a null date; any other value becomes a Date at that many
        // milliseconds.
        this.dateReflipped = tmpDateReflipped == -1 ? null : new Date(tmpDateReflipped);
    }

    public static final Parcelable.Creator<Reflip> CREATOR = new Parcelable.Creator<Reflip>() {
        public Reflip createFromParcel(Parcel source) {
            return new Reflip(source);
        }

        public Reflip[] newArray(int size) {
            return new Reflip[size];
        }
    };
}
