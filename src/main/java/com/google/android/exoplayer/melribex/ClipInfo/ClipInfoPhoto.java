/*
 * Photo clip entry adding crop rectangle, rotation, fit mode, overlays and a flip flag to the base
 * clip; the main constructor fixes the clip type at 2. The copy constructor makes a second entry
 * that shares the first one's objects.
 */
package com.google.android.exoplayer.melribex.ClipInfo;

import android.graphics.RectF;
import android.net.Uri;

import java.util.List;

public class ClipInfoPhoto extends ClipInfo {
  public RectF cropRect;
  public int rotation;
  public int fitMode;

  public final List<Overlay> overlays;
  public final boolean flipped;

  public ClipInfoPhoto(Uri uri, long startTime, long duration, RectF cropRect,
      int rotation, ClipInfoConfig config, List<Overlay> overlays, boolean flipped) {
    super(2, uri, startTime, duration, config);
    this.cropRect = cropRect;
    this.rotation = rotation;
    // Fit mode is not a constructor parameter, so a new photo starts at 0; the field is public and
    // can be changed later.
    this.fitMode = 0;
    this.overlays = overlays;
    this.flipped = flipped;
  }

  public ClipInfoPhoto(ClipInfoPhoto photo) {
    super(photo.type, photo.uri, photo.startTime, photo.duration,
        photo.config);

    // References are copied, not objects: changing the crop rectangle's fields or the overlay list
    // through one entry shows in the other.
    this.cropRect = photo.cropRect;
    this.rotation = photo.rotation;
    this.fitMode = photo.fitMode;
    this.overlays = photo.overlays;
    this.flipped = photo.flipped;

  }
}
