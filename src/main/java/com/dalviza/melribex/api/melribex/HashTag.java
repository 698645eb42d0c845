/*
 * Model of a hashtag with an id, color, prefab URI, description text, a linked melribex, assets
 * and a creator, passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the parceled fields in the same order, because a Parcel is read back
 * strictly in the order it was written. The nested Description holds one text value and is
 * parceled the same way, so a HashTag can carry it with writeValue.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.user.User;

import java.util.ArrayList;
import java.util.List;

public class HashTag extends AbstractModelObject implements Parcelable {

    private String id;
    private String color;
    private String prefabUri;
    private HashTag.Description description;
    private Melribex melribex;
    private List<Asset> assets;
    private User createdByUser;

    public HashTag() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPrefabUri() {
        return prefabUri;
    }

    public void setPrefabUri(String prefabUri) {
        this.prefabUri = prefabUri;
    }

    public HashTag.Description getDescription() {
        return description;
    }

    public void setDescription(HashTag.Description description) {
        this.description = description;
    }

    public Melribex getMelribex() {
        return melribex;
    }

    public void setMelribex(Melribex melribex) {
        this.melribex = melribex;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    //
    // Parcelable Methods
    //

    protected HashTag(Parcel in) {
        // Fields are read in the order writeToParcel writes them: id, color, prefabUri,
        // description, melribex, assets. Changing one side alone shifts every later read.
        id = in.readString();
        color = in.readString();
        prefabUri = in.readString();
        // readValue and writeValue carry a type marker, so null description or melribex values
        // round-trip as null.
        description = (HashTag.Description) in.readValue(HashTag.Description.class.getClassLoader());
        melribex = (Melribex) in.readValue(Melribex.class.getClassLoader());
        // assets is created here before readList fills it, so it comes back as a list, empty when
        // no items were written.
        assets = new ArrayList<Asset>();
        in.readList(assets, Asset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(color);
        dest.writeString(prefabUri);
        dest.writeValue(description);
        dest.writeValue(melribex);
        dest.writeList(assets);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses this creator to rebuild a HashTag through the protected Parcel constructor, and
     * newArray to make typed arrays.
     */
    public static final Parcelable.Creator<HashTag> CREATOR = new Parcelable.Creator<HashTag>() {
        @Override
        public HashTag createFromParcel(Parcel in) {
            return new HashTag(in);
        }

        @Override
        public HashTag[] newArray(int size) {
            return new HashTag[size];
        }
    };

    public User getCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(User createdByUser) {
        this.createdByUser = createdByUser;
    }

    /**
     * A one-field wrapper for the tag's description text, written with writeString and read back
     * with readString.
     */
    public static class Description extends AbstractModelObject implements Parcelable {

        private String text;

        public Description() {
            super();
        }

        //
        // Parcelable Methods
        //

        @Override
        public int describeContents() {
            return 0;
        }

        protected Description(Parcel in) {
            text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }

        public static final Parcelable.Creator<Description> CREATOR = new Parcelable.Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel in) {
                return new Description(in);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

}
