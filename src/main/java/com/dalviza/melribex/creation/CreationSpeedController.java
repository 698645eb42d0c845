/*
 * Holds a speed (default 0.7) and republishes each change made through a setter on a
 * BehaviorRelay. Slider positions 0..1 map linearly to speeds 0.25..3.0.
 */
package com.dalviza.melribex.creation;

import com.jakewharton.rxrelay.BehaviorRelay;

public class CreationSpeedController {
    final BehaviorRelay<Float> speedRelay;
    public float speed;

    public CreationSpeedController() {
        // The relay starts empty. The 0.7 default is not emitted until a setter runs, and writing
        // the public field directly never emits.
        this.speedRelay = BehaviorRelay.create();
        this.speed = 0.7f;
    }

    public static float toSliderPosition(float speed) {
        // For example, the default 0.7 maps to (0.7 - 0.25) / 2.75 ≈ 0.164.
        return (speed - 0.25f) / 2.75f;
    }

    public static float toSpeed(float sliderPosition) {
        return (sliderPosition * 2.75f) + 0.25f;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
        this.speedRelay.call(Float.valueOf(speed));
    }

    public final void setSliderPosition(float sliderPosition) {
        this.speed = toSpeed(sliderPosition);
        this.speedRelay.call(Float.valueOf(this.speed));
    }
}
