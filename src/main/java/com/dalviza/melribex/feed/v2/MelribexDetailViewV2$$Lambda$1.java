/*
 * Wraps one MelribexDetailViewV2 in a Runnable whose run makes that view's follow container
 * visible. Each create call builds a new wrapper that keeps a reference to the given view.
 */
package com.dalviza.melribex.feed.v2;

import android.view.View;

final class MelribexDetailViewV2$$Lambda$1 implements Runnable {
    private final MelribexDetailViewV2 view;

    private MelribexDetailViewV2$$Lambda$1(MelribexDetailViewV2 melribexDetailView) {
        this.view = melribexDetailView;
    }

    public static Runnable create(MelribexDetailViewV2 melribexDetailView) {
        return new MelribexDetailViewV2$$Lambda$1(melribexDetailView);
    }

    @Override
    public void run() {
        this.view.followContainer.setVisibility(View.VISIBLE);
    }
}
