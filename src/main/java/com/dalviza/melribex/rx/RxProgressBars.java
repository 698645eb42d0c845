/*
 * Builds Rx transformers that pass items through unchanged while animating a ProgressBar. One
 * fades the bar in on each item; the other fades it out when the stream emits, fails, completes or
 * is unsubscribed.
 */
package com.dalviza.melribex.rx;

import android.view.View;
import android.widget.ProgressBar;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.animation.AnimUtils;

import rx.Observable;
import rx.functions.Action0;

public class RxProgressBars {

    public static <T> Observable.Transformer<T, T> fadeOutWhileLoading(ProgressBar progressBar) {
        // The fade runs only while the bar is visible, so a bar that is already hidden is not
        // animated again.
        final Action0 doFadeOut = () -> {
            if (progressBar.getVisibility() == View.VISIBLE) {
                AnimUtils.fadeOut(progressBar, progressBar.getContext(), R.anim.fg_fade_out_fast);
            }
        };
        // Any of the four events starts the fade, so the bar is hidden after the first item even
        // if more items follow.
        return source ->
            source
                .doOnCompleted(doFadeOut)
                .doOnUnsubscribe(doFadeOut)
                .doOnError(ignore -> doFadeOut.call())
                .doOnNext(ignore -> doFadeOut.call());
    }

    public static <T> Observable.Transformer<T, T> fadeInOnEmission(ProgressBar progressBar) {
        final Action0 doFadeIn = () -> {
            // The fade-in is skipped when the bar already shows.
            if (progressBar.getVisibility() != View.VISIBLE) {
                AnimUtils.fadeIn(progressBar, progressBar.getContext(), R.anim.fg_fade_in_fast);
            }
        };
        return source -> source.doOnNext(ignore -> doFadeIn.call());
    }
}
