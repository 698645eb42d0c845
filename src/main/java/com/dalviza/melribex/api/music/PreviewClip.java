/*
 * One preview clip of a track: its length in milliseconds, a type string and its URL. It is
 * parcelable so it can travel inside a MusicTrack's clip list. Its Parcel order is type, then
 * length, then URL, and the Parcel constructor and writeToParcel must keep that same order.
 */
package com.dalviza.melribex.api.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class PreviewClip extends AbstractModelObject implements Parcelable {

    private long lengthMillis;
    private String type;
    private Uri url;

    /**
     * MusicTrack's fallback clip starts from this empty constructor and is then filled through the
     * setters.
     */
    public PreviewClip() {}

    public long getLengthMillis() {
        return lengthMillis;
    }

    public void setLengthMillis(long lengthMillis) {
        this.lengthMillis = lengthMillis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    /**
     * Used only by CREATOR; it reads fields in the order writeToParcel writes them.
     */
    protected PreviewClip(Parcel in) {
        type = in.readString();
        lengthMillis = in.readLong();
        url = (Uri) in.readValue(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeLong(lengthMillis);
        dest.writeValue(url);
    }

    public static final Parcelable.Creator<PreviewClip> CREATOR = new Parcelable.Creator<PreviewClip>() {
        @Override
        public PreviewClip createFromParcel(Parcel in) {
            return new PreviewClip(in);
        }

        @Override
        public PreviewClip[] newArray(int size) {
            return new PreviewClip[size];
        }
    };
}
