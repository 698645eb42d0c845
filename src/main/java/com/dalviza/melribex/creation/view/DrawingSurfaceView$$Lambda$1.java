/*
 * An Action1 tied to a DrawingSurfaceView. When called with a DrawingToolsColorCellView.Colors, it
 * sets the view's paint to that entry's selected color; an argument of any other type fails the
 * cast.
 */
package com.dalviza.melribex.creation.view;

import rx.functions.Action1;

public final /* synthetic */ class DrawingSurfaceView$$Lambda$1 implements Action1 {
  private final DrawingSurfaceView arg$1;

  private DrawingSurfaceView$$Lambda$1(DrawingSurfaceView drawingSurfaceView) {
    this.arg$1 = drawingSurfaceView;
  }

  public static Action1 lambdaFactory$(DrawingSurfaceView drawingSurfaceView) {
    return new DrawingSurfaceView$$Lambda$1(drawingSurfaceView);
  }

  public void call(Object obj) {
    this.arg$1.paint.setColor(((DrawingToolsColorCellView.Colors) obj).getSelectedColor());
  }
}
