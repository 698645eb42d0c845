package com.dalviza.melribex.api.creation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The face sticker a creation starts with (a prefab link's "stickerName"), by name.
 */
public class StickerInfo implements Parcelable {

    private String name;
    /** The local file of the downloaded sticker asset, once it is downloaded. */
    private String path;

    public StickerInfo() {
    }

    protected StickerInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<StickerInfo> CREATOR = new Parcelable.Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
}
