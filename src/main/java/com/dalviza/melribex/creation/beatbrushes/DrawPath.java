/*
 * Records one stroke's color and its points in order, beginning with the point passed to the
 * constructor.
 */
package com.dalviza.melribex.creation.beatbrushes;

import android.graphics.PointF;

import java.util.ArrayList;

public class DrawPath {
    public final int color;
    public ArrayList<PointF> points = new ArrayList<>();

    public DrawPath(int color, float x, float y) {
        this.color = color;
        this.points.add(new PointF(x, y));
    }
}
