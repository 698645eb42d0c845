/*
 * Maps each RxBinding text-change event to the TextView that emitted it, as an rx Func1 with one
 * shared stateless instance from getInstance.
 */
package com.dalviza.melribex.feed;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$1 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$1 INSTANCE = new MelribexDetailFragment$$Lambda$1();

    private MelribexDetailFragment$$Lambda$1() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        // Any input that is not a TextViewTextChangeEvent fails the cast with ClassCastException.
        return ((TextViewTextChangeEvent) obj).view();
    }
}
