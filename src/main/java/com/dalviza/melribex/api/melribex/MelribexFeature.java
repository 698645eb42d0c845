/*
 * Carries a melribex's featured label, its only field, through Jackson and Parcels.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * Marks a melribex as featured; the label is the badge shown on it ("FEATURED" when absent).
 */
public class MelribexFeature extends AbstractModelObject implements Parcelable {

    /**
     * Null when the server sends no label; writeString and readString carry a null across the
     * parcel unchanged.
     */
    private String label;

    public MelribexFeature() {
    }

    protected MelribexFeature(Parcel in) {
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the label, so any new field must be written here and read in the Parcel
     * constructor in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }

    public static final Parcelable.Creator<MelribexFeature> CREATOR = new Parcelable.Creator<MelribexFeature>() {
        @Override
        public MelribexFeature createFromParcel(Parcel in) {
            return new MelribexFeature(in);
        }

        @Override
        public MelribexFeature[] newArray(int size) {
            return new MelribexFeature[size];
        }
    };
}
