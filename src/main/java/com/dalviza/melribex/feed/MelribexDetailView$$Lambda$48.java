/*
 * Each create() call yields a new Predicate tied to the given view; testing an element casts it to
 * View and returns MelribexDetailView.access$8700(view, element).
 */
package com.dalviza.melribex.feed;

import android.view.View;

import com.annimon.stream.function.Predicate;


/**
 * Predicate over Views that is evaluated against the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$48 implements Predicate {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$48(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static Predicate create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$48(melribexDetailView);
    }

    @Override
    public final boolean test(Object obj) {
        // Returns access$8700's result unchanged; a non-View element throws ClassCastException at
        // the cast.
        return MelribexDetailView.access$8700(this.arg$1, (View) obj);
    }
}
