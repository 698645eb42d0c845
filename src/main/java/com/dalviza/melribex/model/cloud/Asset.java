/*
 * Holds a URL with an optional width and height and carries them across a Parcel, writing and
 * reading the three fields in one order: url, width, height.
 */
package com.dalviza.melribex.model.cloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of a cover, video or avatar as the legacy cloud models carry it. Width and height
 * may be missing (null) in what the server sends.
 */
public class Asset implements Parcelable {
    private Uri url;
    private Integer width;
    private Integer height;

    public Asset() {
    }

    /**
     * Reads in the order writeToParcel writes; readValue gives back null for a value written as
     * null, so an absent width or height stays null rather than becoming zero.
     */
    protected Asset(Parcel in) {
        url = (Uri) in.readValue(Uri.class.getClassLoader());
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which is what lets the boxed Integer fields go
        // over as null.
        dest.writeValue(url);
        dest.writeValue(width);
        dest.writeValue(height);
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
