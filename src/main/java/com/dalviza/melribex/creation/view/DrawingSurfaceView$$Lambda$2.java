/*
 * An Action1 tied to a DrawingSurfaceView. It ignores its argument and invalidates the view, so
 * every emission it receives schedules a redraw.
 */
package com.dalviza.melribex.creation.view;

import rx.functions.Action1;

public final /* synthetic */ class DrawingSurfaceView$$Lambda$2 implements Action1 {
  private final DrawingSurfaceView arg$1;

  private DrawingSurfaceView$$Lambda$2(DrawingSurfaceView drawingSurfaceView) {
    this.arg$1 = drawingSurfaceView;
  }

  public static Action1 lambdaFactory$(DrawingSurfaceView drawingSurfaceView) {
    return new DrawingSurfaceView$$Lambda$2(drawingSurfaceView);
  }

  public void call(Object obj) {
    this.arg$1.invalidate();
  }
}
