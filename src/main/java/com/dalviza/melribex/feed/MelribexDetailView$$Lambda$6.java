/*
 * Adapts GestureViewControlHelper's left-slide callback to one MelribexDetailView: each
 * onSlideLeft call hands the slid view to MelribexDetailView.access$5500, and each create() call
 * returns a fresh listener holding the given detail view.
 */
package com.dalviza.melribex.feed;

import android.view.View;


/**
 * Forwards a left slide on a view to the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$6 implements GestureViewControlHelper.OnLeftSlideListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$6(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GestureViewControlHelper.OnLeftSlideListener create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$6(melribexDetailView);
    }

    @Override
    public final void onSlideLeft(View view) {
        MelribexDetailView.access$5500(this.arg$1, view);
    }
}
