/*
 * Turns each animator value into elapsed time on a CircularTimerView, then tells its listener of a
 * tick. Values outside 0 to durationMillis, such as the 50 ms overshoot, are clamped to
 * durationMillis, so the last ticks show the finished state.
 */
package com.dalviza.melribex.widget;

import android.animation.ValueAnimator;

public class TimerUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final CircularTimerView view;

    public TimerUpdateListener(CircularTimerView view) {

        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        final int animatedValue = (Integer) animation.getAnimatedValue();

        if(animatedValue >= 0 && animatedValue <= view.durationMillis){

            view.setElapsedMilliseconds((Integer)animation.getAnimatedValue());
        } else {

            view.setElapsedMilliseconds(view.durationMillis);
        }

        if(view.listener != null){

            view.listener.onTimerTick();
        }
    }
}
