/*
 * Replaces the view's AtomicInteger tag counter with the Integer that func computes from the
 * current value and the item.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;
import rx.functions.Func2;

final class TagUpdateFunc implements Action1 {
    private View view;
    private int tagKey;
    private Func2 func;
    public void call(Object p) {
        AtomicInteger counter = (AtomicInteger)view.getTag(this.tagKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            view.setTag(this.tagKey, counter);
        }
        // The result is unboxed, so func returning null throws before the counter is set.
        final int nextValue = (Integer)func.call(counter.get(), p);
        counter.set(nextValue);
    }
}
