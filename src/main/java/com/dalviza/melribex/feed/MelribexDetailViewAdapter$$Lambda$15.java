/*
 * Follow-user listener: the view that raised the click is passed, with the captured adapter, to
 * access$5500.
 */
package com.dalviza.melribex.feed;


final class MelribexDetailViewAdapter$$Lambda$15 implements MelribexDetailView.OnFollowUserClickedListener {
    private final MelribexDetailViewAdapter adapter;

    private MelribexDetailViewAdapter$$Lambda$15(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        this.adapter = melribexDetailViewAdapter;
    }

    public static MelribexDetailView.OnFollowUserClickedListener create(MelribexDetailViewAdapter melribexDetailViewAdapter) {
        return new MelribexDetailViewAdapter$$Lambda$15(melribexDetailViewAdapter);
    }

    @Override
    public final void onFollowUserClicked(MelribexDetailView melribexDetailView) {
        // The view comes from the callback argument, not from a field, so one listener instance
        // can serve several views.
        MelribexDetailViewAdapter.access$5500(this.adapter, melribexDetailView);
    }
}
