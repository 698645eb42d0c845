/*
 * Writes and reads nullable long and int arrays in a Parcel as a prefix of -1 for null, or else
 * the length followed by the array.
 */
package com.dalviza.melribex.util;

import android.os.Parcel;

public class Parcels {

    public static void writeLongArray(Parcel dest, long[] val)
    {
        if (val == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(val.length);
            dest.writeLongArray(val);
        }
    }

    public static long[] readLongArray(Parcel source)
    {
        // Reads must mirror the writes in order: the prefix first, then the array filled into a
        // new array of that length.
        int n = source.readInt();
        if (n == -1) {
            return null;
        } else {
            long[] val = new long[n];
            source.readLongArray(val);
            return val;
        }
    }

    public static void writeIntArray(Parcel dest, int[] val)
    {
        if (val == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(val.length);
            dest.writeIntArray(val);
        }
    }

    public static int[] readIntArray(Parcel source)
    {
        int n = source.readInt();
        if (n == -1) {
            return null;
        } else {
            int[] val = new int[n];
            source.readIntArray(val);
            return val;
        }
    }

}
