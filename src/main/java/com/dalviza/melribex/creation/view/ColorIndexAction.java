/*
 * Rx action that redraws a single color-adapter row, given its position.
 */
package com.dalviza.melribex.creation.view;

import rx.functions.Action1;

final class ColorIndexAction implements Action1 {
    private final DrawingToolsColorsAdapter adapter;

    private ColorIndexAction(DrawingToolsColorsAdapter adapter) {
        this.adapter = adapter;
    }

    public static Action1 create(DrawingToolsColorsAdapter adapter) {
        return new ColorIndexAction(adapter);
    }

    @Override
    public final void call(Object index) {
        // The argument must be an Integer row position, or the cast throws ClassCastException.
        this.adapter.notifyItemChanged(((Integer) index).intValue());
    }
}
