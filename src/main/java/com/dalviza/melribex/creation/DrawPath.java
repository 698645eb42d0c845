/*
 * Records one stroke as a fixed int color plus an ordered stack of points, seeded with the
 * starting point so a path always holds at least one point.
 */
package com.dalviza.melribex.creation;

import android.graphics.PointF;

import java.util.Stack;

public class DrawPath {
  private Stack<PointF> points = new Stack<PointF>();
  private final int color;

  public DrawPath(int color, float x, float y) {
    this.color = color;
    points.push(new PointF(x, y));
  }

  public void addPoint(float x, float y) {
    points.push(new PointF(x, y));
  }

  public int getColor() {
    return color;
  }

  public Stack<PointF> getPoints() {
    return points;
  }
}
