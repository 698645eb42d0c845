package com.google.android.exoplayer.melribex;

/**
 * Smooths a signal such as an audio level frame by frame, with separate rates for rising and
 * falling values: each coefficient is the share of the previous value kept per step (0 follows
 * the input at once, values near 1 follow it slowly).
 */
public class FlipSignalSmoother {
    private final float attack;
    private final float release;
    private final float initialValue;
    private float value;

    /**
     * @param attack       share kept when the input is above the current value
     * @param release      share kept when the input is below the current value
     * @param initialValue the value before the first input, and after {@link #reset()}
     */
    public FlipSignalSmoother(float attack, float release, float initialValue) {
        this.attack = attack;
        this.release = release;
        this.initialValue = initialValue;
        this.value = initialValue;
    }

    /**
     * Moves the smoothed value towards the input and returns it.
     */
    public final float smooth(float input) {
        float keep = input > value ? attack : release;
        value = keep * value + (1f - keep) * input;
        return value;
    }

    public final void reset() {
        value = initialValue;
    }
}
