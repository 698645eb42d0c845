/*
 * Wraps a single optional duration and moves it through a Parcel with writeValue and readValue, so
 * a null duration stays null on the other side instead of becoming zero.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One moment (photo or clip) of a cloud melribex; the player needs only how long it shows, in ms.
 */
public class Moment implements Parcelable {

    private Long duration;

    public Moment() {
    }

    protected Moment(Parcel in) {
        // The cast holds because writeToParcel writes a Long or null; a null duration reads back
        // as null.
        duration = (Long) in.readValue(Long.class.getClassLoader());
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(duration);
    }

    public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
