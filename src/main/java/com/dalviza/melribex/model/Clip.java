/*
 * Stores one clip's start time and a crop rectangle kept as four floats, with static helpers that
 * keep a list of clips ordered by start and free of duplicate starts. The list helpers unbox each
 * start, so every clip in the list must have a non-null start. Parceling writes a presence byte
 * ahead of start, so a null start comes back as null.
 */
package com.dalviza.melribex.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Clip implements Parcelable {

    private Long start;

    private float left;
    private float top;
    private float right;
    private float bottom;

    public Clip() {
    }

    /**
     * A null crop leaves all four edges at 0.
     */
    public Clip(Long start, RectF crop) {
        this.start = start;
        if (crop != null) {
            this.left = crop.left;
            this.top = crop.top;
            this.right = crop.right;
            this.bottom = crop.bottom;
        }
    }

    public Clip(Long start, float left, float top, float right, float bottom) {
        this.start = start;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Clip(Clip other) {
        // Shares the same immutable Long start and copies the four edges.
        this(other.start, other.left, other.top, other.right, other.bottom);
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    /**
     * Builds a new RectF on each call, so changing the returned rect does not change the clip.
     */
    public RectF getCropRect() {
        return new RectF(left, top, right, bottom);
    }


    public void setCropRect(RectF rect) {
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
    }

    /**
     * Returns the list size; the clips themselves are not read.
     */
    public static int toDurationSeconds(List<Clip> audio) {
        return audio.size();
    }

    /**
     * Add an index timestamp to the list of clips. Use the first cropping area if available or
     * else create a full frame clip
     * @param clips     list of all existing clips
     * @param timestamp clip start time
     */
    public static void addIndex(List<Clip> clips, int timestamp) {
        // The scan assumes the list is sorted by start, ascending. Example: with starts 0, 2000
        // and 5000, timestamp 3000 inserts at index 2, timestamp 2000 changes nothing, and
        // timestamp 7000 is appended. The new clip copies the first clip's crop, or uses the full
        // unit frame 0,0,1,1 when the list is empty.
        RectF cropRect;
        if (clips.size() > 0) {
            cropRect = clips.get(0).getCropRect();
        } else {
            cropRect = new RectF(0, 0, 1, 1);
        }

        for (int c=0;c<clips.size();c++) {
            long t = clips.get(c).getStart().longValue();
            if (t == timestamp) {
                return;
            }
            else if (t > timestamp) {
                clips.add(c, new Clip((long)timestamp, cropRect));
                return;
            }
        }
        clips.add(new Clip((long)timestamp, cropRect));
    }

    public static void removeIndex(List<Clip> clips, int timestamp) {

        // Removes only the first clip whose start equals timestamp; with no match, the list is
        // unchanged.
        for (int i=0;i<clips.size();i++) {
            long t = clips.get(i).getStart();
            if (t == timestamp) {
                clips.remove(i);
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (start == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(start);
        }
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
    }

    protected Clip(Parcel in) {
        if (in.readByte() == 0x00) {
            start = null;
        } else {
            start = in.readLong();
        }
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }

    public static final Creator<Clip> CREATOR = new Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        @Override
        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };
}
