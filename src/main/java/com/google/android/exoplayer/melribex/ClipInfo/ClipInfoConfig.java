/*
 * Immutable pair of float X and Y offsets that clips carry as their config.
 */
package com.google.android.exoplayer.melribex.ClipInfo;

public class ClipInfoConfig {
  public final float offsetX;
  public final float offsetY;

  public ClipInfoConfig(float offsetX, float offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
