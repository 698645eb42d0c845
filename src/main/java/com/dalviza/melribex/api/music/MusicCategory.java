/*
 * Holds one picker category from the server, its id, display name and thumbnail URL, and passes it
 * between Android components as a Parcel of three strings.
 */
package com.dalviza.melribex.api.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * A music category of the picker (v2/music/categories): its id (to load its tracks with), the
 * name shown and the thumbnail image's URL.
 */
public class MusicCategory extends AbstractModelObject implements Parcelable {

    private String id;
    private String name;
    private String thumbnailUrl;

    public MusicCategory() {
    }

    /**
     * Reads id, name and thumbnailUrl in the order writeToParcel writes them; any of the three may
     * be null.
     */
    protected MusicCategory(Parcel in) {
        id = in.readString();
        name = in.readString();
        thumbnailUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or fields come back swapped.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
    }

    public static final Parcelable.Creator<MusicCategory> CREATOR = new Parcelable.Creator<MusicCategory>() {
        @Override
        public MusicCategory createFromParcel(Parcel in) {
            // Rebuilds a category from a Parcel through the protected constructor.
            return new MusicCategory(in);
        }

        @Override
        public MusicCategory[] newArray(int size) {
            return new MusicCategory[size];
        }
    };
}
