/*
 * Comment-button listener that carries no event data; each click calls access$5200 with the
 * captured adapter.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$12 implements MelribexDetailView.OnMelribexCommentButtonClicked {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$12(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    /**
     * Builds a new instance per call, which holds the adapter strongly for as long as the listener
     * is kept.
     */
    public static MelribexDetailView.OnMelribexCommentButtonClicked create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$12(melribexDetailViewAdapter);
    }

    @Override
    public final void onCommentButtonClicked() {
        MelribexDetailViewAdapter.access$5200(this.adapter);
    }
}
