/*
 * Hands the current value of the view's AtomicInteger tag, plus the item, to action without
 * changing the counter.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;
import rx.functions.Action2;

final class TagCallbackAction implements Action1 {
    private View view;
    private int tagKey;
    private Action2 action;
    public void call(Object p) {
        AtomicInteger counter = (AtomicInteger)view.getTag(this.tagKey);
        // A missing tag is created at 0 and passed on as 0.
        if (counter == null) {
            counter = new AtomicInteger(0);
            view.setTag(this.tagKey, counter);
        }
        this.action.call(counter.get(), p);
    }
}
