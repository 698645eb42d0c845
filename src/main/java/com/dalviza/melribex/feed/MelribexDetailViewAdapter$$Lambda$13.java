/*
 * Comment-click listener that calls showComments on the captured adapter directly, rather than
 * through an access$ helper.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$13 implements MelribexDetailView.OnMelribexCommentClickedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$13(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.OnMelribexCommentClickedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$13(melribexDetailViewAdapter);
    }

    @Override
    public final void onCommentClicked() {
        // Any exception thrown by showComments propagates to whoever fires the click.
        this.adapter.showComments();
    }
}
