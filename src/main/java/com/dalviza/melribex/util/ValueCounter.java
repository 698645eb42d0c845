/*
 * Keeps a public map from string values to counts, reads absent values as zero, and carries the
 * map through a Parcel as two parallel arrays: keys first, then counts in the same order.
 */
package com.dalviza.melribex.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how many times values have been encountered.
 */
public class ValueCounter implements Parcelable {
    public Map<String, Integer> counts = new HashMap<>();

    public ValueCounter() {

    }

    /**
     * How many times the value has been counted; 0 for one never counted.
     */
    public int getCount(String value) {
        Integer count = counts.get(value);
        // A missing key yields null from the map, which is turned into 0 here.
        return count == null ? 0 : count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ValueCounter(Parcel source) {
        // Reads must follow writeToParcel's order, string array then int array, so keys[i] pairs
        // with vals[i].
        String[] keys = source.createStringArray();
        int[] vals = source.createIntArray();
        for (int i = 0; i < keys.length; i++) {
            counts.put(keys[i], vals[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The keys are copied once and the counts are then looked up in that same order, which
        // keeps the two arrays index-aligned.
        String[] ks = counts.keySet().toArray(new String[0]);
        int[] vs = new int[ks.length];
        for (int i = 0; i < ks.length; i++) {
            // Unboxing requires every stored count to be non-null.
            int val = counts.get(ks[i]);
            vs[i] = val;
        }
        dest.writeStringArray(ks);
        dest.writeIntArray(vs);
    }

    public static final Parcelable.Creator<ValueCounter> CREATOR = new Parcelable.Creator() {
        @Override
        public ValueCounter createFromParcel(Parcel source) {
            return new ValueCounter(source);
        }

        @Override
        public ValueCounter[] newArray(int size) {
            return new ValueCounter[size];
        }
    };
}
