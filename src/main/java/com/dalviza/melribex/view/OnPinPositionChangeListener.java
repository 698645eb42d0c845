package com.dalviza.melribex.view;

/**
 * Told when the user drags a {@link PinView} to a new position (0..1 of its width).
 */
public interface OnPinPositionChangeListener {
    void onPinPositionChanged(PinView pin, float position);
}
