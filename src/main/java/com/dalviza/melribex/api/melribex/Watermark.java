package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The watermark settings the server sends with a melribex. The app reads none of them itself; it
 * keeps them as they came (by name), so a melribex stored in the feed tables or parcelled keeps
 * its watermark.
 */
public class Watermark extends AbstractModelObject {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Watermark() {
    }

    @SuppressWarnings("unchecked")
    protected Watermark(Parcel in) {
        in.readMap(properties, Watermark.class.getClassLoader());
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(properties);
    }

    public static final Parcelable.Creator<Watermark> CREATOR = new Parcelable.Creator<Watermark>() {
        @Override
        public Watermark createFromParcel(Parcel in) {
            return new Watermark(in);
        }

        @Override
        public Watermark[] newArray(int size) {
            return new Watermark[size];
        }
    };
}
