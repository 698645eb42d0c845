/*
 * Lowers by one a counter kept as an AtomicInteger tag on the view, creating it at zero when it is
 * absent.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

final class DecrementTagAction implements Action1 {
    private View view;
    private int tagKey;
    public void call(Object p) {
        AtomicInteger counter = (AtomicInteger)view.getTag(this.tagKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            view.setTag(this.tagKey, counter);
        }
        final int value = counter.decrementAndGet();
        // The counter never stays below zero: 0 becomes -1, then is reset to 0.
        if (value < 0) {
            counter.set(0);
        }
    }
}
