package com.google.android.exoplayer.melribex.ClipInfo;

import android.graphics.Canvas;

/**
 * Callers supply both the overlay and the canvas it is drawn onto.
 */
public interface OverlayRenderer {
  /**
   * Render this overlay to the canvas.
   */
  void render(Overlay overlay, Canvas canvas);
}
