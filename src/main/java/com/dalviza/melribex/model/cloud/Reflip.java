/*
 * Records which user reflipped and when, and can be sent through an Android Parcel. The user is
 * written with writeValue, so it carries a type tag and may be null. The date is written as epoch
 * milliseconds, with -1 meaning null. Parser.parseReflip fills both fields through the setters.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;

import java.util.Date;

public class Reflip implements Parcelable {

    private MinimallyPopulatedUser reflippedBy;
    private Date dateReflipped;

    public Reflip() {
    }

    /**
     * Builds a new CloudUser from reflippedBy on each call. Unlike Artist.getCloudUser, there is
     * no null branch here.
     */
    public User getReflippedByUser() {
        return new CloudUser(getReflippedBy());
    }

    public MinimallyPopulatedUser getReflippedBy() {
        return reflippedBy;
    }

    public void setReflippedBy(MinimallyPopulatedUser reflippedBy) {
        this.reflippedBy = reflippedBy;
    }

    public Date getDateReflipped() {
        return dateReflipped;
    }

    public void setDateReflipped(Date dateReflipped) {
        this.dateReflipped = dateReflipped;
    }

    /**
     * Reads the user first and then the date long, which is the order writeToParcel uses; a value
     * of -1 restores a null date.
     */
    protected Reflip(Parcel in) {
        reflippedBy = (MinimallyPopulatedUser) in.readValue(MinimallyPopulatedUser.class.getClassLoader());
        long tmpDateReflipped = in.readLong();
        dateReflipped = tmpDateReflipped != -1 ? new Date(tmpDateReflipped) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(reflippedBy);
        // A null date is written as -1L; otherwise the date's getTime() value is written.
        dest.writeLong(dateReflipped != null ? dateReflipped.getTime() : -1L);
    }

    /**
     * Android uses CREATOR to rebuild Reflip instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Reflip> CREATOR = new Parcelable.Creator<Reflip>() {
        @Override
        public Reflip createFromParcel(Parcel in) {
            return new Reflip(in);
        }

        @Override
        public Reflip[] newArray(int size) {
            return new Reflip[size];
        }
    };
}
