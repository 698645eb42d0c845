package com.dalviza.melribex.util.fps;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Manage adding/removing the FPS {@link TextView}.
 */

public class FpsViewManager {

  /**
   * Cast to TextView when a sample is shown.
   */
  View view;
  /**
   * Stopped on double tap.
   */
  MonitorFpsDebug monitor;
  Context context;

}
