/*
 * Carries one Float into a Consumer that, for each View element, calls the static
 * MelribexDetailView.access$8800 with that value and view; no detail view instance is held.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.annimon.stream.function.Consumer;


final /* synthetic */ class MelribexDetailView$$Lambda$49 implements Consumer {
    private final Float arg$1;

    private MelribexDetailView$$Lambda$49(Float f) {
        this.arg$1 = f;
    }

    public static Consumer create(Float f) {
        return new MelribexDetailView$$Lambda$49(f);
    }

    @Override
    public final void accept(Object obj) {
        MelribexDetailView.access$8800(this.arg$1, (View) obj);
    }
}
