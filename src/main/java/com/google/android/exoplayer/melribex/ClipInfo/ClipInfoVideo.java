/*
 * Video clip entry that keeps the caller's clip type and adds crop rectangle, source offset, fit
 * mode, overlays, flip flag and rotation to the base clip's timing and config.
 */
package com.google.android.exoplayer.melribex.ClipInfo;

import android.graphics.RectF;
import android.net.Uri;

import java.util.List;

public class ClipInfoVideo extends ClipInfo {
  public RectF cropRect;

  public final long offset;
  public int fitMode;
  public final List<Overlay> overlays;
  public final boolean flipped;
  public int rotation;

  public ClipInfoVideo(int type, Uri uri, long startTime, long duration,
      RectF cropRect, long offset, int fitMode, ClipInfoConfig config, List<Overlay> overlays, boolean flipped){

      super(type, uri, startTime, duration, config);

      this.cropRect = cropRect;
      this.offset = offset;
      this.fitMode = fitMode;
      // The overlay list is stored by reference, not copied.
      this.overlays = overlays;
      this.flipped = flipped;
  }

}
