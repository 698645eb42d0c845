/*
 * Holds one stored beat brush stroke and moves it between components through Android's Parcel,
 * writing and reading the preset type, the point list and the color in one fixed order.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One beat brush stroke as it is stored with a melribex: the brush preset (see
 * BeatBrushParams), the points the finger passed through, in view coordinates, and the color.
 */
public class BeatBrush implements Parcelable {
    private int beatbrushType;
    /**
     * Starts as an empty list so a brush built by the no-argument constructor already has a list
     * to add points to.
     */
    private List<PointF> points = new ArrayList<>();
    private int color;

    /**
     * For JSON mapping of a stored draft.
     */
    public BeatBrush() {
    }

    public BeatBrush(int beatbrushType, List<PointF> points, int color) {
        this.beatbrushType = beatbrushType;
        // Copies the caller's list, so later changes to that list leave this stroke alone.
        this.points = new ArrayList<>(points);
        this.color = color;
    }

    protected BeatBrush(Parcel in) {
        beatbrushType = in.readInt();
        // Reads in the order writeToParcel writes (type, points, color); changing one side alone
        // would shift every field after it.
        points = in.createTypedArrayList(PointF.CREATOR);
        color = in.readInt();
    }

    public int getBeatbrushType() {
        return beatbrushType;
    }

    public void setBeatbrushType(int beatbrushType) {
        this.beatbrushType = beatbrushType;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        // Unlike the constructor, this stores the given list itself, not a copy; getPoints
        // likewise hands out the live list.
        this.points = points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beatbrushType);
        dest.writeTypedList(points);
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<BeatBrush> CREATOR = new Parcelable.Creator<BeatBrush>() {
        @Override
        public BeatBrush createFromParcel(Parcel in) {
            return new BeatBrush(in);
        }

        @Override
        public BeatBrush[] newArray(int size) {
            return new BeatBrush[size];
        }
    };
}
