/*
 * Like-click listener for a MelribexDetailView: it forwards the clicked view and its String
 * argument unchanged to access$5100, along with the adapter captured at creation.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$11 implements MelribexDetailView.OnMelribexLikeClickedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$11(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    /**
     * Each call builds a new listener bound to the given adapter; nothing is cached.
     */
    public static MelribexDetailView.OnMelribexLikeClickedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$11(melribexDetailViewAdapter);
    }

    @Override
    public final void onLikeClicked(MelribexDetailView melribexDetailView, String str) {
        MelribexDetailViewAdapter.access$5100(this.adapter, melribexDetailView, str);
    }
}
