/*
 * Back-button listener that forwards each press to access$6400 with the adapter captured when
 * create was called.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$28 implements MelribexDetailView.OnBackButtonPressedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$28(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.OnBackButtonPressedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        // Each call builds a new listener, and the adapter is held strongly for the listener's
        // lifetime.
        return new MelribexDetailViewAdapter$$Lambda$28(melribexDetailViewAdapter);
    }

    @Override
    public final void onBackPressed() {
        MelribexDetailViewAdapter.access$6400(this.adapter);
    }
}
