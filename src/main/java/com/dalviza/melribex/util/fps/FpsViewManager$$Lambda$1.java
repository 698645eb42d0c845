/*
 * Shows each FPS value from a relay as text on the manager's TextView, coloured by how smooth the
 * frame rate is. The create factory wraps an FpsViewManager whose view and context fields must
 * already be set when call runs.
 */
package com.dalviza.melribex.util.fps;

import android.widget.TextView;

import rx.functions.Action1;

final class FpsViewManager$$Lambda$1 implements Action1 {
    private final FpsViewManager manager;

    private FpsViewManager$$Lambda$1(FpsViewManager fpsViewManager) {
        this.manager = fpsViewManager;
    }

    public static Action1 create(FpsViewManager fpsViewManager) {
        return new FpsViewManager$$Lambda$1(fpsViewManager);
    }

    @Override
    public void call(Object fps) {
        // Values of 55 or more show green, above 40 up to 55 red, and 40 or below purple, with one
        // decimal place; for example 47.26 shows as a red "47.3".
        double d = ((Double) fps).doubleValue();
        ((TextView) this.manager.view).setTextColor(d >= 55.0d ? this.manager.context.getResources().getColor(android.R.color.holo_green_light) : d > 40.0d ? this.manager.context.getResources().getColor(android.R.color.holo_red_dark) : this.manager.context.getResources().getColor(android.R.color.holo_purple));
        ((TextView) this.manager.view).setText(String.format("%.1f", new Object[]{Double.valueOf(d)}));
    }
}
