/*
 * Maps an RxBinding TextViewTextChangeEvent to the text it carries, using one shared instance with
 * no captured state.
 */
package com.dalviza.melribex.feed.v2;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;


import rx.functions.Func1;

final class MelribexDetailActivityV2$$Lambda$4 implements Func1 {
    private static final MelribexDetailActivityV2$$Lambda$4 instance = new MelribexDetailActivityV2$$Lambda$4();

    private MelribexDetailActivityV2$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x$1) {
        // Any other item type throws ClassCastException here; the result is a CharSequence, not
        // yet a String.
        return ((TextViewTextChangeEvent) x$1).text();
    }
}
