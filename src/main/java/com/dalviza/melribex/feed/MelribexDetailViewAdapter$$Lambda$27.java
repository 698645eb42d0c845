/*
 * Touch-down listener for GestureViewControlHelper that delegates to access$6300 with the captured
 * adapter and returns its boolean.
 */
package com.dalviza.melribex.feed;

import android.view.View;


final class MelribexDetailViewAdapter$$Lambda$27 implements GestureViewControlHelper.OnDownListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$27(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static GestureViewControlHelper.OnDownListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$27(melribexDetailViewAdapter);
    }

    @Override
    public final boolean onDown(View view) {
        // The View argument is ignored; the return value is whatever access$6300 yields for the
        // adapter.
        return MelribexDetailViewAdapter.access$6300(this.adapter);
    }
}
