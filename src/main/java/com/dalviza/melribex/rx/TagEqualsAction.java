/*
 * Runs action with the item only when the view's AtomicInteger tag counter equals expected.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

final class TagEqualsAction implements Action1 {
    private View view;
    private int tagKey;
    private int expected;
    private Action1 action;
    public void call(Object p) {
        AtomicInteger counter = (AtomicInteger)view.getTag(this.tagKey);
        // A missing tag is created at 0, so with expected 0 the first call runs action.
        if (counter == null) {
            counter = new AtomicInteger(0);
            view.setTag(this.tagKey, counter);
        }
        if (counter.get() == expected) {
            this.action.call(p);
        }
    }
}
