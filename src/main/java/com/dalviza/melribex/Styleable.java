package com.dalviza.melribex;

/**
 * Attribute sets of the app's custom views, read with obtainStyledAttributes by index.
 */
public final class Styleable {
    /**
     * PinView: 0 pin colour, 1 bar width, 2 head radius.
     */
    public static final int[] PIN_VIEW = R.styleable.PinView;

    private Styleable() {
    }
}
