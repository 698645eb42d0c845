/*
 * Adapts GestureViewControlHelper's down callback to one MelribexDetailView: onDown passes the
 * touched view to MelribexDetailView.access$5400 and returns its boolean unchanged, so that method
 * alone decides the result the helper sees.
 */
package com.dalviza.melribex.feed;

import android.view.View;


/**
 * Forwards a down gesture on a view to the captured MelribexDetailView.
 */
final /* synthetic */ class MelribexDetailView$$Lambda$5 implements GestureViewControlHelper.OnDownListener {
    private final MelribexDetailView arg$1;

    private MelribexDetailView$$Lambda$5(MelribexDetailView melribexDetailView) {
        this.arg$1 = melribexDetailView;
    }

    public static GestureViewControlHelper.OnDownListener create(MelribexDetailView melribexDetailView) {
        return new MelribexDetailView$$Lambda$5(melribexDetailView);
    }

    @Override
    public final boolean onDown(View view) {
        return MelribexDetailView.access$5400(this.arg$1, view);
    }
}
