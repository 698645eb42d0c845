/*
 * Adapts GestureViewControlHelper's right-slide callback to one MelribexDetailView: each
 * onSlideRight call hands the slid view to MelribexDetailView.access$5600, and each create() call
 * returns a fresh listener holding the given detail view.
 */
package com.dalviza.melribex.feed;

import android.view.View;


/**
 * Forwards a right slide on a view to the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$7 implements GestureViewControlHelper.OnRightSlideListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$7(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GestureViewControlHelper.OnRightSlideListener create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$7(melribexDetailView);
    }

    @Override
    public final void onSlideRight(View view) {
        MelribexDetailView.access$5600(this.arg$1, view);
    }
}
