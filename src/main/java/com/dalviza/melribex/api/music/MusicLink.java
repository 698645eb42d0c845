package com.dalviza.melribex.api.music;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store where the music of a melribex can be bought or streamed (Spotify, iTunes, ...).
 */
public class MusicLink implements Parcelable {
    private String storeName;
    private String buyUrl;
    /**
     * The store's own label for the link ("Listen on Spotify"); null when the server gives none.
     */
    private String action;

    public MusicLink() {
    }

    protected MusicLink(Parcel in) {
        storeName = in.readString();
        buyUrl = in.readString();
        action = in.readString();
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeString(buyUrl);
        dest.writeString(action);
    }

    public static final Parcelable.Creator<MusicLink> CREATOR = new Parcelable.Creator<MusicLink>() {
        @Override
        public MusicLink createFromParcel(Parcel in) {
            return new MusicLink(in);
        }

        @Override
        public MusicLink[] newArray(int size) {
            return new MusicLink[size];
        }
    };
}
