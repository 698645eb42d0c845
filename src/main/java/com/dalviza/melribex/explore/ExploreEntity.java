/*
 * Parcelable model for one item in an explore row, holding ids, text, colour, a deep link and
 * image assets. The raw type string is mapped to the Type enum each time it is set or read from a
 * parcel. Parcel reading and writing must keep the same field order and the same null flag for the
 * asset list.
 */
package com.dalviza.melribex.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ExploreEntity extends AbstractModelObject implements Parcelable {

    /**
     * Only NONE, TILE and MELRIBEX are known; any other type string leaves entityType unchanged.
     */
    public static enum Type {
        NONE,
        TILE,
        MELRIBEX
    }

    private String id;
    private String type;
    private String title;
    /**
     * Starts as an empty list, but it can become null through setImageAssets or a parcel whose
     * flag byte is 0x00.
     */
    private List<Asset> imageAssets = new ArrayList<>();
    private String deepLink;
    private String color;
    /**
     * Derived from type by setEntityType and never written to the parcel.
     */
    private Type entityType = Type.NONE;

    public ExploreEntity() {
    }

    /**
     * Reads five strings in the exact order writeToParcel writes them, then the flag byte for the
     * asset list.
     */
    protected ExploreEntity(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        deepLink = in.readString();
        color = in.readString();
        // A flag of 0x01 means a list follows, and any other byte gives a null list, so an empty
        // list and a null list stay distinct across the parcel.
        if (in.readByte() == 0x01) {
            imageAssets = new ArrayList<>();
            in.readList(imageAssets, Asset.class.getClassLoader());
        } else {
            imageAssets = null;
        }
        // entityType is rebuilt from type, since only the string is stored in the parcel.
        setEntityType();
    }

    /**
     * The match is exact and case-sensitive: "TILE" gives TILE, while "tile", blank or null leaves
     * the previous value, which on a new object is NONE.
     */
    private void setEntityType() {
        if (Strings.isNotBlank(type)) {
            for (Type aType: Type.values()) {
                if (type.equals(aType.name())) {
                    entityType = aType;
                    return;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(deepLink);
        dest.writeString(color);
        // The leading byte lets the reader tell a null list from a list before calling readList.
        if (imageAssets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imageAssets);
        }
    }

    /**
     * Used by Parcel to rebuild instances through the protected constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ExploreEntity> CREATOR = new Parcelable.Creator<ExploreEntity>() {
        @Override
        public ExploreEntity createFromParcel(Parcel in) {
            return new ExploreEntity(in);
        }

        @Override
        public ExploreEntity[] newArray(int size) {
            return new ExploreEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * Recomputes entityType. An unknown value keeps the old enum, so setType("TILE") followed by
     * setType("x") still leaves TILE.
     */
    public void setType(String type) {
        this.type = type;
        setEntityType();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Asset> getImageAssets() {
        return imageAssets;
    }

    public void setImageAssets(List<Asset> imageAssets) {
        this.imageAssets = imageAssets;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
