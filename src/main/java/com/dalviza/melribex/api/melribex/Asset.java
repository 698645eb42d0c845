package com.dalviza.melribex.api.melribex;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * One rendition of an image or video the server keeps (a cover, a video, an avatar): where it is
 * and how large. The server sends several sizes of each, and the app picks by width and height.
 */
public class Asset extends AbstractModelObject {
    private Uri url;
    private int width;
    private int height;
    /**
     * The rendition's size class; null when the server sends none.
     */
    private Integer size;
    private String transcodeSetting;
    private String presetId;
    /**
     * Where the server serves it from (the CDN name), for the load metrics.
     */
    private String metrics;

    public Asset() {
    }

    protected Asset(Parcel in) {
        url = (Uri) in.readValue(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        size = (Integer) in.readValue(Integer.class.getClassLoader());
        transcodeSetting = in.readString();
        presetId = in.readString();
        metrics = in.readString();
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getTranscodeSetting() {
        return transcodeSetting;
    }

    public void setTranscodeSetting(String transcodeSetting) {
        this.transcodeSetting = transcodeSetting;
    }

    public String getPresetId() {
        return presetId;
    }

    public void setPresetId(String presetId) {
        this.presetId = presetId;
    }

    public String getMetrics() {
        return metrics;
    }

    public void setMetrics(String metrics) {
        this.metrics = metrics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeValue(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(size);
        dest.writeString(transcodeSetting);
        dest.writeString(presetId);
        dest.writeString(metrics);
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
