/*
 * Pairs a store name with a buy link and flattens both strings to a Parcel, which is how Music
 * carries its list of these through writeList and readList.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store where the music of a melribex can be bought: the store's name and the link to open.
 */
public class MusicLink implements Parcelable {

    private String storeName;
    private String buyUrl;

    public MusicLink() {
    }

    protected MusicLink(Parcel in) {
        // Reads storeName then buyUrl, the order writeToParcel writes them; swapping either side
        // would exchange the two values.
        storeName = in.readString();
        buyUrl = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeString(buyUrl);
    }

    /**
     * Music's Parcel constructor reads its buy links with this class's loader, which lets readList
     * find this CREATOR for each entry.
     */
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
