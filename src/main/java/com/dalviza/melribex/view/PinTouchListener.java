package com.dalviza.melribex.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a {@link PinView}: a touch that starts within touchSize of the pin moves it along with the
 * finger and reports each new position to the pin's listener.
 */
final class PinTouchListener implements View.OnTouchListener {
    private final PinView pin;

    PinTouchListener(PinView pin) {
        this.pin = pin;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int width = pin.getWidth();
        if (width == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pin.updateRect();
                final float pinCenter = (pin.pinRect.left + pin.pinRect.right) / 2f;
                pin.pressed = Math.abs(event.getX() - pinCenter) <= pin.touchSize / 2f;
                return pin.pressed;
            case MotionEvent.ACTION_MOVE:
                if (pin.pressed) {
                    pin.setPosition(event.getX() / width);
                    if (pin.listener != null) {
                        pin.listener.onPinPositionChanged(pin, pin.position);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final boolean wasPressed = pin.pressed;
                pin.pressed = false;
                return wasPressed;
            default:
                return pin.pressed;
        }
    }
}
