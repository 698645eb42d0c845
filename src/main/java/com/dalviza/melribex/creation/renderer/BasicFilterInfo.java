package com.dalviza.melribex.creation.renderer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter or vibe chosen for a melribex, as it is stored with the draft: which effect, under
 * which name, and at what strength (0..1). RenderManager finds the effect again by its name.
 */
public class BasicFilterInfo implements Parcelable {
    public String filterId;
    public float filterStrength;
    public String filterName;

    /**
     * For JSON mapping of a stored draft.
     */
    public BasicFilterInfo() {
    }

    public BasicFilterInfo(String filterId, float filterStrength, String filterName) {
        this.filterId = filterId;
        this.filterStrength = filterStrength;
        this.filterName = filterName;
    }

    protected BasicFilterInfo(Parcel in) {
        filterId = in.readString();
        filterStrength = in.readFloat();
        filterName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterId);
        dest.writeFloat(filterStrength);
        dest.writeString(filterName);
    }

    public static final Parcelable.Creator<BasicFilterInfo> CREATOR = new Parcelable.Creator<BasicFilterInfo>() {
        @Override
        public BasicFilterInfo createFromParcel(Parcel in) {
            return new BasicFilterInfo(in);
        }

        @Override
        public BasicFilterInfo[] newArray(int size) {
            return new BasicFilterInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BasicFilterInfo{" + filterName + " (" + filterId + ") " + filterStrength + "}";
    }
}
