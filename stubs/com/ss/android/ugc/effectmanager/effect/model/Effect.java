/*
 * Stand-in for com.ss.android.ugc.effectmanager.effect.model.Effect of the vendor effect SDK (no
 * source or artifact here): one effect of the effect list. It holds no fields here, so it parcels
 * as nothing.
 */
package com.ss.android.ugc.effectmanager.effect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Effect implements Parcelable {

    public Effect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect();
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
