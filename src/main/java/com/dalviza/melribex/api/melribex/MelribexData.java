/*
 * Parcelable holder for a single Melribex, read through getMelribex. CREATOR builds instances
 * through the Parcel constructor and allocates MelribexData arrays when the platform unparcels.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class MelribexData extends AbstractModelObject {

    private Melribex melribex;
    public static final Parcelable.Creator<MelribexData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new MelribexData(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new MelribexData[size];
        }
    };


    public Melribex getMelribex() {
        return melribex;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public MelribexData() {
    }

    public MelribexData(Parcel in) {
    }
}
