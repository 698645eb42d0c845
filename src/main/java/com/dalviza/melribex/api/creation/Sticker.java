package com.dalviza.melribex.api.creation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A face sticker of the camera effects SDK as v2/stickers lists it: its name (which also names
 * its folder once downloaded), the zip with its effect, the cover icon and its place in the list.
 * The last list is kept on disk as a serialized object (StickersApi), so a sticker is
 * Serializable as well as Parcelable.
 */
public class Sticker implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * "No sticker": the first item of the picker. It has no files to download.
     */
    public static final Sticker EMPTY = new Sticker("", null, null, 0);

    private String name;
    private String assetUrl;
    private String coverUrl;
    private int position;

    public Sticker() {
    }

    private Sticker(String name, String assetUrl, String coverUrl, int position) {
        this.name = name;
        this.assetUrl = assetUrl;
        this.coverUrl = coverUrl;
        this.position = position;
    }

    protected Sticker(Parcel in) {
        name = in.readString();
        assetUrl = in.readString();
        coverUrl = in.readString();
        position = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Two stickers are the same when name, effect zip and cover are the same; the list position
     * does not count. The cached list is compared this way with the one the server sends.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sticker)) {
            return false;
        }
        final Sticker other = (Sticker) o;
        return same(name, other.name) && same(assetUrl, other.assetUrl) && same(coverUrl, other.coverUrl);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (assetUrl != null ? assetUrl.hashCode() : 0);
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        return result;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(assetUrl);
        dest.writeString(coverUrl);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
