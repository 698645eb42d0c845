package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A promotion shown among the feed's posts: its poster images in several sizes and the deep link
 * a tap opens. The id is what the Promotion Seen/Tapped events report.
 */
public class Promotion extends AbstractModelObject implements Parcelable {

    private String id;
    private String deepLink;
    private List<Asset> assets = new ArrayList<>();

    public Promotion() {
    }

    protected Promotion(Parcel in) {
        id = in.readString();
        deepLink = in.readString();
        assets = new ArrayList<>();
        in.readList(assets, Asset.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(id);
        dest.writeString(deepLink);
        dest.writeList(assets);
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
