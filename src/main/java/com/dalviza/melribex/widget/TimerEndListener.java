/*
 * Sends the end of a CircularTimerView countdown to its listener when one is set; startCountdown
 * adds it, and stopAnimation removes it before a cancel.
 */
package com.dalviza.melribex.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class TimerEndListener extends AnimatorListenerAdapter {

    final CircularTimerView view;

    public TimerEndListener(CircularTimerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        if(view.listener != null){

            view.listener.onTimerFinished();
        }
    }

}
