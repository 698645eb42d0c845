/*
 * One shared, stateless Consumer that calls onBackPressed on the FragmentActivity it is given; a
 * null input throws NullPointerException and any other type fails the cast.
 */
package com.dalviza.melribex.feed;

import android.support.v4.app.FragmentActivity;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class MelribexDetailFragment$$Lambda$76 implements Consumer {
    private static final MelribexDetailFragment$$Lambda$76 instance = new MelribexDetailFragment$$Lambda$76();

    private MelribexDetailFragment$$Lambda$76() {
    }

    @Override
    public void accept(Object obj) {
        ((FragmentActivity) obj).onBackPressed();
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }
}
