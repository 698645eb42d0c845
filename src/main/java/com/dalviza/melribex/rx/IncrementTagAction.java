/*
 * Raises by one the AtomicInteger counter kept as the view's tag under tagKey.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

final class IncrementTagAction implements Action1 {
    private View view;
    private int tagKey;
    public void call(Object p) {
        AtomicInteger counter = (AtomicInteger)view.getTag(this.tagKey);
        // A missing tag is created at 0, so the first call leaves the counter at 1.
        if (counter == null) {
            counter = new AtomicInteger(0);
            view.setTag(this.tagKey, counter);
        }
        counter.incrementAndGet();
    }
}
