package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a {@link RichText} from a Parcel written by its writeToParcel.
 */
final class RichTextCreator implements Parcelable.Creator<RichText> {

    @Override
    public RichText createFromParcel(Parcel source) {
        return new RichText(source);
    }

    @Override
    public RichText[] newArray(int size) {
        return new RichText[size];
    }
}
