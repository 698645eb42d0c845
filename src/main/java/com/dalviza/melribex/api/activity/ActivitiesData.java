/*
 * A parcelable model holding one string, lastViewed, read through its getter; Android rebuilds
 * instances through CREATOR, which calls the Parcel constructor.
 */
package com.dalviza.melribex.api.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class ActivitiesData extends AbstractModelObject implements Parcelable {

    /**
     * No setter or constructor in this class assigns it, so it is null on a new instance.
     */
    private String lastViewed;

    public String getLastViewed() {
        return lastViewed;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ActivitiesData() {
    }

    public ActivitiesData(Parcel in) {
    }

    public static final Parcelable.Creator<ActivitiesData> CREATOR = new Parcelable.Creator<ActivitiesData>() {
        @Override
        public ActivitiesData createFromParcel(Parcel source) {
            return new ActivitiesData(source);
        }

        @Override
        public ActivitiesData[] newArray(int size) {
            return new ActivitiesData[size];
        }
    };
}
